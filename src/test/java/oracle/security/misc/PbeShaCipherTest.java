/*
 * Checks PBE with SHA and triple DES through CipherHandle: a round trip under a fixed salt and
 * count, a wrong or missing password, and how init treats AlgorithmParameters. A null gives a
 * random salt, and foreign parameter types are refused.
 */
package oracle.security.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * PBE with SHA and triple DES, run through CipherHandle.
 */
public class PbeShaCipherTest {

    private static final byte[] TEXT = "attack at dawn".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SALT = {1, 2, 3, 4, 5, 6, 7, 8};
    private static final Key PASSWORD = new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "RAW");

    @Test
    public void decryptsWithThePasswordOnly() throws Exception {
        CipherHandle enc = CipherHandle.getInstance("PBEwSHA");
        enc.init(CipherHandle.ENCRYPT_MODE, PASSWORD, new PbeParamSpec(SALT, 20));
        byte[] encrypted = enc.doFinal(TEXT);

        // The name hash is expected to reach the same cipher as PBEwSHA, since the same password,
        // salt and count must decrypt.
        CipherHandle dec = CipherHandle.getInstance("hash");
        dec.init(CipherHandle.DECRYPT_MODE, PASSWORD, new PbeParamSpec(SALT, 20));
        assertArrayEquals(TEXT, dec.doFinal(encrypted));

        dec.init(CipherHandle.DECRYPT_MODE, new SecretKeySpec("wrong".getBytes(StandardCharsets.UTF_8), "RAW"),
                 new PbeParamSpec(SALT, 20));
        // A wrong password may fail the padding check and raise CipherException, or by chance pass
        // it and yield other bytes. Either outcome is accepted; only the original text is not.
        try {
            assertFalse(Arrays.equals(TEXT, dec.doFinal(encrypted)));
        } catch (CipherException expected) {
        }
        try {
            dec.init(CipherHandle.DECRYPT_MODE, null, new PbeParamSpec(SALT, 20));
            fail("no password");
        } catch (InvalidKeyException expected) {
        }
    }

    @Test
    public void algorithmParametersAreReadOrRefused() throws Exception {
        CipherHandle cipher = CipherHandle.getInstance("PBEwSHA");
        // The cast selects the AlgorithmParameters overload, and with null on encryption the
        // handle is expected to choose a random salt.
        cipher.init(CipherHandle.ENCRYPT_MODE, PASSWORD, (AlgorithmParameters) null);
        byte[] first = cipher.doFinal(TEXT);
        CipherHandle dec = CipherHandle.getInstance("PBEwSHA");
        dec.init(CipherHandle.DECRYPT_MODE, PASSWORD, cipher.getParameters());
        assertArrayEquals("the parameters hold the salt", TEXT, dec.doFinal(first));
        cipher.init(CipherHandle.ENCRYPT_MODE, PASSWORD, (AlgorithmParameters) null);
        // A second init makes a new salt, so the same text encrypts differently.
        assertFalse("random salt", Arrays.equals(first, cipher.doFinal(TEXT)));

        AlgorithmParameters platformPbe = AlgorithmParameters.getInstance("PBE");
        platformPbe.init(new PBEParameterSpec(SALT, 20));
        AlgorithmParameters des = AlgorithmParameters.getInstance("DES");
        des.init(new IvParameterSpec(SALT));
        // Neither the platform's own PBE parameters nor DES IV parameters are accepted; both must
        // give InvalidAlgorithmParameterException.
        for (AlgorithmParameters params : new AlgorithmParameters[] {platformPbe, des}) {
            try {
                cipher.init(CipherHandle.ENCRYPT_MODE, PASSWORD, params);
                fail(params.toString());
            } catch (InvalidAlgorithmParameterException expected) {
            }
        }
    }
}
