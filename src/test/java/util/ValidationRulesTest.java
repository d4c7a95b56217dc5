/*
 * Pins the email and phone patterns of EmailValidator, and the pattern DateUtils.format falls back
 * to when it is given an empty one.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ValidationRulesTest {
    @Test
    public void emailAndPhonePatterns() {
        assertTrue(EmailValidator.EMAIL_PATTERN.matcher("a.b+c@example.com").matches());
        // A domain without a dot, as in a@b, must be rejected.
        assertFalse(EmailValidator.EMAIL_PATTERN.matcher("a@b").matches());
        assertFalse(EmailValidator.EMAIL_PATTERN.matcher("no-at.example.com").matches());
        assertTrue(EmailValidator.TELEPHONE_PATTERN.matcher("13800000000").matches());
        // A phone number must start with 1 and have eleven digits, so a leading 2 or only ten
        // digits both fail.
        assertFalse(EmailValidator.TELEPHONE_PATTERN.matcher("23800000000").matches());
        assertFalse(EmailValidator.TELEPHONE_PATTERN.matcher("1380000000").matches());
    }

    @Test
    public void emptyDatePatternFallsBackToDateAndTime() {
        long time = 1700000000000L;
        // Built with the default locale and time zone, as the formatter's own output is, so the
        // test holds on any machine.
        String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        assertEquals(expected, DateUtils.format("", time));
        assertEquals(new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date(time)),
                DateUtils.format("yyyy", time));
    }
}
