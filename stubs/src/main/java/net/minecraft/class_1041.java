// Stand-in for Minecraft 1.21.4 class_1041 (Window): a real GLFW window with an OpenGL context, its sizes and GUI scale.
package net.minecraft;

import java.util.Optional;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.opengl.GL;

public class class_1041 {
    private final long handle;
    private int framebufferWidth;
    private int framebufferHeight;
    private int windowedWidth;
    private int windowedHeight;
    private double scaleFactor = 1.0;
    private boolean fullscreen;
    private boolean minimized;
    private Optional<?> videoMode = Optional.empty();

    public class_1041(int width, int height, String title) {
        GLFW.glfwDefaultWindowHints();
        handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW window could not be created");
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        windowedWidth = width;
        windowedHeight = height;
        int[] w = new int[1], h = new int[1];
        GLFW.glfwGetFramebufferSize(handle, w, h);
        framebufferWidth = w[0];
        framebufferHeight = h[0];
        // A new framebuffer size (a resize, fullscreen) goes to the client, as Minecraft's window tells its event handler.
        GLFW.glfwSetFramebufferSizeCallback(handle, (win, fw, fh) -> {
            if (fw == 0 || fh == 0 || fw == framebufferWidth && fh == framebufferHeight) return;
            framebufferWidth = fw;
            framebufferHeight = fh;
            if (class_310.method_1551() != null) class_310.method_1551().method_15993();
        });
        GLFW.glfwSetWindowIconifyCallback(handle, (win, iconified) -> minimized = iconified);
    }

    public long method_4490() { return handle; }

    public int method_4489() { return framebufferWidth; }

    public int method_4506() { return framebufferHeight; }

    public double method_4495() { return scaleFactor; }

    public void method_15997(double scaleFactor) { this.scaleFactor = scaleFactor; }

    public int method_4486() { return (int) Math.ceil(framebufferWidth / scaleFactor); }

    public int method_4502() { return (int) Math.ceil(framebufferHeight / scaleFactor); }

    // Largest scale up to guiScale (0 = no limit) that keeps at least 320x240 scaled pixels.
    public int method_4476(int guiScale) {
        // Minecraft's version also takes a force-unicode flag that turns an odd result into the
        // next even one; this version has no such step.
        int scale = 1;
        while (scale != guiScale && scale < framebufferWidth && scale < framebufferHeight
                && framebufferWidth / (scale + 1) >= 320 && framebufferHeight / (scale + 1) >= 240) {
            scale++;
        }
        return scale;
    }

    public boolean method_4498() { return fullscreen; }

    public boolean method_65966() { return minimized; }

    public void method_4505(Optional<?> videoMode) { this.videoMode = videoMode; }

    public void method_4500() {
        fullscreen = !fullscreen;
        if (fullscreen) {
            long monitor = GLFW.glfwGetPrimaryMonitor();
            GLFWVidMode mode = monitor == 0L ? null : GLFW.glfwGetVideoMode(monitor);
            if (mode == null) { fullscreen = false; return; }
            // Always the primary monitor in its current mode: the mode passed to method_4505 is
            // stored but not read, where Minecraft uses the window's monitor and the chosen mode.
            GLFW.glfwSetWindowMonitor(handle, monitor, 0, 0, mode.width(), mode.height(), mode.refreshRate());
        } else {
            GLFW.glfwSetWindowMonitor(handle, 0L, 0, 0, windowedWidth, windowedHeight, GLFW.GLFW_DONT_CARE);
        }
    }

    public void method_24286(String title) { GLFW.glfwSetWindowTitle(handle, title); }
}
