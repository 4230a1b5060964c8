// Stand-in for Minecraft 1.21.4 class_1058 (Sprite): a named image on a texture atlas.
package net.minecraft;

public class class_1058 {
    private final class_2960 atlasId;
    private final class_2960 id;

    public class_1058(class_2960 atlasId, class_2960 id) {
        this.atlasId = atlasId;
        this.id = id;
    }

    @Override
    public String toString() { return atlasId + "/" + id; }
}
