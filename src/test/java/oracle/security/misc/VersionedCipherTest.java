/*
 * Checks VersionedCipher blobs, whose first byte selects the format. A blob it encrypts must
 * decrypt back, a legacy DES blob built by hand must read, and an unknown version byte must be
 * refused.
 */
package oracle.security.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Versioned blobs: AES written and read, legacy DES read.
 */
public class VersionedCipherTest {

    private static final byte[] TEXT = "a versioned secret".getBytes(StandardCharsets.UTF_8);

    @Test
    public void aesBlobReadsBack() throws Exception {
        byte[] blob = VersionedCipher.encrypt(TEXT, null);
        assertEquals(21, blob[0]);
        assertArrayEquals(TEXT, VersionedCipher.decrypt(blob, null, null));
    }

    @Test
    public void legacyDesBlobReadsAndOtherVersionsFail() throws Exception {
        byte[] key = {1, 2, 3, 4, 5, 6, 7, 8};
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(new byte[8]));
        byte[] encrypted = des.doFinal(TEXT);
        // The legacy layout is built by hand: version byte 5, the 8 raw key bytes, then DES-CBC
        // ciphertext with PKCS5 padding under an IV of eight zero bytes.
        byte[] blob = new byte[1 + key.length + encrypted.length];
        blob[0] = 5;
        System.arraycopy(key, 0, blob, 1, key.length);
        System.arraycopy(encrypted, 0, blob, 1 + key.length, encrypted.length);
        assertArrayEquals(TEXT, VersionedCipher.decrypt(blob, null, null));

        blob[0] = 6;
        // Only the version byte changes. fail throws an AssertionError, which catch Exception does
        // not take, so a decrypt that succeeds still fails the test.
        try {
            VersionedCipher.decrypt(blob, null, null);
            fail("version 6");
        } catch (Exception e) {
            assertEquals("Version mismatch!", e.getMessage());
        }
    }
}
