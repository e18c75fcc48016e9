package oracle.security.misc;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 *  A handle to a cipher class that does various encrypting, decrypting,
 *  and certificate work.
 */
public class CipherHandle {

    // Operation modes passed to init.

    /** used to indicate we want to encrypt something*/
    public static final int ENCRYPT_MODE = 1;
    /** Used to indicate we want to decrypt something*/
    public static final int DECRYPT_MODE = 2;
    
    /**
     * WRAP_MODE, UNWRAP_MODE and the remaining mode values go unchanged to the underlying cipher's
     * init; this class gives them no meaning of its own.
     */
    public static final int WRAP_MODE = 3;
    
    public static final int UNWRAP_MODE = 4;
    
    public static final int MODE_FIVE = 5;
    
    public static final int MODE_SIX = 6;
    
    public static final int MODE_SEVEN = 7;
    
       
    /** We use this provider name when getting an instance of our Cipher*/
    private static final String PROVIDER_NAME = "Oracle";
    /** the underlying cipher implementation */
    private final CipherSpiBase cipherSpi; 
    /** we have been initialized or not.*/
    private boolean     initialized = false;
    /**
     * Set once in the constructor from the transformation string the caller gave, so it keeps any
     * mode and padding suffix, e.g. "DES/CBC/PKCS5Padding".
     */
    private String algorithmName;
     
    /**
     * Constructor
     * @param cipherSpi the underlying cipher implementation
     * @param algorithmName the transformation name of this cipher. 
     */
    protected CipherHandle(CipherSpiBase cipherSpi, String algorithmName) {
        // Outside this package and its subclasses, instances come only from getInstance, which
        // resolves the transformation to a cipher first.
        this.cipherSpi = cipherSpi;
        this.algorithmName = algorithmName;
    }
    
    /**
     * string representation of the Cipher Handle
     * @return string representation of the Cipher Handle
     */
    public String toString() {
        return "Cipher object:" + algorithmName;
    }
    
	/**
	 * Returns the algorithm name of this <code>CipherHandle</code> 
     * object.
     *
     * @return the algorithm name of this <code>CipherHandle</code> object.
	 */
    public String getAlgorithm() {
        return algorithmName;
    }
    
	/**
	 * Returns the provider name of this <code>CipherHandle</code> 
     *
     * @return the provider name of this <code>CipherHandle</code> 
	 */
    public String getProvider() {
        // Always this fixed name, whatever provider string was passed to getInstance.
        return PROVIDER_NAME;
    }

    /**
     * Generates a Cipher object that implements the specified transformation
     * from the default provider.
     *
     * @param transformation - the name of the transformation, e.g., DES.
     * @return - a Cipher object that implements the specified transformation.
     * @exception NoSuchAlgorithmException - if the transformation is
                  not supported */
    public static CipherHandle getInstance(String transformation)
    throws NoSuchAlgorithmException, NoSuchPaddingException 
    {
        try{
		    // The two-argument form ignores the provider name, so this catch only converts the
		    // checked exception type; callers then need not declare NoSuchProviderException.
		    return getInstance(transformation, PROVIDER_NAME);
        }catch (NoSuchProviderException nspe){
            // The caught exception is not attached as a cause; only the transformation name goes
            // into the message.
            throw new NoSuchAlgorithmException("Algorithm not found. [Cipher."+ transformation+"]");
        }
    }
    
    /**
     * Generates a Cipher object that implements the specified transformation
     * from the default provider.
     *
     * @param transformation - the name of the transformation, e.g., DES.
     * @param provider - the name of the provider (not used).
     * @return - a Cipher object that implements the specified transformation.
     * @exception NoSuchAlgorithmException - if the transformation is
                  not supported */
	public static CipherHandle getInstance(String transformation, String provider)
    throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException 
    {
       // The provider argument is never consulted; findSpi alone picks the implementation, and it
       // throws for unknown names rather than returning null.
       CipherSpiBase cipher = findSpi(transformation);
       
       if(cipher != null){
       // newSpi builds a new underlying cipher on every call, so two handles never share cipher
       // state.
       return new CipherHandle(cipher, transformation);
       }else{
           throw new NoSuchAlgorithmException("Unknown algorithm");
       }      
    }

