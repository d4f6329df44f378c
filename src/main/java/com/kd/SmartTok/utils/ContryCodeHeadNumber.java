/*
 * Turns the phone's line-1 number into a local dialing string. The only state is the country
 * prefix constant.
 */
package com.kd.SmartTok.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * Reads the phone's own number and turns the Korean country code into the domestic form.
 */
public class ContryCodeHeadNumber {

	public static final String COUNTRY_CODE = "+82";

	/**
	 * Returns the number in domestic form, for example "+821012345678" gives "01012345678", or
	 * "010-1234-5678" when isHyphen is true (formatted by Utils.reSetPhoneNm). Without the phone
	 * permission, or when the phone reports no number, it returns "".
	 */
	public static String getPhoneNumber(Context context, boolean isHyphen) {
		String phoneNumber = null;
		try {
			// Either permission is enough to call getLine1Number. Without both, the number stays
			// null and "" is returned. Exceptions from the telephony call are logged and handled
			// the same way.
			if (context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED
					|| context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				phoneNumber = tm.getLine1Number();
			}
		} catch (Exception e) {
			Logs.e("getPhoneNumber", e.getMessage());
		}

		if (Utils.isNull(phoneNumber)) {
			return "";
		}

		// Only the "+82" prefix is rewritten. "+8201012345678" loses the prefix and keeps its own
		// leading 0, while a number in any other format, such as "01012345678", passes unchanged.
		if (phoneNumber.startsWith(COUNTRY_CODE)) {
			phoneNumber = phoneNumber.substring(COUNTRY_CODE.length());
			if (!phoneNumber.startsWith("0")) {
				phoneNumber = "0" + phoneNumber;
			}
		}

		if (isHyphen) {
			phoneNumber = Utils.reSetPhoneNm(phoneNumber);
		}
		return phoneNumber;
	}
}
