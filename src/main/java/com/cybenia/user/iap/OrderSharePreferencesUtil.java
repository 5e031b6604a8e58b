/*
 * Reads and writes the single private SharedPreferences file game_order, which holds pending order
 * reports. Every writer commits synchronously, and setString returns whether its commit succeeded.
 * Readers fall back to defaults for a missing key: an empty string for strings, and 0 for int and
 * long values.
 */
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
     * Every method opens the file by this name, so renaming it would orphan entries already
     * stored.
     */
    private static final String ORDER_PREFS = "game_order" ;
    public static final String UUID = "UUID" ;
    
    /**
     * Returns every entry in the file, whatever its type, and IapManager.queryOrder iterates its
     * keys.
     */
    static public Map getAllString(Context context){
        SharedPreferences prefs = context.getSharedPreferences(ORDER_PREFS, Context.MODE_PRIVATE);
      return  prefs.getAll();
    }
    
     static public String getString(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences(ORDER_PREFS, Context.MODE_PRIVATE);
        return  prefs.getString(key, "");
     }
     
    static public void setInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(ORDER_PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }
    
    static public int  getInt(Context context,String key){
        SharedPreferences prefs =context.getSharedPreferences(ORDER_PREFS, Context.MODE_PRIVATE);
        return  prefs.getInt(key,0);
    }
      
    static public void  setLong(Context context,  String key, long value){
        SharedPreferences.Editor editor = context.getSharedPreferences(ORDER_PREFS, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    static public long  getLong(Context context,String key){
        SharedPreferences prefs =context.getSharedPreferences(ORDER_PREFS, Context.MODE_PRIVATE);
         return  prefs.getLong(key,0);
    }
    
    static public boolean  setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(ORDER_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        return editor.commit();
    }
    
    /**
     * Removing a key that is absent changes nothing; the commit result is dropped.
     */
    static public void  removeString(Context context,String key){
        context.getSharedPreferences(ORDER_PREFS, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

}
