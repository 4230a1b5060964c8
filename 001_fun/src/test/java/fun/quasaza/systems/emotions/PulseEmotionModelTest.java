/*
 * Sends three small JSON models, each with one bad part, to PulseEmotionModel.parse and expects
 * IllegalArgumentException every time. The cases are a bobj/2 format, a kf line inside the bobj
 * text, and a duration of -1, so a malformed model is rejected rather than half read.
 */
package fun.quasaza.systems.emotions;

import org.junit.jupiter.api.Test;

import java.io.StringReader;

import static org.junit.jupiter.api.Assertions.*;

class PulseEmotionModelTest {
    @Test
    void malformedModelsAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> PulseEmotionModel.parse(new StringReader(
                "{\"format\":\"bobj/2\",\"name\":\"x\",\"action\":\"x\",\"duration\":1,\"looping\":false,\"bobj\":\"an x\"}")));
        assertThrows(IllegalArgumentException.class, () -> PulseEmotionModel.parse(new StringReader(
                "{\"format\":\"bobj/1\",\"name\":\"x\",\"action\":\"x\",\"duration\":1,\"looping\":false,\"bobj\":\"an x\\nkf 0 0 linear\"}")));
        assertThrows(IllegalArgumentException.class, () -> PulseEmotionModel.parse(new StringReader(
                "{\"format\":\"bobj/1\",\"name\":\"x\",\"action\":\"x\",\"duration\":-1,\"looping\":false,\"bobj\":\"an x\"}")));
    }
}
