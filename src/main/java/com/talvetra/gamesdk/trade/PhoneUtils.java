package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.talvetra.gamesdk.utils.StringUtils;

/**
 * SIM and phone number helpers of the pay channels.
 */
class PhoneUtils {

	/** the payer's phone number as last entered for a phone bill payment */
	private static String phoneNum;

	/**
	 * @return -1 no SIM ready, 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 another operator
	 */
	static int getSimType(Context context) {
		if (!isSimReady(context)) {
			return -1;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();
		if (StringUtils.isEmpty(operator)) {
			return 0;
		}
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004") || operator.equals("46007") || operator.equals("46008")) {
			return 1;
		}
		if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
			return 2;
		}
		if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return 3;
		}
		return 0;
	}

	static boolean isSimReady(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/** an 11-digit mainland mobile number */
	static boolean isMobileValid(String phone) {
		return phone != null && phone.matches("1[3-9][0-9]{9}");
	}

	static void setPhoneNum(String phone) {
		phoneNum = phone;
	}

	static String getPhoneNum() {
		return phoneNum;
	}

	/**
	 * @return the payer's phone number with its middle digits hidden, e.g. 138****1234; "" when none
	 */
	static String getPhoneNumSecret() {
		if (phoneNum == null || phoneNum.length() < 11) {
			return "";
		}
		return phoneNum.substring(0, 3) + "****" + phoneNum.substring(phoneNum.length() - 4);
	}
}
