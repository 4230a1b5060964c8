// Stand-in for Minecraft 1.21.4 class_1043 (NativeImageBackedTexture, intermediary name): only the members this project calls.
package net.minecraft;

public class class_1043 extends class_1044 {
    private class_1011 image;

    /**
     * Only keeps the image, while Minecraft's constructor also uploads it to a GL texture.
     */
    public class_1043(class_1011 image) { this.image = image; }

    @Override
    public void close() {
        if (image != null) {
            image.close();
            image = null;
        }
        super.close();
    }
}
