package com.fennenex.sdk.util;

import android.text.TextUtils;

/**
 * <p>Runtime checks for contracts specific to this SDK.</p>
 */
public class Preconditions {

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param object       an object reference
     * @param errorMessage the exception message to use if the check fails
     * @throws NullPointerException if {@code object} is null
     */
    public static final void requireNonNull(final Object object,
                                            final String errorMessage) {
        // The caller's message goes into the exception, so the failing argument is named in the
        // trace.
        if (object == null) {
            throw new NullPointerException(errorMessage);
        }
    }

    /**
     * Ensures that a string passed as a parameter to the calling method
     * is neither null nor empty.
     *
     * @param string       the string to check
     * @param errorMessage the exception message to use if the check fails
     * @throws IllegalArgumentException if {@code string} is null or empty
     */
    public static final void requireNotEmpty(final String string,
                                             final String errorMessage) {
        // TextUtils.isEmpty rejects null and "", but a string of spaces passes.
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

}
