/*
 * Static SDK helpers, each in its own nested class: resource lookup by name, toasts posted to the
 * main thread, the assets config file read once and cached, one shared preferences file, the
 * saved-account list, random register credentials, clipboard, reflection, a gallery permission
 * check and the raw init response on disk. UserFileUtil and FileUtil share FileUtil's
 * package-private read and write, so both files hold whole UTF-8 text that is rewritten on each
 * save.
 */
package com.cybenia.common.util;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ReplacementTransformationMethod;
import android.widget.Toast;

import com.cybenia.common.util.futils.FLogger;
import com.cybenia.sdk.Constants;
import com.cybenia.user.UserInfo;
import com.cybenia.user.UserInfoList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Properties;

/**
 * SDK helpers: resources by name, toasts, the assets config file, preferences, the saved accounts,
 * random credentials, clipboard, reflection, permissions and the saved init data.
 */
public class Utils {

    /**
     * Resources looked up by name in the app's package.
     */
    public static class ResUtil {

        /**
         * @return the id, or 0 when there is no such resource
         */
        public static int getResId(Context context, String type, String name) {
            // getIdentifier searches only the app's own package; it returns 0 when the name and
            // type match nothing.
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        }

        /**
         * @return the string resource's text, or "" when there is none
         */
        public static String getString(Context context, String name) {
            int id = getResId(context, "string", name);
            // Checks for 0 first because Resources.getString throws for an unknown id instead of
            // returning empty text.
            return id == 0 ? "" : context.getResources().getString(id);
        }

        public static int dpToPx(Context context, int dp) {
            // Adding 0.5 makes the cast round to the nearest pixel: 10 dp at density 2.75 is 27.5,
            // plus 0.5 is 28.0, which casts to 28.
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }

    /**
     * Toasts on the main thread, from any thread.
     */
    public static class ToastUtil {
        /**
         * Set by init; show(String) shows nothing until init has run, because a null context
         * returns early.
         */
        private static Context mContext;
        /**
         * Bound to the main looper, so a toast can be requested from a worker thread.
         */
        private static final Handler mHandler = new Handler(Looper.getMainLooper());

        public static void init(Context context) {
            // Keeps the application context where there is one, so this static field holds no
            // Activity.
            mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }

        public static void show(String msg) {
            show(mContext, msg);
        }

        public static void show(Context context, int resId) {
            show(context, context.getResources().getString(resId));
        }

        public static void show(Context context, String msg) {
            show(context, msg, Toast.LENGTH_SHORT);
        }

        public static void show(Context context, String msg, int duration) {
            if (context == null || TextUtils.isEmpty(msg)) {
                return;
            }
            // The toast is built and shown inside the posted task, always on the main thread, even
            // when the caller is already there.
            mHandler.post(() -> Toast.makeText(context, msg, duration).show());
        }
    }

    /**
     * The assets config file (Constants.configFileName), KEY=value lines, read once.
     */
    public static class ConfigUtil {
        /**
         * Loaded on the first call and kept for the rest of the process.
         */
        private static Properties config;

        /**
         * synchronized so that two first calls cannot both load the file.
         */
        public static synchronized String readConfigFromFile(Context context, String key, String defaultValue) {
            if (config == null) {
                Properties properties = new Properties();
                try (InputStream in = context.getAssets().open(Constants.configFileName)) {
                    properties.load(in);
                } catch (Exception e) {
                    FLogger.d("read " + Constants.configFileName + " failed: " + e);
                }
                // A missing or unreadable file still leaves an empty Properties here, so every
                // later lookup returns its default without reading again.
                config = properties;
            }
            String value = config.getProperty(key);
            // Found values are trimmed; a missing key returns defaultValue as given, so
            // getChannelId returns "" when CHANNEL_ID is absent.
            return value == null ? defaultValue : value.trim();
        }

        public static String getChannelId(Context context) {
            return readConfigFromFile(context, "CHANNEL_ID", "");
        }

        public static String getGameId(Context context) {
            return readConfigFromFile(context, "GAME_ID", "");
        }

