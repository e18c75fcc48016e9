/*
 * Encrypts bytes under a freshly generated 16-byte AES key and returns a blob holding a version
 * byte, that key and the AES/CBC ciphertext, and decrypts such blobs. Decryption reads the version
 * byte first and takes the per-message key from the blob, using either a DES path through
 * CipherHandle and DesKey or the standard AES Cipher. Both methods share the fixed IVs and version
 * constants that the static initializer sets once.
 */
package oracle.security.misc;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class VersionedCipher {
     /**
      * Used only by headerOffset, alongside blockLength, to size output buffers.
      */
     private static final int keyLength = 16;
     private static final int blockLength = 16;
     private static final byte desVersion;
     private static final byte aesVersion;
     private static final int iterations = 5000;
     private static final byte[] zeroBytes = new byte[20];
     private static final int desKeyLength = 8;
     private static final int aesKeyLength = 16;
     private static final String aesAlgorithm = "AES";
     /**
      * Eight bytes long, matching the DES block used by the desVersion branch of decrypt.
      */
     private static final IvParameter desIv;
     private static final IvParameterSpec aesIv;
     
     static {
        // New Java arrays already hold zeros, so these loops leave the contents as allocated.
        for(int i = 0; i < 20; i++) {
            zeroBytes[i] = 0;
        }
        byte[] d = new byte[desKeyLength];
        for(int i = 0; i < desKeyLength; i++) {
            d[i] = 0;
        }
        desIv = new IvParameter(d);
        byte[] a = new byte[aesKeyLength];
        for(int i = 0; i < aesKeyLength; i++) {
            a[i] = 0;
        }
        aesIv = new IvParameterSpec(a);
        // decrypt accepts only these two leading bytes; any other value ends in an exception.
        desVersion = 5;
        aesVersion = 21;
     }
     // Adds room for the version byte, the embedded key and one block of padding
     static int headerOffset(int in) {
        // This is an upper bound, since padding adds 1 to 16 bytes: 16 input bytes give 32
        // ciphertext bytes plus 17, i.e. 49, the same as 16+16+16+1.
        return in + blockLength + keyLength + 1;
     }
     // Output layout: version byte, random AES key, ciphertext
     static byte[] encrypt(byte[] input, byte[] key) throws Exception {
        Random r = new SecureRandom();
        byte[] rkey = new byte[aesKeyLength];
        // A new key is drawn on every call, so two encryptions of the same input differ.
        r.nextBytes(rkey);
        SecretKeySpec sk = new SecretKeySpec(rkey, aesAlgorithm);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, sk, aesIv);
        // PKCS5 padding always rounds up to the next whole block, so 20 input bytes give 32 and an
        // empty input gives 16.
        byte[] encrypted = cipher.doFinal(input);
        byte[] result = new byte[encrypted.length + rkey.length + 1];
        int k = 0;
        result[k++] = aesVersion;
        for(int i = 0; i < rkey.length; i++) {
            result[k++] = rkey[i];
        }
        for(int i = 0; i < encrypted.length; i++) {
            result[k++] = encrypted[i];
        }
        return result;
     }
     static byte[] decrypt(byte[] input, byte[] key, byte[] zero) throws Exception {
        // An empty input throws ArrayIndexOutOfBoundsException here before any version check.
        byte version = input[0];
        byte[] result;
        if(version == desVersion) {
            Random r = new Random();
            CipherHandle cipher = CipherHandle.getInstance("DES/CBC/PKCS5Padding");        
            byte[] rkey = new byte[desKeyLength];
            // The DES blob layout is version byte, 8 key bytes, then ciphertext from offset 9.
            System.arraycopy(input, 1, rkey, 0, desKeyLength);
            DesKey sk = new DesKey(rkey);
            cipher.init(Cipher.DECRYPT_MODE, sk, desIv, r); 
            // Input shorter than 9 bytes fails earlier in arraycopy; the ciphertext length is the
            // remainder after the header.
            result =  cipher.doFinal(input, desKeyLength + 1, input.length - desKeyLength - 1);
            return result;
        }
        if(version == aesVersion) {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");        
            byte[] rkey = new byte[aesKeyLength];           
            System.arraycopy(input, 1, rkey, 0, aesKeyLength);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rkey, aesAlgorithm), aesIv);
            // AES ciphertext starts at offset 17, after the version byte and 16 key bytes written
            // by encrypt.
            result = cipher.doFinal(input, aesKeyLength + 1, input.length - aesKeyLength - 1);
            return result;
        }
        throw new Exception("Version mismatch!");
     }
}
