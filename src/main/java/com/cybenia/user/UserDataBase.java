/*
 * Keeps saved login sessions in a local SQLite database named user_db that has a single session
 * table. One process-wide instance opens the database for writing once. parseContentValues turns a
 * Session into a row, encoding name and password with StrUtil and stamping the current time.
 * getSession and getNoRepeatSession read rows back and decode them. Writes go through update,
 * which falls back to an insert when no row matched, and most reads sort by last_login_time so the
 * latest save comes first.
 */
package com.cybenia.user;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cybenia.common.util.encoder.StrUtil;
import com.cybenia.common.util.futils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作
 */
public class UserDataBase {
	/**
	 * session 表
	 */
	private static final String TABLE_NAME_SESSION = "session";
	// 表字段 //////////////////////////////////////////////////////////////
	private static final String USERID = "user_id";
	private static final String USERNAME = "user_name";
	private static final String PASSWORD = "password";
	private static final String AUTOLOGIN = "auto_login";// 1:auto login
	/**
	 * Every write sets this to the save time, which drives the newest-first order of the queries.
	 */
	private static final String LASTLOGINTIME = "last_login_time";
	// ///////////////////////////////////////////////////////////////////

	private static UserDataBase instance;

	/**
	 * getWritableDatabase runs onCreate the first time the database file is made, and onUpgrade
	 * when the version rises. It is called only here, and mDb stays open for the life of the
	 * instance.
	 */
	private UserDataBase(Context context) {
		super();
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		mDb = dbHelper.getWritableDatabase();
	}

	private SQLiteDatabase mDb;

	/**
	 * Lazily creates the single instance from the first Context it is given; later calls ignore
	 * their argument.
	 */
	public static UserDataBase getInstance(Context context) {
		if (instance == null) {
			instance = new UserDataBase(context);
		}
		return instance;
	}

	private static String TAG = "android__log";

	class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Raising this makes onUpgrade drop the session table and recreate it empty, discarding
		 * every saved session.
		 */
		private static final int DB_VERSION = 1;
		private static final String mDbName = "user_db";

