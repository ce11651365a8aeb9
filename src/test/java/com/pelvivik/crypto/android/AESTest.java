package com.pelvivik.crypto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 20: AES encrypt / decrypt as hex, and "" for what cannot be decrypted. */
public class AESTest {

    @Test
    public void encryptedTextDecryptsBack() {
        String secret = AES.encrypt("uid=100001&token=角色 Hero");
        assertTrue(secret.matches("([0-9A-F]{32})+"));
        assertEquals("uid=100001&token=角色 Hero", AES.decrypt(secret));
    }

    @Test
    public void whatCannotBeDecryptedGivesEmpty() {
        assertEquals("", AES.decrypt("ABC")); // odd length
        assertEquals("", AES.decrypt("ZZ")); // not hex
        assertEquals("", AES.decrypt(AES.encrypt("Hero").substring(2))); // not whole blocks
    }
}