    /**
     * Unwraps a key.
     *
     * @param wrappedKey - the bytes of the key to be unwrapped.
     * @param wrappedKeyAlgName - the algorithm name for wrapped key.
     * @param wrappedKeyType - the type of the wrapped key.
     * @return the unwrapped key.
     * @exception IllegalStateException, InvalidKeyException,
     * NoSuchAlgorithmException
         */
	public final Key unwrap(byte[] wrappedKey,
                            String wrappedKeyAlgName,
                            int wrappedKeyType) 
        throws IllegalStateException,
        InvalidKeyException, 
        NoSuchAlgorithmException
    {
        // Unlike update and doFinal, wrap, unwrap and the getters below do not check the
        // initialized flag; any state rule there is left to the underlying cipher.
        return cipherSpi.unwrap(wrappedKey,
                           wrappedKeyAlgName,
                           wrappedKeyType);
    }

    /**
     * Wraps a key.
     *
     * @param key - the key to be wrapped.
     * @return the wrapped key.
     * @exception IllegalStateException - if the cipher is in a wrong state.
     * @exception CipherException - if the key cannot be wrapped.
     * @exception InvalidKeyException - if an inappropriate key is passed 
     * for this operation.
         */
    public final byte[] wrap(Key key)
        throws IllegalStateException, CipherException, InvalidKeyException {
        return cipherSpi.wrap(key);
    }

    /**
     * Returns the block size.
     */
	public final int getBlockSize() {
        return cipherSpi.getBlockSize();
    }

    /**
     * To get the size of the output buffer necessary to hold the results of the next
     * update or doFinal() operation, given the input length inputLen.
     * @param inputLength - the input length in bytes.
     * @return size of the output buffer
     * required to hold the result of the next update 
     * or doFinal operation, given the input length inputLen (in bytes).
     * @exception IllegalStateException - if the cipher has not been initialized.
     * @exception IllegalArgumentException - if the input length is negative.
     */
	public final int getOutputSize(int inputLength)
        throws IllegalStateException
    {                
        // Checked before the length, so an uninitialized handle reports IllegalStateException even
        // for a negative length.
        if (!initialized)
             throw new IllegalStateException("Object has not been initialized");

        if(inputLength < 0)
            throw new IllegalArgumentException("Input size must be >= 0");
        
        // The size rule itself belongs to the underlying cipher; this method only guards state and
        // sign.
        return cipherSpi.getOutputSize(inputLength);
    }

    /**
     * Returns the initialization vector (IV).
     */
    public final byte[] getIV() {
        return cipherSpi.getIV();
    }

    /**
     * Returns the AlgorithmParameters for this CipherHandle.
     * @return the parameters used with this CipherHandle.
     */
    public final AlgorithmParameters getParameters() {
        return cipherSpi.getParameters();
    }
    
	/**
     * Initializes this CipherHandle with a key.
     * The cipher is initialized for one of the following four operations: 
     * encryption, decryption, key wrapping or key unwrapping, depending upon 
     * the value of opmode. 
     * @param opmode - (encryption, decryption, key wrapping, or key unwrapping) 
     *  the operation mode of this cipher.
     * @param key  - the key. 
     * @exception InvalidKeyException - if the given key is inappropriate for initializing this CipherHandle. 
     */
    public final void init(int opmode,Key key)
        throws InvalidKeyException
    {
        // A fresh SecureRandom is made on each call when the caller gives no source of randomness.
        cipherSpi.init(opmode, key, new SecureRandom());
        // Set only after the underlying init returns; if that throws, the flag keeps its previous
        // value. The same holds for every init below.
        initialized = true;
    }
    
    
	/**
     * Initializes this CipherHandle with a key.
     * The cipher is initialized for one of the following four operations: 
     * encryption, decryption, key wrapping or key unwrapping, depending upon 
     * the value of opmode. 
     * @param opmode - (encryption, decryption, key wrapping, or key unwrapping) 
     *  the operation mode of this cipher.
     * @param key  - the key. 
     * @param random - the source of randomness for this cipher.
     * @exception InvalidKeyException - if the given key is inappropriate for initializing this CipherHandle. 
     */
    public final void init(int opmode, Key key, Random random)
        throws InvalidKeyException
    {
        // The caller's Random is passed through as is; no SecureRandom is substituted, even if it
        // is a plain Random.
        cipherSpi.init(opmode, key, random);
        initialized = true;
    }
    