        public static String getAppId(Context context) {
            return readConfigFromFile(context, "APP_ID", "");
        }
    }

    /**
     * The SDK's one preferences file, whatever context is passed.
     */
    public static class SpUtils {
        /**
         * Every getter and setter uses this one file name, whatever context is passed.
         */
        private static final String SP_NAME = "ald_sdk_sp";

        private static SharedPreferences sp(Context context) {
            return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }

        /**
         * For a missing key the getters return false, 0, 0L or "".
         */
        public static boolean getBooleanValue(Context context, String key) {
            return sp(context).getBoolean(key, false);
        }

        public static void setBooleanValue(Context context, String key, boolean value) {
            // apply updates the in-memory copy at once and writes to disk in the background.
            sp(context).edit().putBoolean(key, value).apply();
        }

        public static int getIntValue(Context context, String key) {
            return sp(context).getInt(key, 0);
        }

        public static void setIntValue(Context context, String key, int value) {
            sp(context).edit().putInt(key, value).apply();
        }

        public static long getLongValue(Context context, String key) {
            return sp(context).getLong(key, 0L);
        }

        public static void setLongValue(Context context, String key, long value) {
            sp(context).edit().putLong(key, value).apply();
        }

        public static String getStringValue(Context context, String key) {
            return sp(context).getString(key, "");
        }

        public static void setStringValue(Context context, String key, String value) {
            sp(context).edit().putString(key, value).apply();
        }
    }

    /**
     * The saved accounts (UserInfoList JSON) on external storage, last login first.
     */
    public static class UserFileUtil {
        private static final String FILE_NAME = "ald_users.json";
        private static UserFileUtil instance;
        /**
         * The account file lives in the app's external files directory, or in its internal files
         * directory when external storage is unavailable.
         */
        private final File file;

        private UserFileUtil(Context context) {
            File dir = context.getExternalFilesDir(null);
            file = new File(dir == null ? context.getFilesDir() : dir, FILE_NAME);
        }

        public static synchronized UserFileUtil getInstance(Context context) {
            if (instance == null) {
                // Keeps the application context because the instance lives for the process; later
                // calls ignore their context argument.
                instance = new UserFileUtil(context.getApplicationContext() == null ? context : context.getApplicationContext());
            }
            return instance;
        }

        /**
         * Returns a new list on each call, in file order; an empty or missing file gives an empty
         * list.
         */
        public synchronized ArrayList<UserInfo> getUsers() {
            ArrayList<UserInfo> users = new ArrayList<UserInfo>();
            String json = FileUtil.read(file);
            if (TextUtils.isEmpty(json)) {
                return users;
            }
            try {
                // Expects {"list":[{"userName","userPassword","times"}, ...]}. A parse error stops
                // at the failing entry and returns the entries read before it.
                JSONArray list = new JSONObject(json).getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject jo = list.getJSONObject(i);
                    UserInfo userInfo = new UserInfo(jo.optString("userName"), jo.optString("userPassword"));
                    // Read back as the login time; saveUser sets it from System.currentTimeMillis.
                    userInfo.setLoginTimes(jo.optLong("times"));
                    users.add(userInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return users;
        }

        public synchronized void saveUser(UserInfo userInfo, Context context) {
            ArrayList<UserInfo> users = getUsers();
            // Drops any entry with the same name first, so each name appears once and moves to the
            // front: saving B into [A, B, C] gives [B, A, C].
            remove(users, userInfo.getUserName());
            userInfo.setLoginTimes(System.currentTimeMillis());
            users.add(0, userInfo);
            FileUtil.write(file, new UserInfoList(users).toJson());
        }

        public synchronized void deleteUser(UserInfo userInfo, Context context) {
            ArrayList<UserInfo> users = getUsers();
            remove(users, userInfo.getUserName());
            if (users.isEmpty()) {
                // When no accounts are left, the file is removed instead of written empty;
                // getUsers treats a missing file as an empty list.
                file.delete();
            } else {
                FileUtil.write(file, new UserInfoList(users).toJson());
            }
        }

        private static void remove(ArrayList<UserInfo> users, String userName) {
            // Walks from the end so that removing index i does not shift entries not yet checked.
            for (int i = users.size() - 1; i >= 0; i--) {
                // TextUtils.equals also matches two nulls.
                if (TextUtils.equals(users.get(i).getUserName(), userName)) {
                    users.remove(i);
                }
            }
        }
    }

    /**
     * Random credentials offered on the register screen.
     */
    public static class RegexUtil {
        private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";
        /**
         * 24 lowercase letters without l or o, plus the digits 2 to 9: 32 characters in all.
         */
        private static final String LOWER_AND_DIGITS = "abcdefghijkmnpqrstuvwxyz23456789";
        private static final SecureRandom random = new SecureRandom();

        // 一个大写字母开头，共 8 位字母和数字
        public static String getRandomUserName() {
            // The first character comes from 24 capitals; each of the other 7 comes from those
            // capitals plus 8 digits, 32 choices.
            return random(LETTERS, 1) + random(LETTERS + "23456789", 7);
        }

        // 8 位小写字母和数字
        public static String getRandomPassword() {
            return random(LOWER_AND_DIGITS, 8);
        }

        private static String random(String chars, int length) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                // nextInt(length) gives each index from 0 to length-1 with equal chance.
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            return sb.toString();
        }
    }

