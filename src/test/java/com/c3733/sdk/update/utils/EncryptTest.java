/*
 * Checks Encrypt's text encoding, its gzip helpers and their combination through computeData and
 * processResult, and how DataSafeUtil.code shifts the encoding. Because code is a static field
 * shared by every test, each test that changes it relies on resetKeyOffset setting it back to 0
 * afterwards.
 */
package com.c3733.sdk.update.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Test;

/** The wire format. */
public class EncryptTest {
    /**
     * The Chinese text makes the round trips cover multi-byte characters.
     */
    private static final String JSON = "{\"a\":\"1001\",\"sv\":3,\"model\":\"游戏\"}";

    @After
    public void resetKeyOffset() {
        // Without this reset, an offset set in one test would change the fixed values that another
        // test expects.
        DataSafeUtil.code = 0;
    }

    @Test
    public void encodeGivesTheKnownValueAndDecodeReadsItBack() {
        // The fixed value pins the format at offset 0. decode expects the z...m markers and
        // decode2 the x...y ones.
        assertEquals("z137_130_111_112_65_63m", Encrypt.encode("a"));
        assertEquals("a", Encrypt.decode("z137_130_111_112_65_63m"));
        assertEquals("a", Encrypt.decode2("x137_130_111_112_65_63y"));
    }

    @Test
    public void decodeRefusesTextWithoutItsMarkers() {
        // Text without the expected markers decodes to an empty string; null gives null.
        assertEquals("", Encrypt.decode("137_130_111_112_65_63"));
        assertEquals("", Encrypt.decode2("z137_130_111_112_65_63m"));
        assertNull(Encrypt.decode(null));
    }

    @Test
    public void theKeyOffsetChangesEncodeAndDecodeAlike() {
        DataSafeUtil.ititCode(1);
        // With offset 1 each number is one higher, for example 137 becomes 138 and 63 becomes 64.
        assertEquals("z138_131_112_113_66_64m", Encrypt.encode("a"));
        // -5 is not taken: code stays at 1 from the call before.
        DataSafeUtil.ititCode(-5);
        assertEquals(1, DataSafeUtil.code);

        // Under a random offset, decode still reads back what encode made, while encoding again at
        // offset 0 gives different text.
        DataSafeUtil.radomCode();
        String encoded = Encrypt.encode(JSON);
        assertEquals(JSON, Encrypt.decode(encoded));
        DataSafeUtil.code = 0;
        assertNotEquals(encoded, Encrypt.encode(JSON));
    }

    @Test
    public void gzipCompressesAndUnzips() {
        assertEquals(JSON, Encrypt.unzip(Encrypt.compress(JSON.getBytes())));
        // Empty input and bytes that are not gzip both give null.
        assertNull(Encrypt.unzip(new byte[0]));
        assertNull(Encrypt.unzip(JSON.getBytes()));
    }

    @Test
    public void processResultUndoesComputeDataForEachFlag() {
        for (boolean encrypt : new boolean[] { false, true }) {
            for (boolean zip : new boolean[] { false, true }) {
                byte[] data = Encrypt.computeData(JSON, encrypt, zip);
                // The bytes differ from the plain JSON exactly when at least one flag is on.
                assertEquals(encrypt || zip, !JSON.equals(new String(data)));
                assertEquals(JSON, Encrypt.processResult(data, encrypt, zip));
                // The stream overload must give the same text as the byte-array one.
                assertEquals(JSON, Encrypt.processResult(new ByteArrayInputStream(data), encrypt, zip));
            }
        }
    }
}
