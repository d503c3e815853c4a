package me.jalvator.thanks.util;

import java.text.DecimalFormat;

/**
 * Point numbers for display, with thousands separators.
 */
public class DigestUtils {

    /**
     * 1234567 gives "1,234,567", -30 gives "-30".
     */
    public static String formatString(long number) {
        return new DecimalFormat("#,##0").format(number);
    }

    /**
     * A number in text form, formatted as formatString does: "1500" gives "1,500". Text that is
     * not a whole number is returned unchanged.
     */
    public static String getString(String number) {
        try {
            return formatString(Long.parseLong(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }
}
