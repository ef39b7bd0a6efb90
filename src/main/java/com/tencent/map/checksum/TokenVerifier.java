/*
 * Lazily created singleton that checks a token against a key. Several token positions must equal
 * ALPHABET characters derived from the key's checksum and from a table-driven hash of the key. The
 * last two positions must encode a hash of the token's own first 27 characters.
 */
package com.tencent.map.checksum;

public final class TokenVerifier {

    private static TokenVerifier instance = null;

    private TokenVerifier() {
        super();
    }

    /**
     * Sums charValue over the string, then XORs the sum with len*129. Because + binds tighter than
     * ^, a length of 2 gives 258 ^ c.
     */
    private static int checksumOf(String str) {
        int c = 0;
        int len = str.length();
        for (int i = 0; i < len; ++i) {
            c += Checksum.charValue(str.charAt(i));
        }
        return (len << 7) + len ^ c;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TokenVerifier getInstance() {
        if (instance == null) {
            instance = new TokenVerifier();
        }
        return instance;
    }

    public final boolean verify(String key, String token) {
        boolean result = false;
        // The format checks run first, then the key-dependent positions, and only then the
        // trailing check on positions 27 and 28.
        if (Checksum.isValid(key) && Checksum.isValidToken(token)) {
            if (new Verification().check(key, token)) {
                int h = 0;
                for (int i = 0; i < 27; ++i) {
                    h = (h >> 8 & 0xff) ^ Checksum.TABLE[(h ^ Checksum.charValue(token.charAt(i))) & 0xff];
                }

                // Position 27 encodes bits 0–4 of h and position 28 encodes bits 5–9, each as an
                // index into ALPHABET.
                result = (token.charAt(27) == Checksum.ALPHABET.charAt(h & 0x1f)) &&
                        (token.charAt(28) == Checksum.ALPHABET.charAt(h >> 5 & 0x1f));
            }
        }

        return result;
    }

    private class Verification {
        boolean check(String key, String token) {
            int c;

            c = checksumOf(key);
            if (token.charAt(4) == Checksum.ALPHABET.charAt((c * 9 + 10) / 3 + 3 * 12 & 0x1f)) {
                if (token.charAt(7) == Checksum.ALPHABET.charAt((c * 5 + 11) / 5 & 0x1f)) {
                    // Shifting left by 3 before masking leaves only multiples of 8. For example, c
                    // = 2 gives 12 / 3 = 4, then 4 << 3 = 32, then 32 & 31 = 0, so this position
                    // can match only 4 of the 32 indices.
                    if (token.charAt(12) == Checksum.ALPHABET.charAt((c + 10) / 3 << 3 & 0x1f)) {
                        if (token.charAt(14) == Checksum.ALPHABET.charAt((c * 3 + 19) / 9 & 0x1f)) {
                            if (token.charAt(19) == Checksum.ALPHABET.charAt((c * 3 + 39) / 8 & 0x1f)) {
                                if (token.charAt(21) == Checksum.ALPHABET.charAt(((c / 23) + 67) / 7 & 0x1f)) {
                                    if (token.charAt(26) == Checksum.ALPHABET.charAt((((c + 23) / 6 + 3) * 7) & 0x1f)) {
                                        int h = 0;
                                        for (int i = 0; i < key.length(); ++i) {
                                            h = (h >> 8 & 0xff) ^ Checksum.TABLE[(h ^ Checksum.charValue(key.charAt(i))) & 0xff];
                                        }
                                        // Positions 0 and 1 carry the key's hash in the same way
                                        // that positions 27 and 28 carry the token's hash.
                                        return token.charAt(0) == Checksum.ALPHABET.charAt(h & 0x1f) &&
                                                token.charAt(1) == Checksum.ALPHABET.charAt(h >> 5 & 0x1f);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
    }
}
