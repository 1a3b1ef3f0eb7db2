/*
 * Input checks for sign-up fields. Email and phone checks return booleans, while password, name
 * and username checks return numeric codes where 0 means valid. Phone numbers are checked with
 * libphonenumber for a given region.
 */
package com.garvaren.lit.Utility;

import android.content.Context;
import android.util.Patterns;

import io.michaelrocks.libphonenumber.android.NumberParseException;

public class ValidationHelper {

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Return value (0 - no error)
    public static int passwordLengthError(String password) {
        return (password.length() >= 6) ? 0 : 10;
    }

    // Return value (0 - no error)
    public static int nameLengthError(String name) {
        if (name.trim().length() == 0) {
            return 20;
        } else {
            // The blank check trims, but the length limit counts the untrimmed name, so spaces
            // count toward the 20.
            return (name.length() <= 20) ? 0 : 21;
        }
    }

    public static int usernameError(String username) {
        // Order matters: any space returns 32 first, so the trims below only affect other
        // whitespace such as tabs. For example, ab returns 30, abc_d returns 33 and an empty
        // string returns 30.
        if (username.contains(" ")) {
            return 32;
        } else if (username.trim().length() < 3) {
            return 30;
        } else if (username.trim().length() > 15)
            return 31;
        else if (!username.matches("[a-zA-Z0-9]*")) {
            return 33;
        }
        return 0;
    }

    public static boolean isValidPhoneNumber(Context context, String textPhone, String countryCode) {
        Logger.info("ValidateHelper", "number: " + textPhone + ", country: " + countryCode);
        io.michaelrocks.libphonenumber.android.PhoneNumberUtil phoneUtil = io.michaelrocks.libphonenumber.android.PhoneNumberUtil.createInstance(context);
        try {
            // parse treats countryCode as the default region for numbers without a leading plus. A
            // number that cannot be parsed is logged and gives false.
            return phoneUtil.isValidNumber(phoneUtil.parse(textPhone, countryCode));
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
