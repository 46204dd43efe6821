/*
 * Keeps one random UUID in the default preferences, creating and committing it on first
 * construction and returning it through get_ID.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class ID_Store {
    Context context;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private static String ID;
    public ID_Store(Context context){
        this.context=context;
        this.sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this.context);
        editor=sharedPreferences.edit();
        // ID is static, so every instance shares the last value loaded. The synchronous commit
        // below stores a new value before the constructor returns.
        ID=sharedPreferences.getString("ID","");
        if (ID==""){
            ID=generateID();
            editor.putString("ID",ID);
            editor.commit();
        }
    }
    private String generateID(){
        UUID uuid=UUID.randomUUID();
        return uuid.toString();
    }

    public String get_ID(){
        return ID;
    }
}
