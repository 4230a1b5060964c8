/*
 * Checks that PulseEmotionModel.parse reads a JSON wrapper holding bobj text, that sampleFrame
 * interpolates each bone's channels, and that bad input throws IllegalArgumentException.
 */
package fun.quasaza.systems.emotions;

import org.junit.jupiter.api.Test;

import java.io.StringReader;

import static org.junit.jupiter.api.Assertions.*;

class PulseEmotionModelTest {
    @Test
    void malformedModelsAreRejected() {
        // A bobj/2 format is refused.
        assertThrows(IllegalArgumentException.class, () -> PulseEmotionModel.parse(new StringReader(
                "{\"format\":\"bobj/2\",\"name\":\"x\",\"action\":\"x\",\"duration\":1,\"looping\":false,\"bobj\":\"an x\"}")));
        // A keyframe line with no ag channel line before it.
        assertThrows(IllegalArgumentException.class, () -> PulseEmotionModel.parse(new StringReader(
                "{\"format\":\"bobj/1\",\"name\":\"x\",\"action\":\"x\",\"duration\":1,\"looping\":false,\"bobj\":\"an x\\nkf 0 0 linear\"}")));
        // A negative duration.
        assertThrows(IllegalArgumentException.class, () -> PulseEmotionModel.parse(new StringReader(
                "{\"format\":\"bobj/1\",\"name\":\"x\",\"action\":\"x\",\"duration\":-1,\"looping\":false,\"bobj\":\"an x\"}")));
    }

    @Test
    void aRepeatedFrameIsAStepReachedByTheLeftKeyframesCurve() {
        PulseEmotionModel model = PulseEmotionModel.parse(new StringReader(
                "{\"format\":\"bobj/1\",\"name\":\"x\",\"action\":\"x\",\"duration\":20,\"looping\":false,\"bobj\":"
                        + "\"an x\\nao b\\nag location 0\\nkf 0 0 linear\\nkf 10 5 linear\\nkf 10 9 linear"
                        + "\\nag location 1\\nkf 0 0 constant\\nkf 10 5 linear\\nkf 10 9 linear\"}"));
        // Channel 0 runs linearly from 0 at frame 0 to 5 at frame 10, so frame 5 gives 2.5;
        // channel 1 starts with a constant keyframe, so y stays 0 there.
        BobjAnimation.Vec3 before = model.sampleFrame(5).get("b").location();
        assertEquals(2.5, before.x(), 1e-9);
        assertEquals(0.0, before.y(), 1e-9);
        // Two keyframes share frame 10, and sampling that frame gives the later one's 9 rather
        // than 5.
        assertEquals(9.0, model.sampleFrame(10).get("b").location().x(), 1e-9);
    }
}