    /**
     * Initializes this CipherHandle with a key and a set of algorithm parameters.
     * The cipher is initialized for one of the following four operations: 
     * encryption, decryption, key wrapping or key unwrapping, depending upon 
     * the value of opmode. 
     * @param opmode - (encryption, decryption, key wrapping, or key unwrapping) 
     *  the operation mode of this cipher.
     * @param key  - the key. 
     * @param params  - the algorithm parameters. 
     * @exception InvalidKeyException - if the given key is inappropriate for initializing this CipherHandle. 
     */
    public final void init(int opmode, Key key, AlgorithmParameterSpec params)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        cipherSpi.init(opmode, key, params, new SecureRandom());
        initialized = true;
    }    


	/**
     * Initializes this CipherHandle with a key and a set of algorithm parameters.
     * The cipher is initialized for one of the following four operations: 
     * encryption, decryption, key wrapping or key unwrapping, depending upon 
     * the value of opmode. 
     * @param opmode - (encryption, decryption, key wrapping, or key unwrapping) 
     *  the operation mode of this cipher.
     * @param key  - the key. 
     * @param params  - the algorithm parameters. 
     * @param random - the source of randomness for this cipher.
     * @exception InvalidKeyException - if the given key is inappropriate for initializing this CipherHandle. 
     */
    public final void init(int opmode, Key key, 
                           AlgorithmParameterSpec params, Random random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
        {
            cipherSpi.init(opmode, key, params, random);
            initialized = true;
        }    
    
    /**
     * Initializes this CipherHandle with a key and a set of algorithm parameters.
     * The cipher is initialized for one of the following four operations: 
     * encryption, decryption, key wrapping or key unwrapping, depending upon 
     * the value of opmode. 
     * @param opmode - (encryption, decryption, key wrapping, or key unwrapping) 
     *  the operation mode of this cipher.
     * @param key  - the key. 
     * @param params  - the algorithm parameters. 
     * @exception InvalidKeyException - if the given key is inappropriate for initializing this CipherHandle. 
     */
    public final void init(int opmode, Key key, 
                           AlgorithmParameters params)
        throws InvalidKeyException, InvalidAlgorithmParameterException
        {
            cipherSpi.init(opmode, key, params, new SecureRandom());
            initialized = true;
        }    
    
	/**
     * Initializes this cipher with a key and a set of algorithm parameters.
     * The cipher is initialized for one of the following four operations: 
     * encryption, decryption, key wrapping or key unwrapping, depending upon 
     * the value of opmode. 
     * @param opmode - (encryption, decryption, key wrapping, or key unwrapping) 
     *  the operation mode of this cipher.
     * @param key  - the key. 
     * @param params  - the algorithm parameters. 
     * @param random - the source of randomness for this cipher.
     * @exception InvalidKeyException - if the given key is inappropriate for initializing this CipherHandle. 
     */
    public final void init(int opmode, Key key,
                           AlgorithmParameters params, Random random)
        throws InvalidKeyException, 
               InvalidAlgorithmParameterException
    {
        cipherSpi.init(opmode, key, params, random);
        initialized = true;
    }
    
    /**
     * Initializes this CipherHandle with a key from a X509 certificate
     * The cipher is initialized for one of the following four operations: 
     * encryption, decryption, key wrapping or key unwrapping, depending upon 
     * the value of opmode. 
     * @param opmode - (encryption, decryption, key wrapping, or key unwrapping) 
     *  the operation mode of this cipher.
     * @param cert  - the certificate containing the public key.  
     * @exception InvalidKeyException - if the given key is inappropriate for initializing this CipherHandle. 
     */
    
    public final void init(int opmode, Certificate cert)
    throws InvalidKeyException{
        // Delegates with a fresh SecureRandom, so the key usage check in the three-argument form
        // also applies here.
        init (opmode, cert, new SecureRandom());
        initialized = true;
    }
    
    /**
     * Initializes this CipherHandle with a key from a X509 certificate
     * The cipher is initialized for one of the following four operations: 
     * encryption, decryption, key wrapping or key unwrapping, depending upon 
     * the value of opmode. 
     * @param opmode - (encryption, decryption, key wrapping, or key unwrapping) 
     *  the operation mode of this cipher.
     * @param cert  - the certificate containing the public key.  
     * @param random - the source of randomness for this cipher.
     * @exception InvalidKeyException - if the given key is inappropriate for initializing this CipherHandle,
     * or the certificate key usage does not allow the operation. 
     */
    
    public final void init(int opmode, Certificate cert, Random random) 
    throws InvalidKeyException {
        // Key usage is checked only for X.509 certificates; any other certificate type goes
        // straight to its public key.
        if (cert instanceof X509Certificate){
            // Per X.509, index 7 is encipherOnly and index 8 is decipherOnly. getKeyUsage returns
            // null when the certificate has no key usage extension, and then no mode is refused.
            boolean [] keyUsage = ((X509Certificate)cert).getKeyUsage();
            if (null != keyUsage){
                // Only ENCRYPT_MODE and DECRYPT_MODE are checked; wrap, unwrap and the other modes
                // proceed whatever these bits say.
                if (keyUsage[7] && (opmode == DECRYPT_MODE)){
                    throw new InvalidKeyException("Certificate key usage is encipherOnly");
                }
                if (keyUsage[8] && (opmode == ENCRYPT_MODE)){
                    throw new InvalidKeyException("Certificate key usage is decipherOnly");
                }
            }
        }
            PublicKey pKey = cert.getPublicKey();
            cipherSpi.init(opmode, pKey, random);
            initialized = true;
        }
    

	/**
     * Continues a multiple-part encryption or decryption operation
     * (depending on how this cipher was initialized), processing another data part. 
     * The bytes in the input buffer are processed by this cipher. 
     * The result is stored in a byte array.
     * @param input - the input buffer. 
     * @return will contain the output bytes of the update operation.
     * @exception IllegalStateException - if this cipher has not been initialized.
     */
    public final byte[] update(byte[] input) 
        throws IllegalStateException
    {
        // A null input throws NullPointerException on input.length before the underlying cipher is
        // reached; the same applies to doFinal(byte[]).
        if (!initialized)
             throw new IllegalStateException("Cipher has not been initialized.");
        else
            return cipherSpi.update(input, 0, input.length);                
    }    
    
	/**
     * Continues a multiple-part encryption or decryption operation
     * (depending on how this cipher was initialized), processing another data part. 
     * The bytes in the input buffer are processed by this cipher. 
     * The result is stored in a byte array.
     * @param input - the input buffer. 
     * @param input_copy_offset - the offset into input to start copying to output.
     * @param input_copy_size - the number of bytes to copy from input to output.
     * @return will contain the output bytes of the update operation.
     * @exception IllegalStateException - if this cipher has not been initialized.
     */
    public final byte[] update(byte[] input, 
                               int input_copy_offset,
                               int input_copy_size) 
        throws IllegalStateException
    {
        // Offset and length are not checked here; the underlying cipher receives them unchanged.
        if (!initialized)
             throw new IllegalStateException("Cipher has not been initialized.");
        else
            return cipherSpi.update(input, input_copy_offset, input_copy_size);                
    }
    
    
    /**
     * Continues a multiple-part encryption or decryption operation
     * (depending on how this cipher was initialized), processing another data part. 
     * The first 'size' bytes in the 'input' byte array, starting at input offset, 
     * are processed, and the result is stored in the output byte array, 
     * starting at offset 0.
     * @param input - the input buffer. 
     * @param input_copy_offset - the offset into input in bytes.
     * @param input_copy_size - the number of bytes to copy from input to output.
     * @param output - the buffer for the result.  
     * @return the number of bytes stored in output.
     * @exception IllegalStateException - if this cipher has not been initialized.
     * @exception ShortBufferException - if the given output buffer
     * is too small to hold the result
     */
    public final int update(byte[] input, 
                            int input_copy_offset, 
                            int input_copy_size, 
                            byte[] output)
        throws IllegalStateException, ShortBufferException
    {
        // Output is always written from offset 0 of the output array.
        if (!initialized)
             throw new IllegalStateException("Cipher has not been initialized.");
        else
            return cipherSpi.update(input, input_copy_offset, input_copy_size, output, 0);
    }

    /**
     * Continues a multiple-part encryption or decryption operation
     * (depending on how this cipher was initialized), processing another data part. 
     * The first 'size' bytes in the 'input' byte array, starting at input offset, 
     * are processed, and the result is stored in the output byte array, 
     * starting at 'output_copy_offset'.
     * @param input - the input buffer. 
     * @param input_copy_offset - the offset into input in bytes.
     * @param input_copy_size - the number of bytes to copy from input to output.
     * @param output - the buffer for the result.  
     * @param output_copy_offset - the offset into the ouput for the result.  
     * @return the number of bytes stored in output.
     * @exception IllegalStateException - if this cipher has not been initialized.
     * @exception ShortBufferException - if the given output buffer
     * is too small to hold the result
     */
    public final int update(byte[] input, 
                            int input_copy_offset, 
                            int input_copy_size, 
                            byte[] output, 
                            int  output_copy_offset)
        throws IllegalStateException, ShortBufferException
    {
        if (!initialized)
             throw new IllegalStateException("Cipher has not been initialized.");
        else
            return cipherSpi.update(input, input_copy_offset, input_copy_size, 
                               output, output_copy_offset);
    }

    /**
     * Finishes a multiple-part encryption or decryption operation. 
     * @return the new buffer with the result.
     * @exception IllegalStateException - if this cipher has not been initialized.
     * @exception CipherException 
     * @exception IllegalBlockSizeException 
     */
    public final byte[] doFinal()
        throws IllegalStateException, CipherException, IllegalBlockSizeException
    {
        if (!initialized){
             throw new IllegalStateException("Cipher has not been initialized.");
        }else{
            // No further input is passed as null with length 0, so the underlying cipher must
            // accept a null array when the length is 0.
            return cipherSpi.doFinal(null,0,0);                
        }
    }

    /**
     * Finishes a multiple-part encryption or decryption operation. 
     * @param output - the ouput buffer.
     * @param output_copy_offset - the offset into output to copy the
     * data encrypted or decrypted into.
     * @return the number of bytes stored in output.
     * @exception IllegalStateException - if this cipher has not been initialized.
     * @exception CipherException - 
     * @exception ShortBufferException - if the given output buffer
     * is too small to hold the result
     * @exception IllegalBlockSizeException 
     */
    public final int doFinal(byte[] output,
                             int output_copy_offset)
        throws IllegalStateException, 
               CipherException, 
               ShortBufferException,
               IllegalBlockSizeException
    {
        if (!initialized){
             throw new IllegalStateException("Cipher has not been initialized.");
        }else{
            // Same null, zero-length input as the no-argument doFinal, but written into the
            // caller's buffer at the given offset.
            return cipherSpi.doFinal(null,0,0,output,output_copy_offset);                
        }
    }

    /**
     * Encrypts or decrypts data in a single-part operation, or finish a multiple-part operation. 
     * @param input - the input buffer. 
     * @return the new buffer with the result.
     * @exception IllegalStateException - if this cipher has not been initialized.
     * @exception CipherException 
     * @exception IllegalBlockSizeException 
     */
        public final byte[] doFinal(byte[] input)
        throws IllegalStateException, CipherException, IllegalBlockSizeException
    {
        if (!initialized){
             throw new IllegalStateException("Cipher has not been initialized.");
        }else{
            return cipherSpi.doFinal(input, 0, input.length);                
        }
    }

    /**
     * Encrypts or decrypts data in a single-part operation, or finish a multiple-part operation. 
     * @param input - the input buffer. 
     * @param input_copy_offset - the offset in to input buffer.
     * @param input_copy_size - the number of bytes to copy from the input to the output buffer.
     * @return the new buffer with the result.
     * @exception IllegalStateException - if this cipher has not been initialized.
     * @exception CipherException 
     * @exception IllegalBlockSizeException 
     */
    public final byte[] doFinal(byte[] input, 
                                int input_copy_offset, 
                                int input_copy_size)
    throws IllegalStateException, CipherException, IllegalBlockSizeException
    {
        if (!initialized){
             throw new IllegalStateException("Cipher has not been initialized.");
        }else{
            return cipherSpi.doFinal(input, input_copy_offset, input_copy_size);                
        }
    }

    /**
     * Encrypts or decrypts data in a single-part operation, or finish a multiple-part operation. 
     * @param input - the input buffer. 
     * @param input_copy_offset - the offset in to input buffer.
     * @param input_copy_size - the number of bytes to copy from the input to the output buffer.
     * @param output - the ouput buffer.
     * @return the number of bytes stored in output.
     * @exception IllegalStateException - if this cipher has not been initialized.
     * @exception ShortBufferException - if the given output buffer is too small to hold the result
     * @exception CipherException 
     * @exception IllegalBlockSizeException 
     */
    public final int doFinal(byte[] input, 
                             int input_copy_offset, 
                             int input_copy_size, 
                             byte[] output)
        throws IllegalStateException, 
               ShortBufferException,
               CipherException, 
               IllegalBlockSizeException
    {
        if (!initialized){
             throw new IllegalStateException("Cipher has not been initialized.");
        }else{
            // Output is always written from offset 0, like the four-argument update.
            return cipherSpi.doFinal(input, 
                               input_copy_offset, 
                               input_copy_size,
                               output,
                               0);   
        }
    }

    /**
     * Encrypts or decrypts data in a single-part operation, or finish a multiple-part operation. 
     * @param input - the input buffer. 
     * @param input_copy_offset - the offset in to input buffer.
     * @param input_copy_size - the number of bytes to copy from the input to the output buffer.
     * @param output - the ouput buffer.
     * @param output_copy_offset  - the offset into output
     * @return the number of bytes stored in output.
     * @exception IllegalStateException - if this cipher has not been initialized.
     * @exception ShortBufferException - if the given output buffer is too small to hold the result
     * @exception CipherException 
     * @exception IllegalBlockSizeException 
     */
    public final int doFinal(byte[] input, 
                             int input_copy_offset, 
                             int input_copy_size, 
                             byte[] output,
                             int output_copy_offset)
        throws IllegalStateException, 
               ShortBufferException,
               CipherException, 
               IllegalBlockSizeException
    {
        if (!initialized){
             throw new IllegalStateException("Cipher has not been initialized.");
        }else{
            return cipherSpi.doFinal(input, 
                               input_copy_offset, 
                               input_copy_size,
                               output,
                               output_copy_offset);   
        }
    }


    /**
     * Find SPI for the algorithm name
     */
    private static CipherSpiBase findSpi(String algName)
        throws NoSuchAlgorithmException, NoSuchProviderException {
            // newSpi matches only on the name's prefix, so the mode and padding suffix is parsed
            // here once a cipher has been chosen.
            CipherSpiBase cipherSpi = newSpi(algName);
        if (cipherSpi == null)
        {
            throw new NoSuchAlgorithmException("Only DES, DESede, PBE are supported");
        }
        else
	{
		// Example: in "DES/CBC/PKCS5Padding" the slashes are at 3 and 7, giving mode "CBC" and
		// padding "PKCS5Padding".
		int i1stSlash = algName.indexOf('/');
		// With no first slash this search starts at index 0, but its result is then not used.
		int i2ndSlash = algName.indexOf('/', i1stSlash+1);
		if (i1stSlash == -1)      // nothing after algorithm name, e.g. "DES"
		{
		    return cipherSpi;  // just use the defaults of the algorithm
		}
		else if (i2ndSlash == -1)
		{
		    // A single slash such as "DES/CBC" is refused: mode and padding must be given together
		    // or not at all.
		    throw new NoSuchAlgorithmException(algName + "is not supported");
		}
		String sMode = algName.substring(i1stSlash + 1, i2ndSlash);
		// Everything after the second slash is the padding, so any further slashes are passed to
		// setPadding as part of it.
		String sPadding = algName.substring(i2ndSlash + 1);
		try
		{
		    // Mode is set before padding. A padding failure is reported as
		    // NoSuchAlgorithmException, so NoSuchPaddingException never leaves this method.
		    cipherSpi.setMode(sMode);
		    cipherSpi.setPadding(sPadding);

		}
		catch (NoSuchPaddingException ne)
		{
		    throw new NoSuchAlgorithmException("Unknown padding from " + algName);
		}
		return cipherSpi;
	    }
    }

    /**
     * Create a new SPI for the given algorithm
     */
    private static CipherSpiBase newSpi(String algName){
        /**
         * Checks to see if this is a password based encryption scheme
         * if so then we create a new PBE object.
         */
        if(algName.startsWith("PBEwSH") || algName.startsWith("hash")){
            // This branch must stay ahead of the "PBE" test, since every "PBEwSH" name also starts
            // with "PBE".
            return new PbeShaCipher();
        }else if(algName.startsWith("PBE")){
            return new PbeCipher();
            
        }else if(algName.startsWith("DESede") || algName.startsWith("TripleDES") || algName.startsWith("3DES")){
            // Must stay ahead of the "DES" test: "DESede" also starts with "DES" and would
            // otherwise get a single DES cipher.
            return new DesedeCipher();
        }else if(algName.startsWith("DES")){
           // Prefix match only, and case-sensitive, so any name starting with "DES" lands here
           // while "des" does not.
           return new DesCipher();
        }else{
            // Unknown names give null; findSpi turns that into NoSuchAlgorithmException.
            return null;
        }
    }
}
