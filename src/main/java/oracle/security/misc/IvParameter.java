package oracle.security.misc;

import javax.crypto.spec.IvParameterSpec;

/**
 * An initialization vector (IV) for a cipher in a feedback mode such as CBC.
 */
public class IvParameter extends IvParameterSpec {

    /**
     * Constructor.
     * @param iv the bytes of the IV
     */
    public IvParameter(byte[] iv) {
        super(iv);
    }

    /**
     * Constructor.
     * @param iv the buffer that holds the IV
     * @param offset the offset in iv where the IV starts
     * @param length the number of bytes of the IV
     */
    public IvParameter(byte[] iv, int offset, int length) {
        super(iv, offset, length);
    }
}
