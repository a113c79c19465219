package com.lanrofen.gateway.common.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrofen.gateway.common.domain.CompositeUUID;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class CryptKeeperTest {

    private static final String KEY = "0123456789abcdef";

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
        assertEquals("{AES:'dbPassword'} " + cipher, named);
        assertEquals("s3cret value", run("-d", "-k", KEY, named));
    }

    @Test
    void reportsBadInput() {
        assertEquals("Unexpected exception:missing data or invalid data", run("-e", "-k", KEY));
        assertTrue(run("-d", "-k", "another key 16ch", run("-e", "-k", KEY, "x")).startsWith("Unexpected exception:"));
    }

    @Test
    void temporalUuidsAreFreshVersionOneUuids() {
        UUID self = UUID.randomUUID();
        UUID first = new CompositeUUID(self).getTemporal();
        assertEquals(1, first.version());
        assertNotEquals(first, new CompositeUUID(self).getTemporal());
    }
}
