/*
 * Checks account form input and returns the matching SevengaString message on failure, or null
 * when the input passes. Each verify method first rejects null or whitespace-only input with a
 * blank message. It then compiles a regex and requires the whole string to match.
 */
package com.tellano.utils;

import java.util.regex.Pattern;

public class VerifyUtil {

    /**
     * Five to thirty ASCII letters or digits: "abc12" passes, while "ab_c1" and "abcd" fail.
     */
    protected static final String usernamePattern = "[0-9a-zA-Z]{5,30}";

    protected static final String passwordPattern = "[0-9a-zA-Z]{5,32}";

    protected static final String emailPattern = "^([\\w\\-])+(\\.[\\w\\-]+)*@([\\w\\-])+((\\.[\\w\\-]+)+)$";

    public static String verifyUsername(String username) {
        String err = null;
        // Trimming applies only to the blank test. The pattern sees the original string, so "
        // abcde" reports a format error.
        if (null == username || username.trim().equals("")) {
            err = SevengaString.username_blank;
        } else {

            Pattern pattern = Pattern.compile(usernamePattern);
            boolean matches = pattern.matcher(username).matches();

            if (!matches) {
                err = SevengaString.username_format_incorrect;
            }
        }

        return err;
    }

    public static String verifyPassword(String password) {
        String err = null;
        if (null == password || password.trim().equals("")) {
            err = SevengaString.password_blank;
        } else {

            Pattern pattern = Pattern.compile(passwordPattern);
            boolean matches = pattern.matcher(password).matches();

            if (!matches) {
                err = SevengaString.password_format_incorrect;
            }
        }

        return err;
    }

    /**
     * Only blank input is rejected; any other text passes.
     */
    public static String verifyDisplayName(String displayname) {
        String err = null;
        if (null == displayname || displayname.trim().equals("")) {
            err = SevengaString.displayname_blank;
        }

        return err;
    }

    public static String verifyEmail(String email) {
        String err = null;
        if (null == email || email.trim().equals("")) {
            err = SevengaString.email_blank;
        } else {

            Pattern pattern = Pattern.compile(emailPattern);
            boolean matches = pattern.matcher(email).matches();

            if (!matches) {
                err = SevengaString.email_format_incorrect;
            }
        }
        return err;
    }

    /**
     * Passes when the account fits either the username or the email pattern. Failing both, or
     * blank input, reports the username messages.
     */
    public static String verifyUsernameOrEmail(String account) {

        String err = null;
        boolean isEmpty = (null == account || account.trim().equals(""));
        if (!isEmpty) {
            Pattern userPattern = Pattern.compile(usernamePattern);
            Pattern emailPattern = Pattern.compile(VerifyUtil.emailPattern);
            boolean isUsernameCheckPass = userPattern.matcher(account).matches();
            boolean isEmailCheckPass = emailPattern.matcher(account).matches();

            if (!isUsernameCheckPass && !isEmailCheckPass) {
                err = SevengaString.username_format_incorrect;
            }
        } else {
            err = SevengaString.username_blank;
        }

        return err;
    }

	/**
	 * Uses the same blank rule as the verify methods: null, "" and "   " all give false.
	 */
	public static boolean notEmpty(String str) {
		return null != str && !str.trim().equals("");
	}

}
