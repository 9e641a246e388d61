package com.talvetra.gamesdk.activity;

import java.util.regex.Pattern;

/**
 * Checks phone numbers typed by the user: eleven digits starting with 1.
 */
class PhoneValidator {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    private PhoneValidator() {
    }

    static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
