/*
 * Keeps a few game values in one private SharedPreferences file: an unlock string, a first-visit
 * time, a last-interstitial time and a rating flag. Each save method opens that file, writes one
 * key and commits it with apply(). Each getter reads the same key and falls back to a default. The
 * class holds no values itself, so every call works through the Context passed in, and one shared
 * instance is reached through getInstance().
 */
package com.ixlaZa.fillTheFridge

import android.content.Context
import android.util.Log

class CCDataSave {

    // Start Game Save
    private var key = "fridgeLocalData"
    /**
     * Key names inside the preferences file; renaming one leaves values already saved under the
     * old name unread.
     */
    private var unlockInfo = "unlockInfo"
    private var userFirstComeTime = "userFirstComeTime"
    private var userRateGoodData = "userRateGoodData"
    private var lastShowInterDate = "lastShowInterDate"
    // End Game Save

    // Start Game Function
    fun saveUnlockData(context: Context, saveData: String){
        context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().apply {
            putString(unlockInfo, saveData)
            // apply() updates memory at once and writes to disk in the background, so a getter
            // called right after sees the new value.
            apply()
            Log.i("cc_log", saveData)
        }
    }

    fun getUnlockData(context: Context): String{
        val data = context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(unlockInfo, "")
        Log.i("cc_log", data.toString())
        // An absent key returns the empty default; this check only narrows the platform type to a
        // non-null String.
        if(data == null){
            return ""
        }else{
            return data
        }
    }

    fun saveFirstComeDate(context: Context, saveData: Long){
        context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().apply {
            putLong(userFirstComeTime, saveData)
            apply()
        }
    }

    fun getFirstComeDate(context: Context): Long{
        // Returns 0 until saveFirstComeDate has run, so 0 stands for never set.
        val data = context.getSharedPreferences(key, Context.MODE_PRIVATE).getLong(userFirstComeTime, 0)
        Log.i("cc_log", data.toString())
        return data
    }
    fun saveLastShowInterDate(context: Context, saveData: Long){
        context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().apply {
            putLong(lastShowInterDate, saveData)
            apply()
        }
    }

    fun getLastShowInterDate(context: Context): Long{
        // Returns 0 until saveLastShowInterDate has run.
        val data = context.getSharedPreferences(key, Context.MODE_PRIVATE).getLong(lastShowInterDate, 0)
        Log.i("cc_log", data.toString())
        return data
    }

    fun saveRateUserData(context: Context, saveData: Boolean){
        context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().apply {
            putBoolean(userRateGoodData, saveData)
            apply()
        }
    }

    fun getRateUserData(context: Context): Boolean{
        // Returns false until saveRateUserData has stored a value.
        val data = context.getSharedPreferences(key, Context.MODE_PRIVATE).getBoolean(userRateGoodData, false)
        Log.i("cc_log", data.toString())
        return data
    }

    // End Game Function
    companion object {
        // Start Game Val
        private var instance: CCDataSave? = null
        fun getInstance(): CCDataSave {
            if (instance == null) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                synchronized(this) {
                    if (instance == null) {
                        instance = CCDataSave()
                    }
                }
            }
            return instance!!
        }
    }


}
