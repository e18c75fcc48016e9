/*
 * Encrypts and decrypts with a key and IV derived from a password. One of the init methods must
 * run first: it builds a salt and iteration count, or takes them from the caller, and stores them
 * in a "PBE" AlgorithmParameters object. It then derives the key and IV with an iterated SHA-based
 * HMAC and initializes an inner triple-DES CBC cipher with them. Block size, output size, IV,
 * update and doFinal calls are all passed straight to that inner cipher. The HMAC helper takes
 * MessageDigest objects from a static pool that all instances share and returns them to it after
 * use.
 */
package oracle.security.misc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.AlgorithmParametersSpi;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.EmptyStackException;
import java.util.Random;
import java.util.Stack;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * Password-based encryption using DESede and the SHA hash function
 */
public class PbeShaCipher
    extends CipherSpiBase
{
    /**
     * Inner "3DES/CBC/PKCS5Padding" cipher that does the actual work; it stays null until an init
     * call assigns it, so every delegating method needs init to have run first.
     */
    private CipherHandle cipher;
    /**
     * Parameters returned by getParameters, holding the PbeParamSpec used for the last key
     * derivation.
     */
    private AlgorithmParameters parameters;
    
    /**
     * Triple-DES key size in bytes, taken from the front of the derived bytes.
     */
    private static final int KEY_LENGTH = 24;
    /**
     * IV size in bytes, taken from the tail of the derived bytes.
     */
    private static final int IV_LENGTH = 8;
    /**
     * Output size of the "SHA" digest, which is SHA-1, so each HMAC result and derived block has
     * 20 bytes.
     */
    private static final int DIGEST_LENGTH = 20;
    
    public PbeShaCipher()
        {
        }

    protected void setMode(String mode)
    {
        // This is not used
    }

    protected void setPadding(String padding)
    {
        // This is not used
    }

    protected int getBlockSize()
    {
        return cipher.getBlockSize();
    }

    protected int getOutputSize(int inputLen)
    {
        return cipher.getOutputSize(inputLen); 
    }

    protected byte[] getIV()
    {
        return cipher.getIV();
    }

    protected AlgorithmParameters getParameters()
    {
        return parameters;
    }

    protected void init(int opmode, Key key, Random rand)
        throws InvalidKeyException
    {
        try
        {
            // A null spec makes the spec-based init generate a random salt and use the default
            // iteration count; its checked parameter exception is rethrown as InternalError
            // because this signature declares only InvalidKeyException.
            init(opmode, key, (AlgorithmParameterSpec) null, rand);
        }
        catch (InvalidAlgorithmParameterException iape)
        {
            throw new InternalError(iape.getMessage());
        }
    }

    protected void init(int opmode, Key key, AlgorithmParameterSpec paramSpec,
                        Random rand)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // key is the passphrase
        if (key == null)
        {
            // The key's encoded bytes serve as the password, so a missing key is rejected before
            // any cipher is created.
            throw new InvalidKeyException("Missing password");
        }
        if (paramSpec != null && !(paramSpec instanceof PbeParamSpec))
            throw new InvalidAlgorithmParameterException("parameter is not PBEParameterSpec");

        try
        {
            cipher = CipherHandle.getInstance("3DES/CBC/PKCS5Padding");

            if (paramSpec == null)
            {
                if (rand == null)
                    rand = new SecureRandom();
                // Without a spec, the salt is one cipher block of random bytes, and the iteration
                // count is the default of 12.
                byte salt[] = new byte[cipher.getBlockSize()];
                rand.nextBytes(salt);
                paramSpec = new PbeParamSpec(salt, PbeParamSpec.ITERATION_COUNT);
            }
            // AlgorithmParameters has a protected constructor, so an empty anonymous subclass is
            // built around the local PbeParameters SPI, with no provider and the algorithm name
            // "PBE".
            parameters = new AlgorithmParameters(new PbeParameters(), null, "PBE") {};
            parameters.init(paramSpec);

            byte[] derivedKey = deriveKey(key, (PbeParamSpec) paramSpec);
            IvParameter ivSpec = toIv(derivedKey);
            DesedeKey desKey = toDesKey(derivedKey);
 
            cipher.init(opmode, desKey, ivSpec, rand);

        }
        catch (Exception e)
        {
            // Any failure from cipher lookup, parameter setup, derivation or inner init reaches
            // the caller as InvalidAlgorithmParameterException carrying only the message.
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
    }
    
    protected void init(int opmode, Key key, AlgorithmParameters params,
                        Random rand)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // Only parameters named "PBE" are accepted; a null object falls through to random salt
        // generation in the spec-based init.
        if (params != null && !params.getAlgorithm().equals("PBE"))
            throw new InvalidAlgorithmParameterException("AlgorithmParameter is not of PBE");

        try 
        {
            parameters = params;

            AlgorithmParameterSpec paramSpec = null;
            if (params != null)
            {
                Class cls = Class.forName("oracle.security.misc.PbeParamSpec");
                // Succeeds only when the stored spec is a PbeParamSpec; otherwise PbeParameters
                // throws InvalidParameterSpecException, which is reported as a non-PBE parameter.
                paramSpec = params.getParameterSpec(cls);
            }

            init(opmode, key, paramSpec, rand);
        }
        catch (InvalidParameterSpecException ipe)
        {
            throw new InvalidAlgorithmParameterException("AlgorithmParameter is not of PBE");
        }
        catch (ClassNotFoundException e)
        {
            throw new InternalError("PBEParameterSpec is not found");
        }
    }

    protected byte[] update(byte[] input, int inputOffset, int inputLen)
    {
        return cipher.update(input, inputOffset, inputLen);
    }

    protected int update(byte[] input, int inputOffset, int inputLen,
                         byte[] output, int outputOffset)
        throws ShortBufferException
    {
        return cipher.update(input, inputOffset, inputLen, output, outputOffset);

    }

    protected byte[] doFinal(byte[] input, int inputOffset, int inputLen)
        throws CipherException, IllegalBlockSizeException
    {
        return cipher.doFinal(input, inputOffset, inputLen);
    }

    protected int doFinal(byte[] input, int inputOffset, int inputLen,
                          byte[] output, int outputOffset)
        throws ShortBufferException, CipherException, IllegalBlockSizeException
    {
        return cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
    }

    /** 
     * Derive the (key, iv)
     */
    private byte[] deriveKey(Key key, PbeParamSpec paramSpec)
        throws NoSuchAlgorithmException, IOException, InvalidKeyException
    {
        byte[] salt = paramSpec.getSalt();
        byte[] password = key.getEncoded();
        int count = paramSpec.getIterationCount();
        // One key plus one block for the IV: with a block size of 8, length is 32, n is
        // ceil(32/20) = 2, and rem is 32 - 20 = 12 bytes taken from the last block.
        int length = KEY_LENGTH + cipher.getBlockSize();
        int n = (int) Math.ceil((double) length/DIGEST_LENGTH);
        int rem = length - (n-1)*DIGEST_LENGTH;
        byte[] answer = new byte[length];
        byte[][] blocks = new byte[n][DIGEST_LENGTH];
        // The iteration count must be at least 1, because T[0] is always written.
        byte[][] T = new byte[count][DIGEST_LENGTH];
        // The input to the first HMAC is the salt followed by a 4-byte slot that holds each block
        // index in turn.
        byte[] text = new byte[salt.length + 4];
        int k = 0;
        for (int i=0; i<salt.length; i++, k++)
        {
            text[k] = salt[i];
        }
        for (int i=0; i<n; i++)
        {
            // set the block index
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(4);
            DataOutputStream dos = new DataOutputStream(bytes);
            // DataOutputStream writes the index as 4 big-endian bytes, starting from 0 for the
            // first block, and they overwrite the slot after the salt.
            dos.writeInt(i);
            byte[] temp = bytes.toByteArray();
            for (int j=0; j<temp.length; j++)
            {
                text[k + j] = temp[j];
            }

            // calculate the first T
            T[0] = hmac(password, text);
            // calculate the T(i)
            for (int j=1; j<count; j++)
            {
                // Each later T is the HMAC of the previous T under the password, giving a chain of
                // count digests per block.
                T[j] = hmac(password, T[j-1]);
            }

            // Calculate the output
            for (int j=0; j<DIGEST_LENGTH; j++)
                blocks[i][j] = T[0][j];
            // The block is the XOR of every T in the chain, so every iteration affects the result.
            for (int j=1; j<count; j++)
                for (int m=0; m<DIGEST_LENGTH; m++)
                    blocks[i][m] ^= T[j][m];
        }

        // Merge the answer together
        k = 0;
        // Full blocks are copied in order; only the first rem bytes of the last block are used,
        // which keeps answer exactly length bytes.
        for (int i=0; i<n-1; i++)
            for (int j=0; j<DIGEST_LENGTH; j++)
                answer[k++] = blocks[i][j];
        for (int i=0; i<rem; i++)
            answer[k++] = blocks[n-1][i];

        return answer;
    }

    private DesedeKey toDesKey(byte[] derivedKey)
    {
        byte[] key = new byte[KEY_LENGTH];
        System.arraycopy(derivedKey, 0, key, 0, KEY_LENGTH);
        return new DesedeKey(key);
    }

    private IvParameter toIv(byte[] derivedKey)
     {
        // The IV is the last IV_LENGTH bytes of the derived output; with a 32-byte output these
        // are bytes 24 to 31, just after the 24 key bytes.
        return new IvParameter(derivedKey, derivedKey.length-IV_LENGTH, IV_LENGTH);
    }

    // This is a naive implementation of the Message Authentication Code
    // using SHA.
    static Stack<MessageDigest> digestPool = new Stack<MessageDigest>();
    static byte[] hmac(byte[] key, byte[] message)
        throws NoSuchAlgorithmException
    {
        // Try to get a MessageDigest from a pool of Digests
        MessageDigest md = null;
        try
        {
          // Stack methods are synchronized, but another thread can still empty the pool between
          // the check and the pop, so the EmptyStackException is caught and a new digest is
          // created instead.
          if (!digestPool.empty())
            md = digestPool.pop();
        }
        catch (EmptyStackException e)
        {
          // Don't worry about this
        }
 
        if (md == null)
        {
          // Not in the pool, then we have to create a new one.
          md = MessageDigest.getInstance("SHA");
        }
        else
        {
          // We got one from the pool, just reset the digest.
          md.reset();
        }

        // Both buffers start with a 64-byte padded key block; msg then takes the message and
        // digest takes the 20-byte inner hash.
        byte[] msg = new byte[64 + message.length];
        byte[] digest = new byte[64 + DIGEST_LENGTH];
        byte[] temp = null;

        /*
         * Reduce the length of the key if longer than that of the block.
         */
        if (key.length > 64)
        {
          md.reset();
          // Keys over 64 bytes are first hashed down to 20 bytes, so the padding loops below never
          // run past the 64-byte block.
          key = md.digest(key);
        }

        for (int i=0; i<key.length; i++)
        {
          // The key is XORed with 0x36 for the inner pad and with 0x5C for the outer pad.
          msg[i] = (byte) (key[i] ^ 0x36);
          digest[i] = (byte) (key[i] ^ 0x5C);
        }

        /*
         * Append zeros to the key.
         */
        for (int i = key.length; i<64; i++)
        {
          // Key bytes past the key's end count as zero, so these pad positions hold the pad
          // constant itself.
          msg[i] = 0x36;
          digest[i] = 0x5C;
        }

        /*
         * Append the message to inner padding step.
         */
        for (int i=0; i<message.length; i++)
        {
          msg[i + 64] = message[i];
        }

        /*
         * Calculate the inner digest.
         */
        md.reset();
        temp = md.digest(msg);

        /*
         * Append the inner digest to the outer padding.
         */
        for (int i=64, j=0; i<digest.length; i++, j++)
        {
          digest[i] = temp[j];
        }

        /*
         * Calculate the outer digest.
         */
        md.reset();
        // The result is SHA-1(outer pad followed by SHA-1(inner pad followed by message)), always
        // DIGEST_LENGTH bytes.
        temp = md.digest(digest);

        // Push md back into the pool
        digestPool.push(md);

        return temp;
    }

    /**
     * AlgorithmParameters "PBE" that hold the PbeParamSpec of this cipher
     */
    private static class PbeParameters
        extends AlgorithmParametersSpi
    {
        private PbeParamSpec spec;

        protected void engineInit(AlgorithmParameterSpec paramSpec)
        {
            // Holds the spec passed to AlgorithmParameters.init; a spec that is not a PbeParamSpec
            // fails here with ClassCastException.
            spec = (PbeParamSpec) paramSpec;
        }

        protected void engineInit(byte[] params)
            throws IOException
        {
            throw new IOException("PBE parameters have no encoding");
        }

        protected void engineInit(byte[] params, String format)
            throws IOException
        {
            throw new IOException("PBE parameters have no encoding");
        }

        protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec)
            throws InvalidParameterSpecException
        {
            // isInstance is false for a null spec, so asking before init also throws
            // InvalidParameterSpecException.
            if (!paramSpec.isInstance(spec))
                throw new InvalidParameterSpecException("AlgorithmParameter is not of " + paramSpec.getName());
            return paramSpec.cast(spec);
        }

        protected byte[] engineGetEncoded()
            throws IOException
        {
            throw new IOException("PBE parameters have no encoding");
        }

        protected byte[] engineGetEncoded(String format)
            throws IOException
        {
            throw new IOException("PBE parameters have no encoding");
        }

        protected String engineToString()
        {
            return "PBE, iteration count " + spec.getIterationCount();
        }
    }
}
