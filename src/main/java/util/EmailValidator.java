/*
 * Precompiled patterns for email and phone input.
 */
package util;

import java.util.regex.Pattern;

public class EmailValidator {
    public static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** An 11-digit mobile number starting with 1. */
    public static final Pattern TELEPHONE_PATTERN = Pattern.compile("^1[0-9]{10}$");
}
