/*
 * Checks that CompressionUtils round-trips bytes and text, passes null through as null, and tells
 * a zlib stream from plain bytes.
 */
package com.belvitro.artery.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;

class CompressionUtilsTest {

    @Test
    void bytesAndStringsRoundTrip() {
        // Includes 0 and -1 so the round trip covers bytes outside printable ASCII.
        byte[] data = {1, 2, 3, 0, -1};
        // Accented and non-Latin characters check that the text keeps its encoding through
        // compress and decompressAsString.
        String text = "Grüße, 日本語";

        assertArrayEquals(data, CompressionUtils.decompress(CompressionUtils.compress(data)));
        assertEquals(text, CompressionUtils.decompressAsString(CompressionUtils.compress(text)));
        // The cast picks the byte[] overload, because a bare null would match both compress
        // overloads and not compile.
        assertNull(CompressionUtils.compress((byte[]) null));
        assertNull(CompressionUtils.decompressAsString(null));
    }

    @Test
    void isDeflatedTellsZlibStreamsFromPlainBytes() throws Exception {
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib format with its header, so this is the positive
        // case for isDeflated.
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write("some text".getBytes(StandardCharsets.UTF_8));
        }

        assertTrue(CompressionUtils.isDeflated(new ByteArrayInputStream(deflated.toByteArray())));
        assertFalse(CompressionUtils.isDeflated(new ByteArrayInputStream("plain text".getBytes(StandardCharsets.UTF_8))));
        // A null stream is rejected with IllegalArgumentException rather than read.
        assertThrows(IllegalArgumentException.class, () -> CompressionUtils.isDeflated(null));
    }
}
