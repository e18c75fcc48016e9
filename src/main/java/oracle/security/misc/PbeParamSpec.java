package oracle.security.misc;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters for password based encryption (PBE): a salt and the
 * number of iterations to apply when deriving the key.
 */
public class PbeParamSpec implements AlgorithmParameterSpec {
    private int iterationCount;
    private byte[] salt;
    /** default number of iterations */
    protected static final int ITERATION_COUNT = 12;
    
    
    /**
     * Constructor
     * @param salt A random value used to prevent attacks
     * @param iterationCount the number of times you want to apply the algorithm
     */
    public PbeParamSpec(byte[] salt, int iterationCount)
    {
        // Not range-checked here; key derivation in PbeShaCipher needs a count of at least 1.
        this.iterationCount = iterationCount;
        // The array is kept by reference and getSalt returns that same array, so later changes by
        // the caller show through.
        this.salt = salt;
    }
    
    
    /**
     * get the salt for this algorithm
     * @return the salt
     */
    public byte[] getSalt(){
        return salt;
    }
        
    /**
     * get the number of times to apply the algorithm
     * @return the iteration count
     */
    public int getIterationCount(){
        return iterationCount;
    }
}
