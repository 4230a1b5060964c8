/*
 * Compiles a vertex and a fragment shader from the classpath, links them with attribute 0 bound to
 * "Position", and builds a VAO and VBO that hold four corners. Callers bind the program, set
 * uniforms by name through a cache of locations, call drawFullscreen and then unbind. The
 * constructor restores the caller's VAO binding, so creating a program leaves the existing vertex
 * state as it was.
 */
package fun.quasaza.utils.render;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

import static org.lwjgl.opengl.GL30.*;

/**
 * A plain GL program built from a classpath vertex and fragment shader, with its own fullscreen
 * quad. Attribute 0 is "Position" in clip space (-1..1). Must be used on the render thread.
 */
public final class RawShaderProgram {
    private final int program;
    private final int vao;
    private final int vbo;
    /**
     * Maps uniform names to their locations, including -1 for names the linked program does not
     * have.
     */
    private final Map<String, Integer> uniforms = new HashMap<>();

    /** Throws a RuntimeException when a file is missing or does not compile or link. */
    public RawShaderProgram(String vertexPath, String fragmentPath) {
        // Both files are read before anything is compiled, so a missing file throws before any GL
        // object exists.
        String vertexSource = read(vertexPath);
        String fragmentSource = read(fragmentPath);
        int vertex = ShaderManager.compileShader(GL_VERTEX_SHADER, vertexSource, vertexPath);
        int fragment;
        try {
            fragment = ShaderManager.compileShader(GL_FRAGMENT_SHADER, fragmentSource, fragmentPath);
        } catch (RuntimeException e) {
            glDeleteShader(vertex);
            throw e;
        }
        program = glCreateProgram();
        // Attribute bindings take effect at link time, so this call has to come before
        // glLinkProgram.
        GL20.glBindAttribLocation(program, 0, "Position");
        glAttachShader(program, vertex);
        glAttachShader(program, fragment);
        glLinkProgram(program);
        // The shader objects are detached and deleted before the status check, so they are freed
        // whether or not linking succeeded; a linked program keeps working without them.
        glDetachShader(program, vertex);
        glDetachShader(program, fragment);
        glDeleteShader(vertex);
        glDeleteShader(fragment);
        if (glGetProgrami(program, GL_LINK_STATUS) == 0) {
            // The log is read at up to 32768 characters before the program is deleted, because it
            // cannot be read after deletion.
            String log = glGetProgramInfoLog(program, 32768);
            glDeleteProgram(program);
            throw new RuntimeException("Link error (" + vertexPath + ", " + fragmentPath + "): " + log);
        }

        vao = glGenVertexArrays();
        vbo = glGenBuffers();
        int previousVao = GL30.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        glBindVertexArray(vao);
        glBindBuffer(GL_ARRAY_BUFFER, vbo);
        // Triangle strip over the whole viewport: bottom-left, bottom-right, top-left, top-right.
        glBufferData(GL_ARRAY_BUFFER, new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f}, GL_STATIC_DRAW);
        glEnableVertexAttribArray(0);
        // Each vertex has two floats, a stride of 8 bytes and an offset of 0. The VAO records the
        // buffer here, so unbinding GL_ARRAY_BUFFER afterwards does not detach it.
        glVertexAttribPointer(0, 2, GL_FLOAT, false, 8, 0);
        glBindVertexArray(previousVao);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    private static String read(String path) {
        // A path that starts with "/" is resolved from the classpath root; any other path is
        // resolved relative to this class's package.
        try (InputStream in = RawShaderProgram.class.getResourceAsStream(path)) {
            if (in == null) throw new RuntimeException("Shader not found: " + path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Error reading shader: " + path, e);
        }
    }

    public void bind() {
        glUseProgram(program);
    }

    public void unbind() {
        glUseProgram(0);
    }

    /** Draws the quad into the bound framebuffer; the caller's VAO is put back afterwards. */
    public void drawFullscreen() {
        int previousVao = GL30.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        glBindVertexArray(vao);
        // Four strip vertices make two triangles that cover the viewport from -1 to 1.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        glBindVertexArray(previousVao);
    }

    /** The location is looked up once per name; -1 (no such uniform) is cached and skipped. */
    private int location(String name) {
        return uniforms.computeIfAbsent(name, n -> glGetUniformLocation(program, n));
    }

    /** Samplers and 0/1 flags. */
    public void set(String name, int value) {
        // glUniform applies to the program currently in use, so bind must come before these
        // setters.
        int loc = location(name);
        if (loc >= 0) glUniform1i(loc, value);
    }

    public void set(String name, float value) {
        int loc = location(name);
        if (loc >= 0) glUniform1f(loc, value);
    }

    /** vec2; int arguments (e.g. a framebuffer size) widen to this overload. */
    public void set(String name, float x, float y) {
        int loc = location(name);
        if (loc >= 0) glUniform2f(loc, x, y);
    }

    /** vec4 of the colour's RGB / 255 and the given alpha. */
    public void setColor(String name, int rgb, float alpha) {
        int loc = location(name);
        // An rgb of 0xFF8000 gives (1.0, 0.502, 0.0) plus the given alpha; any bits above the low
        // 24 are ignored.
        if (loc >= 0) glUniform4f(loc, (rgb >> 16 & 0xFF) / 255.0f, (rgb >> 8 & 0xFF) / 255.0f, (rgb & 0xFF) / 255.0f, alpha);
    }
}
