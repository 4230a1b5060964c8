package fun.quasaza.systems.emotions;

import org.junit.jupiter.api.Test;

import java.io.StringReader;

import static org.junit.jupiter.api.Assertions.*;

class PulseEmotionModelTest {
	@Test
	void everyCatalogEmoteLoadsAndPlays() throws Exception {
		assertEquals(13, PulseEmotionCatalog.entries().size());
		for (PulseEmotionCatalog.Entry entry : PulseEmotionCatalog.entries()) {
			PulseEmotionModel model = PulseEmotionModel.load(entry);
			assertTrue(model.durationFrames() > 0, entry.id());
			assertFalse(model.sampleFrame(5).isEmpty(), entry.id());
		}
	}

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