		public DatabaseHelper(Context context) {
			super(context, mDbName, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuffer buff = new StringBuffer();
			buff.append("create table if not exists ").append(TABLE_NAME_SESSION)
					.append(" ( _id integer primary key autoincrement , ")
					.append(USERID + " String, ").append(USERNAME + " String, ")
					.append(PASSWORD + " String , ").append(AUTOLOGIN + " integer, ")
					.append(LASTLOGINTIME + " long );");
			db.execSQL(buff.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SESSION);
			onCreate(db);
		}

		/**
		 * Left empty so opening with a lower version does nothing, where the default
		 * SQLiteOpenHelper behaviour throws.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Reads only the two columns the distinct query projects; getSession cannot be used there
	 * because getColumnIndex would return -1 for the others, so sessionId, loginType and
	 * lastLoginTime are not set.
	 */
	@SuppressLint("Range")
	private Session getNoRepeatSession(Cursor cur) {
		Session session = new Session();
		session.userName = StrUtil.decode(cur.getString(cur.getColumnIndex(USERNAME)));
		session.password = StrUtil.decode(cur.getString(cur.getColumnIndex(PASSWORD)));
		return session;
	}

	/**
	 * Expects a cursor over all columns; user_id is read as an int and the name and password are
	 * decoded.
	 */
	@SuppressLint("Range")
	private Session getSession(Cursor cur) {
		Session session = new Session();
		session.sessionId = cur.getInt(cur.getColumnIndex(USERID));
		session.userName = StrUtil.decode(cur.getString(cur.getColumnIndex(USERNAME)));
		session.password = StrUtil.decode(cur.getString(cur.getColumnIndex(PASSWORD)));
		session.loginType = cur.getInt(cur.getColumnIndex(AUTOLOGIN));
		session.lastLoginTime = cur.getLong(cur.getColumnIndex(LASTLOGINTIME)) ;
		return session;
	}

	/**
	 * lastLoginTime comes from the clock, not from the session, so each save moves that row to the
	 * front of newest-first queries.
	 */
	private ContentValues parseContentValues(Session session) {
		if (null == session) {
			return null;
		}
		ContentValues initContent = new ContentValues();
		initContent.put(USERID, session.sessionId);
		initContent.put(USERNAME, StrUtil.encode(session.userName));
		initContent.put(PASSWORD, StrUtil.encode(session.password));
		initContent.put(AUTOLOGIN, session.loginType);
		initContent.put(LASTLOGINTIME, System.currentTimeMillis());
		return initContent;
	}

	/**
	 * delete all session
	 * 
	 * @return
	 */
	public boolean deleteAllSessions() {
		// False when there is no database or the table was already empty, since delete then
		// reports zero rows.
		if (null == mDb) {
			return false;
		}
		if (mDb.delete(TABLE_NAME_SESSION, null, null) > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Distinct on the stored name and password pair, so an account saved twice gives one entry. No
	 * order is requested, and the method returns null instead of an empty list when nothing is
	 * found.
	 */
	public List<Session> getAllNotRepeatSession(){
		Cursor query = mDb.query(true, TABLE_NAME_SESSION,new String[]{USERNAME,PASSWORD}, null, null, null,null, null, null);
		List<Session> sessions = new ArrayList<Session>();
		if (query.moveToFirst()) {
			while (!query.isAfterLast()) {
				sessions.add(getNoRepeatSession(query));
				query.moveToNext();
			}
		}
		query.close();

		if (sessions.size() > 0) {
			return sessions;
		}
		Logger.d("数据"+query.getCount());
		return null;
	}

	/**
	 * query all session
	 * 
	 * @return
	 */
	public Session[] getAllSessions() {
		// Same query and order as getListAllSessions, returned as an array, or null when the table
		// is empty.
		Cursor query = mDb.query(TABLE_NAME_SESSION, null, null,
				null, null, null, LASTLOGINTIME+" desc ");
		List<Session> sessions = new ArrayList<Session>();
		if (query.moveToFirst()) {
			while (!query.isAfterLast()) {
				sessions.add(getSession(query));
				query.moveToNext();
			}
		}
		query.close();

		if (sessions.size() > 0) {
			return sessions.toArray(new Session[sessions.size()]);
		}
		return null;
	}
	
	/**
	 * query all session
	 * 
	 * @return
	 */
	public List<Session> getListAllSessions() {
		Cursor query = mDb.query(TABLE_NAME_SESSION, null, null,
				null, null, null, LASTLOGINTIME+" desc ");
		List<Session> sessions = new ArrayList<Session>();
		if (query.moveToFirst()) {
			while (!query.isAfterLast()) {
				sessions.add(getSession(query));
				query.moveToNext();
			}
		}
		query.close();

		if (sessions.size() > 0) {
			return sessions;
		}
		return null;
	}

	/**
	 * get auto login session
	 * 
	 * @return
	 */
	public Session getSessionByAutoLogin() {
		// Returns the most recently saved row whose auto_login column is 1, or null.
		String selection = AUTOLOGIN + "=?";
		String[] selectionArgs = { "1" };
		return getSessionBySelection(selection, selectionArgs);
	}

	/**
	 * Only the first row of the newest-first result becomes a Session, so among several matches
	 * the latest save wins; null when nothing matches or there is no database.
	 */
	public Session getSessionBySelection(String selection, String[] selectionArgs) {
		Session session = null;

		if (null == mDb) {
			return null;
		}
		Cursor query = mDb.query(TABLE_NAME_SESSION, null, selection, selectionArgs, null, null,
				LASTLOGINTIME + " desc ");

		if (query.moveToFirst() && !query.isAfterLast()) {
			session = getSession(query);
		}
		query.close();
		Logger.d("getSessionBySelection");
		return session;

	}

	/**
	 * get session by user name
	 * 
	 * @param userName
	 * @return
	 */
	public Session getSessionByUserName(String userName) {
		if (null == userName)
			return null;

		String selection = USERNAME + "=?";
		String[] selectionArgs = { userName };
		return getSessionBySelection(selection, selectionArgs);
	}

	/**
	 * 本地是否已经有这个用户名
	 * 
	 * @param userName
	 * @return
	 */
	public boolean isHasAccount(String userName) {
		// True when at least one row has this user_name value.
		if (mDb == null) {
			return false;
		}
		Logger.d("string" + userName);
		Cursor query = mDb.query(TABLE_NAME_SESSION, null, USERNAME + "=?", new String[] { userName },
				null, null, LASTLOGINTIME + " desc ");
		int count = query.getCount();
		query.close();
		Logger.d("query.getCount()" + count);
		return count >= 1;

	}

	/**
	 * delete session by user name
	 * 
	 * @param accountId
	 * @return
	 */
	public boolean removeSessionByAccountId(String accountId) {
		if (null == mDb) {
			return false;
		}
		// Matches accountId against the user_name column; true only if at least one row was
		// deleted.
		if (mDb.delete(TABLE_NAME_SESSION, USERNAME + "=?", new String[] { accountId }) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The same ContentValues serve both paths, so an inserted row carries the encoded fields and a
	 * fresh timestamp. insert returns -1 on failure, which ends as false.
	 */
	public boolean update(Session session) {
		if (null == session || null == mDb) {
			return false;
		}
		ContentValues initContent = parseContentValues(session);
		long rows = mDb.update(TABLE_NAME_SESSION, initContent, USERNAME + "=?",
				new String[] { session.userName });
		if (rows <= 0) {
			rows = mDb.insert(TABLE_NAME_SESSION, null, initContent);
		}
		return rows > 0;
	}
}
