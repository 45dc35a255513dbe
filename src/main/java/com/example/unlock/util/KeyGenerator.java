/*
 * Builds keys of the requested length by drawing each character independently from 62 letters and
 * digits with one shared SecureRandom.
 */
package com.example.unlock.util;

import java.security.SecureRandom;

/**
 * Makes random keys of letters and digits.
 */
public final class KeyGenerator {
    private static final String CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private KeyGenerator() {
    }

    public static String generateKey(int length) {
        StringBuilder key = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks an index from 0 to 61 uniformly. A length of 0 gives an empty key,
            // and a negative length makes the StringBuilder constructor throw.
            key.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return key.toString();
    }
}
