/*
 * Checks that AES.encrypt gives uppercase hex that decrypts back and differs on each call, and
 * that bad input decrypts to null.
 */
package com.pelvivik.crypto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** AES encrypt / decrypt as hex, and null for what cannot be decrypted. */
public class AESTest {

    @Test
    public void encryptedTextDecryptsBack() {
        String secret = AES.encrypt("uid=100001&token=角色 Hero");
        // The output is whole bytes of uppercase hex, two characters per byte.
        assertTrue(secret.matches("([0-9A-F]{2})+"));
        assertEquals("uid=100001&token=角色 Hero", AES.decrypt(secret));
        // a fresh IV each time: the same text gives another ciphertext
        assertNotEquals(secret, AES.encrypt("uid=100001&token=角色 Hero"));
    }

    @Test
    public void whatCannotBeDecryptedGivesNull() {
        assertNull(AES.decrypt("ABC")); // odd length
        assertNull(AES.decrypt("ZZ")); // not hex
        String secret = AES.encrypt("Hero");
        // Changes the last hex byte to 00, or to 01 if it already is 00, so the text is surely
        // altered.
        assertNull(AES.decrypt(secret.substring(0, secret.length() - 2) + (secret.endsWith("00") ? "01" : "00"))); // changed
    }
}
