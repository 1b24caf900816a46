/*
 * Keeps one shared SharedPreferences file, "ApplicationPreferences" in private mode, behind a
 * process-wide singleton so callers read and write typed values without handling editors.
 * getInstance has to be called first. It resolves the application context and builds a new
 * instance whenever that context differs from the one it holds. Each put method opens an editor
 * and commits it synchronously, so the write finishes before the method returns. The getters
 * return the caller's default for a missing key.
 */
package com.quadavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;

public class PreferenceStore {

    private static PreferenceStore instance;
    private WeakReference<Context> contextRef;

    private SharedPreferences prefs;

    private PreferenceStore(){

    }

    public static PreferenceStore getInstance(Context con){
        Context context = con.getApplicationContext();
        // If the weak reference has been cleared, get() returns null, which never equals a live
        // context, so a fresh instance is built.
        if(instance != null && context != instance.contextRef.get()){
            instance = null;
        }
        if(instance == null) {
            instance = new PreferenceStore();
            instance.contextRef = new WeakReference<>(context);
            instance.prefs = context.getSharedPreferences("ApplicationPreferences", Context.MODE_PRIVATE);
        }

        return instance;
    }

    public void putLong(String key, long value){
        prefs.edit().putLong(key, value).commit();
    }

    public void putString(String key, String value){
        prefs.edit().putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value){
        prefs.edit().putBoolean(key, value).commit();
    }

    public void putStringSet(String key, Set<String> value){
        prefs.edit().putStringSet(key, value).commit();
    }

    public long getLong(String key, long value){
        return prefs.getLong(key, value);
    }

    public String getString(String key, String value){
        return prefs.getString(key, value);
    }

    public boolean contains(String key){
        return prefs.contains(key);
    }

    public boolean getBoolean(String key, boolean value){
        return prefs.getBoolean(key, value);
    }

    public Set<String> getStringSet(String key){
        return getStringSet(key, Collections.<String>emptySet());
    }

    public Set<String> getStringSet(String key, Set<String> value){
        return prefs.getStringSet(key, value);
    }
}
