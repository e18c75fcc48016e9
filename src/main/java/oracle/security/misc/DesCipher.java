package oracle.security.misc;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * DES encryption; the platform's cipher of the same algorithm, mode and
 * padding does the block work.
 */
public class DesCipher
    extends CipherSpiBase
{
    private final String algorithm;
    private String mode;
    private Cipher cipher;

    /**
     * Constructor for DES with the platform's default mode and padding.
     */
    public DesCipher()
    {
        this("DES");
    }

    /**
     * Constructor for an algorithm of the platform with its default mode
     * and padding.
     * @param algorithm the platform's name of the algorithm
     */
    protected DesCipher(String algorithm)
    {
        this.algorithm = algorithm;
        try
        {
            cipher = Cipher.getInstance(algorithm);
        }
        catch (GeneralSecurityException e)
        {
            throw new InternalError(e.getMessage());
        }
    }

    /**
     * Sets the mode, such as ECB or CBC.
     */
    protected void setMode(String mode)
        throws NoSuchAlgorithmException
    {
        try
        {
            cipher = Cipher.getInstance(algorithm + "/" + mode + "/NoPadding");
            this.mode = mode;
        }
        catch (NoSuchPaddingException e)
        {
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    /**
     * Sets the padding of the mode set before, such as PKCS5Padding.
     */
    protected void setPadding(String padding)
        throws NoSuchPaddingException
    {
        try
        {
            cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new NoSuchPaddingException("Unknown padding " + padding);
        }
    }

    /**
     * Returns the block size in bytes; known before init.
     */
    protected int getBlockSize()
    {
        return cipher.getBlockSize();
    }

    /**
     * Returns the size of the output of the next update or doFinal.
     */
    protected int getOutputSize(int inputLen)
    {
        return cipher.getOutputSize(inputLen);
    }

    /**
     * Returns the IV, or null when the mode has none.
     */
    protected byte[] getIV()
    {
        return cipher.getIV();
    }

    /**
     * Returns the parameters in use, or null when there are none.
     */
    protected AlgorithmParameters getParameters()
    {
        return cipher.getParameters();
    }

    /**
     * Initializes with a key; an IV that the mode needs is made at random.
     */
    protected void init(int opmode, Key key, Random rand)
        throws InvalidKeyException
    {
        cipher.init(opmode, key, toSecureRandom(rand));
    }

    /**
     * Initializes with a key and parameters such as an IvParameter.
     */
    protected void init(int opmode, Key key, AlgorithmParameterSpec paramSpec,
                        Random rand)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        cipher.init(opmode, key, paramSpec, toSecureRandom(rand));
    }

    /**
     * Initializes with a key and the parameters of another cipher.
     */
    protected void init(int opmode, Key key, AlgorithmParameters params,
                        Random rand)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        cipher.init(opmode, key, params, toSecureRandom(rand));
    }

    /**
     * Continues a multiple-part operation into a new array.
     */
    protected byte[] update(byte[] input, int inputOffset, int inputLen)
    {
        return cipher.update(input, inputOffset, inputLen);
    }

    /**
     * Continues a multiple-part operation into the caller's buffer.
     */
    protected int update(byte[] input, int inputOffset, int inputLen,
                         byte[] output, int outputOffset)
        throws ShortBufferException
    {
        return cipher.update(input, inputOffset, inputLen, output, outputOffset);
    }

    /**
     * Finishes an operation into a new array; a null input is no input.
     */
    protected byte[] doFinal(byte[] input, int inputOffset, int inputLen)
        throws CipherException, IllegalBlockSizeException
    {
        try
        {
            return cipher.doFinal(input == null ? new byte[0] : input, inputOffset, inputLen);
        }
        catch (BadPaddingException e)
        {
            throw new CipherException(e.getMessage());
        }
    }

    /**
     * Finishes an operation into the caller's buffer; a null input is no
     * input.
     */
    protected int doFinal(byte[] input, int inputOffset, int inputLen,
                          byte[] output, int outputOffset)
        throws ShortBufferException, CipherException, IllegalBlockSizeException
    {
        try
        {
            return cipher.doFinal(input == null ? new byte[0] : input, inputOffset, inputLen,
                                  output, outputOffset);
        }
        catch (BadPaddingException e)
        {
            throw new CipherException(e.getMessage());
        }
    }

    /**
     * Wraps a key; the cipher is initialized in WRAP_MODE.
     */
    protected byte[] wrap(Key key)
        throws CipherException, InvalidKeyException
    {
        try
        {
            return cipher.wrap(key);
        }
        catch (IllegalBlockSizeException e)
        {
            throw new CipherException(e.getMessage());
        }
    }

    /**
     * Unwraps a key; the cipher is initialized in UNWRAP_MODE.
     */
    protected Key unwrap(byte[] wrapped, String wrappedKeyAlgorithm, int wrappedKeyType)
        throws InvalidKeyException, NoSuchAlgorithmException
    {
        return cipher.unwrap(wrapped, wrappedKeyAlgorithm, wrappedKeyType);
    }

    /**
     * The platform's cipher takes a SecureRandom: a plain Random is
     * replaced by a new SecureRandom.
     */
    private static SecureRandom toSecureRandom(Random rand)
    {
        return rand instanceof SecureRandom ? (SecureRandom) rand : new SecureRandom();
    }
}
