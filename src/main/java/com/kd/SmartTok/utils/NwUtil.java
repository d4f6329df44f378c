/*
 * Writes and reads the login values as one group. Both methods open the same private preferences
 * file through the context given at construction.
 */
package com.kd.SmartTok.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.kd.SmartTok.common.Constants;
import com.kd.SmartTok.common.MyGlobals;

import java.util.HashMap;

/**
 * Login cache kept in the MyGlobals.PREFS_FILE preferences under the Constants keys. A key never
 * written reads back as null.
 */
public class NwUtil {

	private Context mContext;

	public NwUtil(Context context) {
		mContext = context;
	}

	/**
	 * Each call overwrites all five values, so an empty argument blanks the stored one.
	 */
	public void setLoginState(String autoLogin, String loginState, String id, String pw, String encodingUserid) {
		// putString with a null value removes the key, so a null argument later reads back as null
		// rather than as an empty string.
		SharedPreferences.Editor editor = mContext.getSharedPreferences(MyGlobals.PREFS_FILE, Context.MODE_PRIVATE).edit();
		editor.putString(Constants.AUTO_LOGIN, autoLogin);
		editor.putString(Constants.LOGIN_STATE, loginState);
		editor.putString(Constants.ID, id);
		editor.putString(Constants.PW, pw);
		editor.putString(Constants.EncodingUserID, encodingUserid);
		editor.commit();
	}

	/**
	 * Returns the cache as a map keyed "autoLogin", "loginState", "id", "pw" and "encodingUserid",
	 * all String values.
	 */
	public HashMap<String, Object> LoginCacheRead() {
		// Every key is read with a null default, so the map always holds all five keys, some of
		// them possibly mapped to null.
		SharedPreferences pref = mContext.getSharedPreferences(MyGlobals.PREFS_FILE, Context.MODE_PRIVATE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.AUTO_LOGIN, pref.getString(Constants.AUTO_LOGIN, null));
		map.put(Constants.LOGIN_STATE, pref.getString(Constants.LOGIN_STATE, null));
		map.put(Constants.ID, pref.getString(Constants.ID, null));
		map.put(Constants.PW, pref.getString(Constants.PW, null));
		map.put(Constants.EncodingUserID, pref.getString(Constants.EncodingUserID, null));
		return map;
	}
}
