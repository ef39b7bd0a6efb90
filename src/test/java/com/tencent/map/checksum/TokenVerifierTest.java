package com.tencent.map.checksum;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The licence check refuses tokens that do not fit their key. */
public class TokenVerifierTest {

    @Test
    public void refusesTokenThatDoesNotFitItsKey() {
        TokenVerifier v = TokenVerifier.getInstance();
        assertFalse(v.verify("com.daltaria.xiaoxin", "ABCDEFGHJKLMNPQRSTUVWXYZ23456"));
        assertFalse(v.verify("com.daltaria.xiaoxin", "short"));
        assertFalse(v.verify("", "ABCDEFGHJKLMNPQRSTUVWXYZ23456"));
        assertFalse(v.verify("com.daltaria.xiaoxin", "abcdefghjklmnpqrstuvwxyz23456"));
    }
}
