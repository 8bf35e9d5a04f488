package com.fennenex.sdk.util;

/**
 * <p>Checks a number taken from a stripped {@code tel:} link before the dialer is opened.</p>
 */
public class PhoneNumberValidator {

    /**
     * A dialable number: an optional leading '+' and then 3 to 15 digits (the E.164 maximum).
     *
     * @param number the number with its separators stripped
     * @return true when the dialer may be opened with it
     */
    public static boolean isValid(final String number) {
        // matches needs the whole string to fit, so spaces, dashes or a lone "+" fail.
        // "+441234567890" (12 digits) passes and "12" fails. Null gives false.
        return number != null && number.matches("\\+?[0-9]{3,15}");
    }
}
