/*
 * Checks user-entered strings for email shape, equality, password rules and blankness, with
 * isValidPassword handing its digit test to containsDigit.
 */
package com.eldarex.utils.misc;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

    public boolean isValidEmail(String data) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,4})$");
        Matcher matcher = pattern.matcher(data);
        return matcher.matches();
    }

    public boolean isEqual(String data1, String data2) {
        if (data1.equals(data2)) return true;
        else return false;
    }

    /**
     * "abc 123" fails on its space, "abcdef" fails for lacking a digit, and "abc123" passes; only
     * the plain space character is rejected.
     */
    public boolean isValidPassword(String data) {
        if (data == null || data.length() < 6) return false;
        char[] c = data.toCharArray();
        for (char cc : c) if (cc == ' ') return false;
        return containsDigit(data);
    }

    public final boolean containsDigit(String data) {
        boolean containsDigit = false;
        if (data != null) {
            char[] chars = data.toCharArray();
            for (char ch : chars) {
                containsDigit = Character.isDigit(ch);
                if (containsDigit) {
                    break;
                }
            }
        }
        return containsDigit;
    }

    /**
     * Null input throws, and whitespace-only input such as "   " returns false.
     */
    public boolean isNotBlank(String data) {
        return !TextUtils.isEmpty(data.trim());
    }
}
