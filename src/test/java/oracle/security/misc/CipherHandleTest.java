/*
 * Drives CipherHandle as a caller would: name lookup, DES known answers in one part and in
 * several, errors on misuse, triple-DES aliases, parameter hand-off between two handles, PBE
 * against the platform's PBEWithMD5AndDES, key wrapping and certificate key usage. A handle is
 * re-initialized in place to switch between encryption and decryption.
 */
package oracle.security.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HexFormat;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The jobs of CipherHandle, run as a caller runs them.
 */
public class CipherHandleTest {

    private static final HexFormat HEX = HexFormat.of();
    /** The DES example of FIPS 81: key, IV, text and its ECB and CBC ciphertexts. */
    private static final DesKey KEY = new DesKey(HEX.parseHex("0123456789abcdef"));
    private static final byte[] IV = HEX.parseHex("1234567890abcdef");
    /**
     * These are 24 ASCII bytes, exactly three DES blocks, so the NoPadding transformations accept
     * the text whole.
     */
    private static final byte[] TEXT = "Now is the time for all ".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] ECB = HEX.parseHex("3fa40e8a984d48156a271787ab8883f9893d51ec4b563b53");
    private static final byte[] CBC = HEX.parseHex("e5c7cdde872bf27c43e934008c389c0f683788499a7c05f6");

    @Test
    public void lookupDescribesTheHandleAndRefusesUnknownNames() throws Exception {
        CipherHandle des = CipherHandle.getInstance("DES");
        assertEquals("DES", des.getAlgorithm());
        assertEquals("Oracle", des.getProvider());
        assertEquals("Cipher object:DES", des.toString());
        // The provider argument is expected to be ignored, and the three-part name is kept as
        // given.
        assertEquals("3DES/CBC/PKCS5Padding", CipherHandle.getInstance("3DES/CBC/PKCS5Padding", "any").getAlgorithm());
        // Each name fails a different check: an algorithm outside the DES family, a name of only
        // two parts, an unknown mode and an unknown padding.
        for (String name : new String[] {"AES", "DES/CBC", "DES/FOO/PKCS5Padding", "DES/CBC/FOO"}) {
            try {
                CipherHandle.getInstance(name);
                fail(name);
            } catch (NoSuchAlgorithmException expected) {
            }
        }
    }

    @Test
    public void desGivesTheKnownAnswerInOneOrManyParts() throws Exception {
        CipherHandle ecb = CipherHandle.getInstance("DES/ECB/NoPadding");
        ecb.init(CipherHandle.ENCRYPT_MODE, KEY);
        assertArrayEquals(ECB, ecb.doFinal(TEXT));

        CipherHandle cbc = CipherHandle.getInstance("DES/CBC/NoPadding");
        cbc.init(CipherHandle.ENCRYPT_MODE, KEY, new IvParameter(IV));
        // With NoPadding the cipher holds back a partial block. Update of 10 bytes writes 8 and
        // keeps 2, and the next update of 14 makes 16 and writes them at offset 8. doFinal has
        // nothing left, so n = 8 + 16 + 0 = 24.
        byte[] out = new byte[24];
        int n = cbc.update(TEXT, 0, 10, out);
        n += cbc.update(TEXT, 10, 14, out, n);
        n += cbc.doFinal(out, n);
        assertEquals(24, n);
        assertArrayEquals(CBC, out);

        // Re-initializing restarts the chaining from the IV. With no padding block to hold back,
        // update returns all 24 bytes and doFinal returns none.
        cbc.init(CipherHandle.DECRYPT_MODE, KEY, new IvParameter(IV));
        assertArrayEquals(TEXT, cbc.update(CBC));
        assertEquals(0, cbc.doFinal().length);
    }

    @Test
    public void desRefusesMisuse() throws Exception {
        CipherHandle des = CipherHandle.getInstance("DES");
        try {
            des.update(TEXT);
            fail("not initialized");
        } catch (IllegalStateException expected) {
        }
        des.init(CipherHandle.ENCRYPT_MODE, KEY);
        try {
            // The bare DES name is expected to pad, so 24 bytes encrypt to 32 with a whole padding
            // block, one more than this buffer holds.
            des.doFinal(TEXT, 0, TEXT.length, new byte[31]);
            fail("short buffer");
        } catch (ShortBufferException expected) {
        }
        CipherHandle raw = CipherHandle.getInstance("DES/ECB/NoPadding");
        raw.init(CipherHandle.ENCRYPT_MODE, KEY);
        try {
            raw.doFinal(TEXT, 0, 5);
            fail("bad length");
        } catch (IllegalBlockSizeException expected) {
        }
        // a block that decrypts to zeros ends in no PKCS #5 padding
        byte[] zeros = raw.doFinal(new byte[8]);
        // The last decrypted byte is zero, which is no valid pad length, and the test expects that
        // failure as CipherException rather than the platform's BadPaddingException.
        des.init(CipherHandle.DECRYPT_MODE, KEY);
        try {
            des.doFinal(zeros);
            fail("bad padding");
        } catch (CipherException expected) {
        }
    }

    @Test
    public void tripleDesWithThreeEqualKeysIsDes() throws Exception {
        // One 8-byte key repeated three times makes encrypt, decrypt, encrypt collapse to a single
        // DES encryption, so each alias must give the DES ECB vector.
        DesedeKey key = new DesedeKey(HEX.parseHex("0123456789abcdef0123456789abcdef0123456789abcdef"));
        for (String name : new String[] {"DESede", "TripleDES", "3DES"}) {
            CipherHandle cipher = CipherHandle.getInstance(name + "/ECB/NoPadding");
            cipher.init(CipherHandle.ENCRYPT_MODE, key);
            assertArrayEquals(name, ECB, cipher.doFinal(TEXT));
        }
    }

    @Test
    public void parametersOfAnEncryptionLetASecondHandleDecrypt() throws Exception {
        CipherHandle enc = CipherHandle.getInstance("DES/CBC/PKCS5Padding");
        assertEquals(8, enc.getBlockSize());
        enc.init(CipherHandle.ENCRYPT_MODE, KEY);
        // With padding, 24 bytes of block-aligned input grow by a whole block to 32.
        assertEquals(32, enc.getOutputSize(TEXT.length));
        assertEquals(8, enc.getIV().length);
        byte[] encrypted = enc.doFinal(TEXT);

        CipherHandle dec = CipherHandle.getInstance("DES/CBC/PKCS5Padding");
        // Only the parameters carry the random IV made at init to the second handle; with the key
        // alone the first block would not decrypt.
        dec.init(CipherHandle.DECRYPT_MODE, KEY, enc.getParameters());
        assertArrayEquals(TEXT, dec.doFinal(encrypted));
    }

    @Test
    public void pbeMatchesThePlatformsPbeWithMd5AndDes() throws Exception {
        byte[] salt = IV;
        // The key is named RAW, not PBE. Matching the platform expects only its encoded bytes to
        // count, and for this ASCII password they equal the characters of the PBEKeySpec.
        Key password = new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "RAW");
        CipherHandle pbe = CipherHandle.getInstance("PBE");
        pbe.init(CipherHandle.ENCRYPT_MODE, password, new PbeParamSpec(salt, 100));
        Cipher platform = Cipher.getInstance("PBEWithMD5AndDES");
        platform.init(Cipher.ENCRYPT_MODE,
                      SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec("secret".toCharArray())),
                      new PBEParameterSpec(salt, 100));
        assertArrayEquals(platform.doFinal(TEXT), pbe.doFinal(TEXT));

        // a random salt, handed on in the parameters
        pbe.init(CipherHandle.ENCRYPT_MODE, password);
        byte[] encrypted = pbe.doFinal(TEXT);
        CipherHandle second = CipherHandle.getInstance("PBEWithMD5AndDES/CBC/PKCS5Padding");
        second.init(CipherHandle.DECRYPT_MODE, password, pbe.getParameters());
        assertArrayEquals(TEXT, second.doFinal(encrypted));

        try {
            second.init(CipherHandle.ENCRYPT_MODE, password, new IvParameter(salt));
            fail("not a PbeParamSpec");
        } catch (InvalidAlgorithmParameterException expected) {
        }
        try {
            // The cast selects the Key overload, and a missing password must be refused.
            second.init(CipherHandle.ENCRYPT_MODE, (Key) null);
            fail("no password");
        } catch (InvalidKeyException expected) {
        }
    }

    @Test
    public void wrappedKeyUnwraps() throws Exception {
        CipherHandle cipher = CipherHandle.getInstance("DESede");
        DesedeKey kek = new DesedeKey(HEX.parseHex("00112233445566778899aabbccddeeff0011223344556677"));
        cipher.init(CipherHandle.WRAP_MODE, kek);
        byte[] wrapped = cipher.wrap(KEY);
        cipher.init(CipherHandle.UNWRAP_MODE, kek);
        // The caller names the wrapped key's algorithm and type, and only the encoded bytes are
        // compared.
        Key key = cipher.unwrap(wrapped, "DES", Cipher.SECRET_KEY);
        assertArrayEquals(KEY.getEncoded(), key.getEncoded());
    }

    @Test
    public void certificateKeyUsageLimitsTheMode() throws Exception {
        // Certificates are taken in file order: the first is expected to refuse decryption, the
        // second encryption.
        Iterator<? extends Certificate> certs = CertificateFactory.getInstance("X.509")
            .generateCertificates(getClass().getResourceAsStream("/certs.pem")).iterator();
        Certificate encipherOnly = certs.next();
        Certificate decipherOnly = certs.next();
        assertRefused("encipherOnly", CipherHandle.DECRYPT_MODE, encipherOnly);
        assertRefused("decipherOnly", CipherHandle.ENCRYPT_MODE, decipherOnly);
        // allowed by its key usage, the certificate's EC key reaches DES, which can't use it
        assertRefused(null, CipherHandle.ENCRYPT_MODE, encipherOnly);
    }

    /** Asserts that init refuses the certificate: for the key usage named, or for its key when none is. */
    private static void assertRefused(String usage, int opmode, Certificate cert) throws Exception {
        // fail throws an AssertionError, which this catch does not take, so an init that succeeds
        // still fails the test.
        try {
            CipherHandle.getInstance("DES").init(opmode, cert);
            fail(usage);
        } catch (InvalidKeyException e) {
            // With a usage named, the message must end in key usage is plus that name. With null,
            // the check only demands that it not end in key usage is null. Either way the
            // exception's own message is reported on failure.
            assertEquals(e.getMessage(), usage != null, e.getMessage().endsWith("key usage is " + usage));
        }
    }
}
