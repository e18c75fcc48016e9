package oracle.security.misc;

import java.security.GeneralSecurityException;

/**
 * Exception that is thrown when something bad happens with a cipher operation.
 */
public class CipherException extends GeneralSecurityException{

    /**
     * Constructor.
     */
    public CipherException() {
    }

    /**
     * Constructor with message.
     */
    public CipherException(String s) {
        // Only a message is kept; this class takes no cause argument.
        super(s);
    }
}
