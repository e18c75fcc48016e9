/*
 * Runs the example in a child JVM from the current java.home with fixed arguments, then checks its
 * exit status and that the decrypted line ends its output.
 */
package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Runs examples/Example.java as the README says to run it.
 */
public class ExampleTest {

    @Test
    public void exampleGivesTheTextBack() throws Exception {
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                                             "-cp", "target/classes", "examples/Example.java", "secret", "hello, world")
            .redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Output is read to its end before waitFor, so the child never stalls on a full pipe; the
        // text also serves as the failure message of both asserts.
        assertEquals(out, 0, process.waitFor());
        assertTrue(out, out.contains("encrypted: ") && out.endsWith("decrypted: hello, world" + System.lineSeparator()));
    }
}
