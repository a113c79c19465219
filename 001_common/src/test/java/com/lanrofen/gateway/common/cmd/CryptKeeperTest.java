/*
 * Exercises the CryptKeeper command line. Successful runs call main in this JVM and read what it
 * prints. Failing runs start a separate JVM, so that its exit status and standard error can be
 * checked. A last test covers CompositeUUID.
 */
package com.lanrofen.gateway.common.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrofen.gateway.common.domain.CompositeUUID;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class CryptKeeperTest {

    private static final String KEY = "0123456789abcdef";

    /**
     * Standard output is swapped for a buffer and restored in the finally block, so a throwing
     * main cannot leave later output captured; trim drops the printed line break.
     */
    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            CryptKeeper.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString().trim();
    }

    @Test
    void encryptsAndDecryptsBothForms() {
        String cipher = run("-e", "-k", KEY, "s3cret value");
        assertNotEquals("s3cret value", cipher);
        assertEquals("s3cret value", run("-d", "-k", KEY, cipher));

        String named = run("-e", "-k", KEY, "-n", "dbPassword", "s3cret value");
        // The named form is the same cipher text behind an {AES:'name'} prefix, so an equal key
        // and input give equal output.
        assertEquals("{AES:'dbPassword'} " + cipher, named);
        // Decryption accepts the prefixed form as well as the bare cipher text.
        assertEquals("s3cret value", run("-d", "-k", KEY, named));
    }

    /** Bad input ends the program, so it runs in a JVM of its own. */
    private static Process runApart(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), CryptKeeper.class.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).start();
        // Waiting first is needed, because exitValue throws while the process is still running.
        process.waitFor();
        return process;
    }

    @Test
    void reportsBadInputOnStandardErrorWithAFailingStatus() throws Exception {
        Process missing = runApart("-e", "-k", KEY);
        assertEquals(1, missing.exitValue());
        assertEquals("", new String(missing.getInputStream().readAllBytes()));
        assertEquals("Unexpected exception:missing data or invalid data", new String(missing.getErrorStream().readAllBytes()).trim());
        // The other key is also 16 characters, so the failure comes from decrypting with the wrong
        // key and not from the key's length.
        Process wrongKey = runApart("-d", "-k", "another key 16ch", run("-e", "-k", KEY, "x"));
        assertEquals(1, wrongKey.exitValue());
        assertTrue(new String(wrongKey.getErrorStream().readAllBytes()).startsWith("Unexpected exception:"));
    }

    @Test
    void temporalUuidsAreFreshVersionOneUuids() {
        UUID self = UUID.randomUUID();
        UUID first = new CompositeUUID(self).getTemporal();
        assertEquals(1, first.version());
        assertNotEquals(first, new CompositeUUID(self).getTemporal());
    }
}
