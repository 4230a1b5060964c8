/*
 * Checks the compact config codec in both directions. A parsed JSON tree goes through encode and
 * decode and must come back equal. isCompact must accept the encoded bytes and reject plain JSON
 * text. decode must refuse, with an IOException, a copy with one flipped bit, a copy with a
 * changed header byte, and bytes that were never encoded.
 */
package fun.quasaza.systems.config;

import com.google.gson.JsonParser;
import com.google.gson.JsonElement;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class CompactConfigCodecTest {
    @Test
    void encodedConfigDecodesToTheSameTreeAndPlainJsonIsNotCompact() throws IOException {
        // The tree mixes nested objects, an array, booleans, integers, a fraction, strings and a
        // JSON null, so every value kind has to survive the round trip for the equality to hold.
        JsonElement config = JsonParser.parseString("{\"modules\":{\"zoom\":{\"enabled\":true,\"bind\":67,\"settings\":{\"Zoom\":2.5,\"Mode\":\"Smooth\"}}},\"hud\":[{\"id\":\"watermark\",\"x\":0,\"y\":0}],\"n\":null}");
        byte[] data = CompactConfigCodec.encode(config);
        assertTrue(CompactConfigCodec.isCompact(data));
        assertEquals(config, CompactConfigCodec.decode(data));
        // The same tree written as ordinary UTF-8 JSON text must not pass as compact.
        assertFalse(CompactConfigCodec.isCompact(config.toString().getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void corruptOrForeignFilesAreRefused() {
        byte[] data = CompactConfigCodec.encode(JsonParser.parseString("{\"a\":[1,2,3]}"));
        byte[] crc = data.clone();
        // XOR with 0x01 flips only the lowest bit of byte 5, yet decode must still reject the
        // whole file.
        crc[5] ^= 0x01;
        assertThrows(IOException.class, () -> CompactConfigCodec.decode(crc));
        byte[] version = data.clone();
        // Only byte 3 differs from the valid encoding here, so the refusal rests on that single
        // header byte.
        version[3] = 9;
        assertThrows(IOException.class, () -> CompactConfigCodec.decode(version));
        // Plain JSON text must be refused outright rather than read.
        assertThrows(IOException.class, () -> CompactConfigCodec.decode("{}".getBytes(StandardCharsets.UTF_8)));
    }
}
