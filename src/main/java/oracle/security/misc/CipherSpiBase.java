/*
 * Declares the operations a cipher implementation supplies: choosing mode and padding, reporting
 * block, output and IV sizes and parameters, initialising with a key plus optional parameters and
 * a Random, then processing data through update and doFinal calls. Every data operation comes in
 * two forms, one returning a new array and one writing into a caller's buffer at an offset and
 * returning a count. Key wrapping, unwrapping and key sizing have concrete bodies that only throw,
 * so a subclass supports them just by overriding.
 */
package oracle.security.misc;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public abstract class CipherSpiBase {

	/**
	 * Implementations report an unrecognised mode string through NoSuchAlgorithmException and an
	 * unrecognised padding through NoSuchPaddingException.
	 */
	protected abstract void setMode(String mode)
    		throws NoSuchAlgorithmException;

	protected abstract void setPadding(String pad)
    		throws NoSuchPaddingException;

	protected abstract int getBlockSize();

	protected abstract int getOutputSize(int inputLen);

	protected abstract byte[] getIV();

	protected abstract AlgorithmParameters getParameters();

	/**
	 * The three init overloads differ only in how parameters arrive: none, an
	 * AlgorithmParameterSpec, or an AlgorithmParameters object, each with the opmode, key and
	 * Random.
	 */
	protected abstract void init(
	    	int opmode, Key key, Random random)
    		throws InvalidKeyException;

	protected abstract void init(
	    	int opmode, Key key, AlgorithmParameterSpec params,
	    	Random random)
		throws InvalidKeyException,
		       InvalidAlgorithmParameterException;

	protected abstract void init(
	    	int opmode, Key key, AlgorithmParameters params,
	    	Random random)
		throws InvalidKeyException,
		       InvalidAlgorithmParameterException;

	protected abstract byte[] update(byte[] input, int inputOffset,
                                 int inputLen);

	/**
	 * Unlike the allocating form above, this writes into output from outputOffset and returns the
	 * byte count, throwing ShortBufferException when output lacks room.
	 */
	protected abstract int update(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset)
            throws ShortBufferException;

	/**
	 * Final processing may also fail with CipherException or IllegalBlockSizeException, which
	 * update never declares.
	 */
	protected abstract byte[] doFinal(byte[] input, int inputOffset,
                                  int inputLen)
            throws CipherException, IllegalBlockSizeException;

	protected abstract int doFinal(byte[] input, int inputOffset, int inputLen,
        byte[] output, int outputOffset )
        throws ShortBufferException, CipherException, IllegalBlockSizeException;

	/*
     * Key wrapping; not supported unless overridden
     */
	protected byte[] wrap(Key key)
    		throws CipherException, InvalidKeyException {
        // The default reports the missing feature as an InvalidKeyException for any key passed in.
        throw new InvalidKeyException("KeyWrap is not supported");
    }

	/*
     * Key unwrapping; not supported unless overridden
     */
	protected Key unwrap(byte[] wrapped, String wrappedKeyAlgorithm, int wrappedKeyType)
    		throws InvalidKeyException, NoSuchAlgorithmException {
        // Whatever the arguments, the default fails with NoSuchAlgorithmException, so no Key is
        // ever returned.
        throw new NoSuchAlgorithmException("KeyUnwrap is not supported");
    }

	/*
     * Size of the key; not supported unless overridden
     */
	protected int getKeySize(Key key)
    		throws InvalidKeyException {
        // Any key yields InvalidKeyException here unless a subclass overrides it.
        throw new InvalidKeyException("GetKeySize is not supported");
    }
}
