package oracle.security.misc;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption as PKCS #5 v1.5 defines it, PBEWithMD5AndDES:
 * DES-CBC with the key and IV derived by MD5 from the password, the salt and
 * the iteration count. The platform's PBEWithMD5AndDES cipher does the work.
 */
public class PbeCipher
    extends DesCipher
{
    /**
     * Constructor.
     */
    public PbeCipher()
    {
        super("PBEWithMD5AndDES");
    }

    /**
     * Not used: PKCS #5 sets the mode to CBC.
     */
    protected void setMode(String mode)
    {
        // This is not used
    }

    /**
     * Not used: PKCS #5 sets the padding.
     */
    protected void setPadding(String padding)
    {
        // This is not used
    }

    /**
     * Initializes with a password; on encryption the salt is random.
     */
    protected void init(int opmode, Key key, Random rand)
        throws InvalidKeyException
    {
        super.init(opmode, toPassword(key), rand);
    }

    /**
     * Initializes with a password and a PbeParamSpec; with none on
     * encryption the salt is random.
     */
    protected void init(int opmode, Key key, AlgorithmParameterSpec paramSpec,
                        Random rand)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if (paramSpec != null && !(paramSpec instanceof PbeParamSpec))
            throw new InvalidAlgorithmParameterException("parameter is not PBEParameterSpec");

        PbeParamSpec pbeSpec = (PbeParamSpec) paramSpec;
        super.init(opmode, toPassword(key), pbeSpec == null ? null
                   : new PBEParameterSpec(pbeSpec.getSalt(), pbeSpec.getIterationCount()), rand);
    }

    /**
     * Initializes with a password and the parameters of another PBE cipher.
     */
    protected void init(int opmode, Key key, AlgorithmParameters params,
                        Random rand)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        super.init(opmode, toPassword(key), params, rand);
    }

    /**
     * The password is the key's encoded bytes.
     */
    private static Key toPassword(Key key)
        throws InvalidKeyException
    {
        if (key == null)
        {
            throw new InvalidKeyException("Missing password");
        }
        return new SecretKeySpec(key.getEncoded(), "PBE");
    }
}
