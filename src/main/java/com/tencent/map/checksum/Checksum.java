package com.tencent.map.checksum;

/**
 * The tables and character rules that TokenVerifier checks a key's token against.
 */
final class Checksum {

    /** The 32 characters a token is written in; a token's 5-bit values index it. */
    static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** A token's length: 27 characters and two check characters. */
    static final int TOKEN_LENGTH = 29;

    /** CRC-16 (polynomial 0xA001) table, one entry a byte value. */
    static final int[] TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int c = i;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0xA001 : c >>> 1;
            }
            TABLE[i] = c;
        }
    }

    private Checksum() {
    }

    static int charValue(char c) {
        return c & 0xffff;
    }

    static boolean isValid(String key) {
        return key != null && key.trim().length() > 0;
    }

    static boolean isValidToken(String token) {
        if (token == null || token.length() != TOKEN_LENGTH) {
            return false;
        }
        for (int i = 0; i < token.length(); i++) {
            if (ALPHABET.indexOf(token.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }
}
