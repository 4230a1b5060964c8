// Stand-in for Minecraft 1.21.4 class_1011 (NativeImage, intermediary name): only the members this project calls; pixels are kept as ARGB ints, decoding goes to javax.imageio.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final class_1012 format;
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(int width, int height, boolean useStb) { this(class_1012.field_4997, width, height, useStb); }

    /**
     * The format and useStb only get stored or dropped: every pixel is one ARGB int, where
     * NativeImage allocates native memory sized by the format's channel count.
     */
    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) throw new IOException("Could not load image: unsupported format");
        class_1011 result = new class_1011(image.getWidth(), image.getHeight(), false);
        image.getRGB(0, 0, result.width, result.height, result.pixels, 0, result.width);
        return result;
    }

    public static class_1011 method_49277(byte[] bytes) throws IOException { return method_4309(new ByteArrayInputStream(bytes)); }

    public int method_4307() { return width; }

    public int method_4323() { return height; }

    public int method_61940(int x, int y) { return pixels[index(x, y)]; }

    public void method_61941(int x, int y, int argb) { pixels[index(x, y)] = argb; }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
        return y * width + x;
    }

    /**
     * After close, pixel access throws NullPointerException here, whereas NativeImage throws
     * IllegalStateException for an image that is no longer allocated.
     */
    @Override
    public void close() { pixels = null; }

    public enum class_1012 {
        field_4997
    }
}
