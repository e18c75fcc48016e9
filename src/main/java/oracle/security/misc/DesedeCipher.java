package oracle.security.misc;

/**
 * Triple DES (DESede) encryption; the platform's DESede cipher does the
 * block work.
 */
public class DesedeCipher
    extends DesCipher
{
    /**
     * Constructor.
     */
    public DesedeCipher()
    {
        super("DESede");
    }
}
