package oracle.security.misc;

import javax.crypto.spec.SecretKeySpec;

/**
 * A raw 24-byte secret key for triple DES (DESede).
 */
public class DesedeKey extends SecretKeySpec {

    /**
     * Constructor.
     * @param key the 24 bytes of the key
     */
    public DesedeKey(byte[] key) {
        super(key, "DESede");
    }
}
