package com.cybenia.user.iap;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * <p>
 * 工具类
 * </p>
 */

public class OrderSharePreferencesUtil {
    /**
     * Every method uses this one private file, so order entries and int/long values share it and
     * all show up in getAll.
     */
    private static final String USER_INFO = "game_order" ;
    public static final String UUID = "UUID" ;
    
    static public Map getAllString(Context context){
        SharedPreferences localSharedPreferences = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
      return  localSharedPreferences.getAll();
    }
    
     static public String getString(Context context, String key){
        SharedPreferences localSharedPreferences = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        // Returns "" when the key is missing.
        return  localSharedPreferences.getString(key, "");
     }
     
    static public void setInt(Context context, String spid, int value) {
        SharedPreferences.Editor localEditor = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).edit();
        localEditor.putInt(spid, value);
        localEditor.commit();
    }
    
    static public int  getInt(Context context,String key){
        SharedPreferences pres =context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        // Returns 0 when the key is missing.
        return  pres.getInt(key,0);
    }
      
    static public void  setLong(Context context,  String spid, long value){
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).edit();
        editor.putLong(spid, value);
        editor.commit();
    }

    static public long  getLong(Context paramContext,String key){
        SharedPreferences pres =paramContext.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
         // Returns 0 when the key is missing.
         return  pres.getLong(key,0);
    }
    
    static public boolean  setString(Context context, String spid, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).edit();
        editor.putString(spid, value);
        // commit writes synchronously; only this setter passes its result back to the caller.
        return editor.commit();
    }
    
    static public void  removeString(Context context,String spid){
        context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).edit().remove(spid).commit();
    }

}