    public static class SystemUtil {
        // 复制到剪贴板
        public static void copy(Context context, String text) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Replaces whatever the clipboard held; "text" is the clip's label, not the copied
            // text.
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * Reflection by name; null when the class or method cannot be reached.
     */
    public static class RefInvoke {
        public static Object createObject(String className) {
            try {
                // Needs an accessible no-argument constructor; any failure, including a missing
                // class, gives null.
                return Class.forName(className).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public static Object invokeInstanceMethod(Object obj, String methodName) {
            if (obj == null) {
                return null;
            }
            try {
                // getMethod finds only public methods with no parameters, inherited ones included;
                // a void method also returns null.
                return obj.getClass().getMethod(methodName).invoke(obj);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static class PermissionUtil {
        /**
         * Whether a picture can be saved to the gallery: from Android 11 through MediaStore with no
         * permission, before that with the storage write permission.
         */
        public static boolean checkImagePermission(Context context) {
            // API level 30 is Android 11.
            if (Build.VERSION.SDK_INT >= 30) {
                return true;
            }
            return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * The raw init response, kept in the app's files.
     */
    public static class FileUtil {
        private static final String INIT_FILE = "ald_init_data";

        public static void saveInitData(Context context, String data) {
            // Overwrites any earlier response; this file stays in internal storage, unlike the
            // account file.
            write(new File(context.getFilesDir(), INIT_FILE), data);
        }

        /**
         * @return the saved response, or null when none was saved
         */
        public static String getInitData(Context context) {
            return read(new File(context.getFilesDir(), INIT_FILE));
        }

        static String read(File file) {
            if (!file.exists()) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(file)) {
                // The buffer is sized from the file's length at this moment.
                byte[] bytes = new byte[(int) file.length()];
                int n = 0;
                // read may return fewer bytes than asked for, so it loops until the buffer is full
                // or the stream ends; only the n bytes read are decoded.
                while (n < bytes.length) {
                    int r = in.read(bytes, n, bytes.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                return new String(bytes, 0, n, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        static void write(File file, String data) {
            // Opening the stream truncates the file, so each write replaces the whole content;
            // errors are only printed.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the text in capitals (the account name field).
     */
    public static class AllCapTransformationMethod extends ReplacementTransformationMethod {
        /**
         * Same length and order as UPPER: ReplacementTransformationMethod maps each char of
         * getOriginal to the char at the same index in getReplacement, so 'a' shows as 'A'. Only
         * the display changes; the field's text keeps its case.
         */
        private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

        @Override
        protected char[] getOriginal() {
            return LOWER;
        }

        @Override
        protected char[] getReplacement() {
            return UPPER;
        }
    }
}
