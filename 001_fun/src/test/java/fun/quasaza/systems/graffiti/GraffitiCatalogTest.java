package fun.quasaza.systems.graffiti;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GraffitiCatalogTest {
    @Test
    void bundledEntriesLoadWithTheirTextures() {
        assertFalse(GraffitiCatalog.entries().isEmpty());
        for (GraffitiCatalog.Entry entry : GraffitiCatalog.entries()) {
            assertSame(entry, GraffitiCatalog.find(entry.id()));
            String texture = "/assets/" + entry.texture().method_12836() + "/" + entry.texture().method_12832();
            assertNotNull(GraffitiCatalog.class.getResource(texture), texture);
        }
    }
}
