package oracle.security.misc;

import javax.crypto.spec.SecretKeySpec;

/**
 * A raw 8-byte secret key for DES.
 */
public class DesKey extends SecretKeySpec {

    /**
     * Constructor.
     * @param key the 8 bytes of the key
     */
    public DesKey(byte[] key) {
        super(key, "DES");
    }
}
