import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.spec.SecretKeySpec;

import oracle.security.misc.CipherHandle;
import oracle.security.misc.PbeParamSpec;

/**
 * The library in use: encrypts a text with a password through CipherHandle,
 * with PBE with SHA and triple DES, then decrypts it with a second handle.
 * Run after the build:
 * <pre>java -cp target/classes examples/Example.java PASSWORD TEXT</pre>
 */
public class Example {

    /**
     * Encrypts TEXT with PASSWORD, prints the result in hex, decrypts it and
     * prints the text that came back.
     * @param args the password and the text
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.out.println("usage: java -cp target/classes examples/Example.java PASSWORD TEXT");
            return;
        }
        SecretKeySpec password = new SecretKeySpec(args[0].getBytes(StandardCharsets.UTF_8), "PBE");
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        PbeParamSpec params = new PbeParamSpec(salt, 1000);

        CipherHandle encryptor = CipherHandle.getInstance("PBEwSHA");
        encryptor.init(CipherHandle.ENCRYPT_MODE, password, params);
        byte[] encrypted = encryptor.doFinal(args[1].getBytes(StandardCharsets.UTF_8));
        System.out.println("encrypted: " + HexFormat.of().formatHex(encrypted));

        CipherHandle decryptor = CipherHandle.getInstance("PBEwSHA");
        decryptor.init(CipherHandle.DECRYPT_MODE, password, params);
        System.out.println("decrypted: " + new String(decryptor.doFinal(encrypted), StandardCharsets.UTF_8));
    }
}
