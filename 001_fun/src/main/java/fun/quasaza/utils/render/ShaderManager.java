/*
 * Loads GLSL vertex and fragment sources from classpath resources, compiles them and links a fixed
 * set of named GL programs. It then draws padded rectangles through those programs, each as two
 * triangles uploaded into one of two reusable VAO/VBO pairs. All state is static and shared:
 * program ids, per-name uniform-location caches, last uploaded screen sizes and the init/failed
 * flags. Callers check isAvailable or hasProgram first, which runs init lazily on the render
 * thread. They then call useProgram with the same name before setUniform, drawQuad or
 * drawTexturedQuad, because glUniform calls apply only to the current program. stopProgram
 * restores the previous program afterwards.
 */
package fun.quasaza.utils.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.lwjgl.opengl.GL30.*;

public class ShaderManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("cryem/Shaders");
    /**
     * Resource prefix; readShader tries it with and without the leading slash and through two
     * class loaders.
     */
    private static final String SHADER_PATH = "/assets/enough/shaders/core/";

    /**
     * Holds only programs that compiled and linked, so an absent name means a missing fragment
     * source or a failed link.
     */
    private static final Map<String, Integer> programs = new HashMap<>();
    /**
     * Keyed by shader name, not by program id, so linkProgram and cleanupInternal replace or clear
     * it whenever ids change. Locations of -1 are cached too.
     */
    private static final Map<String, Map<String, Integer>> uniformCache = new HashMap<>();
    /**
     * Last width/height sent to uScreenSize per shader, packed into one long, so the uniform is
     * re-sent only after a resize.
     */
    private static final java.util.Map<String, Long> screenSizeCache = new java.util.HashMap<>();
    /**
     * Program ids whose uTexture sampler has already been set to texture unit 0.
     */
    private static final java.util.Set<Integer> configuredTextureSamplers = new java.util.HashSet<>();
    /**
     * Together with failed, decides whether init does anything: once failed is set, no retry
     * happens until cleanupInternal resets both flags.
     */
    private static boolean initialized = false;
    private static boolean failed = false;

    /**
     * Zero means the object was not created; cleanupInternal relies on this to skip deletion.
     */
    private static int quadVAO = 0;
    private static int texVAO = 0;
    private static int texVBO = 0;
    private static int quadVBO = 0;
    /**
     * Program that was current before useProgram, restored by stopProgram.
     */
    private static int previousProgram = 0;

    /**
     * Six vertices of two floats each, matching the 48 bytes allocated in initQuad; the buffer is
     * reused by every drawQuad call.
     */
    private static final FloatBuffer QUAD_UPLOAD = BufferUtils.createFloatBuffer(12);
    // Position + UV + LocalPos for 2 textured triangles = 6 vertices * 6 floats = 36
    private static final FloatBuffer TEX_QUAD_UPLOAD = BufferUtils.createFloatBuffer(36);
    /**
     * Set only when useProgram actually switched programs, so stopProgram is a no-op otherwise.
     */
    private static boolean programActive = false;

    /**
     * Each constant is a key in programs and the base name of its fragment shader file.
     */
    public static final String ROUNDED_RECT = "rounded_rect";
    public static final String ROUNDED_RECT_OUTLINE = "rounded_rect_outline";
    public static final String ROUNDED_RECT_PROGRESS = "rounded_rect_progress";
    public static final String ROUNDED_RECT_GRADIENT = "rounded_rect_gradient";
    public static final String CIRCLE = "circle";
    public static final String SHADOW = "shadow";
    public static final String COLOR_PICKER = "color_picker";
    public static final String ROUNDED_CHECKERBOARD = "rounded_checkerboard";
    public static final String ROUNDED_TEXTURE = "rounded_texture";
    public static final String MENU_PREVIEW = "menu_preview";

    /**
     * The first vertex shader is shared by eight programs and the second by two. A compile error
     * throws and fails the whole init, while a missing fragment file or a link error only drops
     * that one program.
     */
    public static void init() {
        if (initialized || failed) return;

        try {
            RenderSystem.assertOnRenderThread();

            String vertSrc = readShader("rounded_rect.vsh");
            int vertShader = compileShader(GL_VERTEX_SHADER, vertSrc, "rounded_rect.vsh");

            linkProgram(ROUNDED_RECT, vertShader, "rounded_rect.fsh");
            linkProgram(ROUNDED_RECT_OUTLINE, vertShader, "rounded_rect_outline.fsh");
            linkProgram(ROUNDED_RECT_PROGRESS, vertShader, "rounded_rect_progress.fsh");
            linkProgram(ROUNDED_RECT_GRADIENT, vertShader, "rounded_rect_gradient.fsh");
            linkProgram(CIRCLE, vertShader, "circle.fsh");
            linkProgram(SHADOW, vertShader, "shadow.fsh");
            linkProgram(COLOR_PICKER, vertShader, "color_picker.fsh");
            linkProgram(ROUNDED_CHECKERBOARD, vertShader, "rounded_checkerboard.fsh");

            // The programs linked above no longer need the shader object, so it is deleted before
            // the next vertex shader is compiled.
            glDeleteShader(vertShader);

            String texVertSrc = readShader("rounded_texture.vsh");
            int texVertShader = compileShader(GL_VERTEX_SHADER, texVertSrc, "rounded_texture.vsh");
            linkProgram(ROUNDED_TEXTURE, texVertShader, "rounded_texture.fsh");
            linkProgram(MENU_PREVIEW, texVertShader, "menu_preview.fsh");
            glDeleteShader(texVertShader);

            // The quad buffers are created only after every compile succeeded, so a failure never
            // leaves them half-built.
            initQuad();
            initTexQuad();
            initialized = true;

        } catch (Exception e) {
            LOGGER.error("Shader init failed", e);
            // failed is set after cleanup because cleanupInternal resets failed to false when it
            // runs synchronously on the render thread.
            cleanup();
            failed = true;
        }
    }

    /**
     * Needs the named program to be current and its texture bound to unit 0. It keeps the four
     * transformed corners separately, so a rotated matrix yields a rotated quad, and it sends UVs
     * and local coordinates alongside the positions.
     */
    public static void drawTexturedQuad(String shaderName, class_332 ctx,
                                          float x, float y, float w, float h, float pad,
                                          float u, float v, float uW, float vH,
                                          float tW, float tH) {
        Integer program = programs.get(shaderName);
        if (program == null) return;

        try {
            class_310 mc = class_310.method_1551();
            int fbW = mc.method_22683().method_4489();
            int fbH = mc.method_22683().method_4506();
            float scale = (float) mc.method_22683().method_4495();

            // Without a context the coordinates pass through unchanged.
            Matrix4f mat = ctx != null ? ctx.method_51448().method_23760().method_23761() : new Matrix4f().identity();

            float minX = x - pad;
            float minY = y - pad;
            float maxX = x + w + pad;
            float maxY = y + h + pad;

            // Padding in screen units is converted to texels by the uW/w ratio. Example: w=100,
            // uW=50, pad=4 gives 2 texels; with u=10 and tW=200, the start is (10-2)/200=0.04 and
            // the end is (10+50+2)/200=0.31. A zero w or h produces non-finite UVs.
            float uvStartX = (u - pad * (uW / w)) / tW;
            float uvStartY = (v - pad * (vH / h)) / tH;
            float uvEndX   = (u + uW + pad * (uW / w)) / tW;
            float uvEndY   = (v + vH + pad * (vH / h)) / tH;

            // Only the 2D affine terms of the matrix are used; z is ignored.
            float p1x = mat.m00() * minX + mat.m10() * minY + mat.m30();
            float p1y = mat.m01() * minX + mat.m11() * minY + mat.m31();
            float p2x = mat.m00() * minX + mat.m10() * maxY + mat.m30();
            float p2y = mat.m01() * minX + mat.m11() * maxY + mat.m31();
            float p3x = mat.m00() * maxX + mat.m10() * maxY + mat.m30();
            float p3y = mat.m01() * maxX + mat.m11() * maxY + mat.m31();
            float p4x = mat.m00() * maxX + mat.m10() * minY + mat.m30();
            float p4y = mat.m01() * maxX + mat.m11() * minY + mat.m31();

            // Scaled coordinates are mapped to NDC with y flipped. Example: p1x=480, scale=2,
            // fbW=1920 gives 960/1920*2-1=0.0, and p1y=0 gives 1.0, the top edge.
            float ndcP1X = (p1x * scale / fbW) * 2 - 1;
            float ndcP1Y = 1 - (p1y * scale / fbH) * 2;
            float ndcP2X = (p2x * scale / fbW) * 2 - 1;
            float ndcP2Y = 1 - (p2y * scale / fbH) * 2;
            float ndcP3X = (p3x * scale / fbW) * 2 - 1;
            float ndcP3Y = 1 - (p3y * scale / fbH) * 2;
            float ndcP4X = (p4x * scale / fbW) * 2 - 1;
            float ndcP4Y = 1 - (p4y * scale / fbH) * 2;

            int locTexture = getUniformLocation(program, shaderName, "uTexture");
            // Bind sampler slot once per program; avoids per-frame uniform calls.
            if (locTexture >= 0 && configuredTextureSamplers.add(program)) {
                glUniform1i(locTexture, 0);
            }

            // The caller's VAO binding is saved so the draw leaves it unchanged.
            int prevVAO = GL30.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
            GL30.glBindVertexArray(texVAO);
            glBindBuffer(GL_ARRAY_BUFFER, texVBO);

            // clear rewinds the buffer and flip later limits it to the 36 floats written, so
            // glBufferSubData uploads exactly 144 bytes.
            TEX_QUAD_UPLOAD.clear();
            // Pack Position (2 floats), UV (2 floats) and LocalPos (2 floats, in units from -pad to size + pad).
            // Triangle 1
            TEX_QUAD_UPLOAD.put(ndcP1X).put(ndcP1Y).put(uvStartX).put(uvStartY).put(-pad).put(-pad);
            // The corners run P1 (min,min), P2 (min,max), P3 (max,max); the second triangle is P1,
            // P3, P4, and LocalPos follows the same corners.
            TEX_QUAD_UPLOAD.put(ndcP2X).put(ndcP2Y).put(uvStartX).put(uvEndY).put(-pad).put(h + pad);
            TEX_QUAD_UPLOAD.put(ndcP3X).put(ndcP3Y).put(uvEndX).put(uvEndY).put(w + pad).put(h + pad);
            // Triangle 2
            TEX_QUAD_UPLOAD.put(ndcP1X).put(ndcP1Y).put(uvStartX).put(uvStartY).put(-pad).put(-pad);
            TEX_QUAD_UPLOAD.put(ndcP3X).put(ndcP3Y).put(uvEndX).put(uvEndY).put(w + pad).put(h + pad);
            TEX_QUAD_UPLOAD.put(ndcP4X).put(ndcP4Y).put(uvEndX).put(uvStartY).put(w + pad).put(-pad);
            TEX_QUAD_UPLOAD.flip();

            glBufferSubData(GL_ARRAY_BUFFER, 0, TEX_QUAD_UPLOAD);
            glDrawArrays(GL_TRIANGLES, 0, 6);

            // The buffer is unbound before the VAO is restored, so the caller's VAO keeps its own
            // state.
            glBindBuffer(GL_ARRAY_BUFFER, 0);
            GL30.glBindVertexArray(prevVAO);

        } catch (Exception e) {
            LOGGER.error("drawTexturedQuad failed", e);
        }
    }

    /**
     * Uses 144 bytes (36 floats), a stride of 24 bytes (6 floats) and offsets 0, 8 and 16.
     * Locations 0 to 2 must match the glBindAttribLocation calls in linkProgram.
     */
    private static void initTexQuad() {
        texVAO = glGenVertexArrays();
        texVBO = glGenBuffers();

        int prevVAO = GL30.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        glBindVertexArray(texVAO);
        glBindBuffer(GL_ARRAY_BUFFER, texVBO);

        // 6 vertices * 6 floats per vertex
        glBufferData(GL_ARRAY_BUFFER, 144, GL_DYNAMIC_DRAW);

        // 0: Position (location 0)
        glEnableVertexAttribArray(0);
        glVertexAttribPointer(0, 2, GL_FLOAT, false, 24, 0);

        // 1: UV (location 1)
        glEnableVertexAttribArray(1);
        glVertexAttribPointer(1, 2, GL_FLOAT, false, 24, 8);

        // 2: LocalPos (location 2)
        glEnableVertexAttribArray(2);
        glVertexAttribPointer(2, 2, GL_FLOAT, false, 24, 16);

        // GL_ARRAY_BUFFER is not VAO state, so the attribute pointers keep referring to texVBO
        // after it is unbound.
        glBindVertexArray(prevVAO);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    /**
     * The vertex shader is owned and deleted by init. Only the fragment shader created here is
     * deleted on both the success and the link-failure paths.
     */
    private static void linkProgram(String name, int vertShader, String fragFile) {
        String fragSrc = readShader(fragFile);
        if (fragSrc == null) {
            LOGGER.warn("Fragment shader not found: {}", fragFile);
            return;
        }

        int fragShader = compileShader(GL_FRAGMENT_SHADER, fragSrc, fragFile);

        int program = glCreateProgram();
        
        // Fix attribute locations before linking so they match the VAO layout
        GL20.glBindAttribLocation(program, 0, "Position");
        // Attribute bindings take effect only at link time, so they must precede glLinkProgram;
        // only the two textured programs declare UV and LocalPos.
        if (ROUNDED_TEXTURE.equals(name) || MENU_PREVIEW.equals(name)) {
            GL20.glBindAttribLocation(program, 1, "UV");
            GL20.glBindAttribLocation(program, 2, "LocalPos");
        }

        glAttachShader(program, vertShader);
        glAttachShader(program, fragShader);
        glLinkProgram(program);

        if (glGetProgrami(program, GL_LINK_STATUS) == 0) {
            // The info log is read with a maximum length of 32768 characters.
            String log = glGetProgramInfoLog(program, 32768);
            LOGGER.error("Link error ({}): {}", name, log);
            glDeleteProgram(program);
            glDeleteShader(fragShader);
            return;
        }

        // Detaching lets the shader objects be freed once deleted, instead of staying alive while
        // attached.
        glDetachShader(program, vertShader);
        glDetachShader(program, fragShader);
        glDeleteShader(fragShader);

        programs.put(name, program);
        // A fresh location map replaces any map left over from an earlier init under the same
        // name.
        uniformCache.put(name, new HashMap<>());
        LOGGER.debug("Shader '{}' linked (id={})", name, program);
    }

    /**
     * Returns the shader id, or deletes the failed object and throws with the GL info log; init
     * turns that exception into failed.
     */
    static int compileShader(int type, String source, String name) {
        int id = glCreateShader(type);
        glShaderSource(id, source);
        glCompileShader(id);

        if (glGetShaderi(id, GL_COMPILE_STATUS) == 0) {
            String log = glGetShaderInfoLog(id, 32768);
            glDeleteShader(id);
            throw new RuntimeException("Compile error (" + name + "): " + log);
        }
        return id;
    }

    /**
     * Uses 48 bytes, which is six vertices of two floats at a stride of 8 bytes.
     */
    private static void initQuad() {
        quadVAO = glGenVertexArrays();
        quadVBO = glGenBuffers();

        int prevVAO = GL30.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        glBindVertexArray(quadVAO);
        glBindBuffer(GL_ARRAY_BUFFER, quadVBO);

        glBufferData(GL_ARRAY_BUFFER, 48, GL_DYNAMIC_DRAW);

        // Position only: 2 floats per vertex
        glEnableVertexAttribArray(0);
        glVertexAttribPointer(0, 2, GL_FLOAT, false, 8, 0);

        glBindVertexArray(prevVAO);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    /**
     * Unknown names change nothing. Calls do not nest: a second call before stopProgram records
     * the program set by the first call as the one to restore.
     */
    public static void useProgram(String name) {
        Integer program = programs.get(name);
        if (program == null) return;
        RenderSystem.assertOnRenderThread();
        previousProgram = GL20.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        glUseProgram(program);
        programActive = true;
    }

    public static void stopProgram() {
        if (!programActive) return;
        glUseProgram(previousProgram);
        previousProgram = 0;
        programActive = false;
    }

    /**
     * Needs the named program to be current. The transformed corners are reduced to an
     * axis-aligned bounding box, so a rotated matrix yields the enclosing upright rectangle. No
     * UVs are sent.
     */
    public static void drawQuad(String shaderName, class_332 ctx, float x, float y, float w, float h, float pad) {
        Integer program = programs.get(shaderName);
        if (program == null) return;

        try {
            class_310 mc = class_310.method_1551();
            int fbW = mc.method_22683().method_4489();
            int fbH = mc.method_22683().method_4506();
            float scale = (float) mc.method_22683().method_4495();

            Matrix4f mat = ctx != null ? ctx.method_51448().method_23760().method_23761() : new Matrix4f().identity();

            float x0 = x - pad;
            float y0 = y - pad;
            float x1 = x + w + pad;
            float y1 = y + h + pad;

            float p1x = mat.m00() * x0 + mat.m10() * y0 + mat.m30();
            float p1y = mat.m01() * x0 + mat.m11() * y0 + mat.m31();
            float p2x = mat.m00() * x1 + mat.m10() * y0 + mat.m30();
            float p2y = mat.m01() * x1 + mat.m11() * y0 + mat.m31();
            float p3x = mat.m00() * x1 + mat.m10() * y1 + mat.m30();
            float p3y = mat.m01() * x1 + mat.m11() * y1 + mat.m31();
            float p4x = mat.m00() * x0 + mat.m10() * y1 + mat.m30();
            float p4y = mat.m01() * x0 + mat.m11() * y1 + mat.m31();

            // Example: identity matrix, x=10, w=20, pad=2 gives x0=8 and x1=32; with scale=2 and
            // fbW=800, 16/800*2-1=-0.96 and 64/800*2-1=-0.84.
            float minX = Math.min(Math.min(p1x, p2x), Math.min(p3x, p4x));
            float minY = Math.min(Math.min(p1y, p2y), Math.min(p3y, p4y));
            float maxX = Math.max(Math.max(p1x, p2x), Math.max(p3x, p4x));
            float maxY = Math.max(Math.max(p1y, p2y), Math.max(p3y, p4y));

            float px1 = minX * scale;
            float py1 = minY * scale;
            float px2 = maxX * scale;
            float py2 = maxY * scale;

            float ndcX1 = (px1 / fbW) * 2.0f - 1.0f;
            float ndcY1 = 1.0f - (py1 / fbH) * 2.0f;
            float ndcX2 = (px2 / fbW) * 2.0f - 1.0f;
            float ndcY2 = 1.0f - (py2 / fbH) * 2.0f;

            int loc = getUniformLocation(program, shaderName, "uScreenSize");
            // Width goes in the high 32 bits and height in the low ones. The mask stops a sign
            // extension of fbH, and the Long.MIN_VALUE default cannot match a non-negative width,
            // so the first call always uploads.
            long packedScreenSize = (((long) fbW) << 32) | (fbH & 0xffffffffL);
            if (loc >= 0 && screenSizeCache.getOrDefault(shaderName, Long.MIN_VALUE) != packedScreenSize) {
                glUniform2f(loc, (float) fbW, (float) fbH);
                screenSizeCache.put(shaderName, packedScreenSize);
            }

            // Save current VAO so it can be restored after drawing
            int prevVAO = GL30.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
            GL30.glBindVertexArray(quadVAO);
            glBindBuffer(GL_ARRAY_BUFFER, quadVBO);
            QUAD_UPLOAD.clear();
            // The triangles are (X1,Y1),(X1,Y2),(X2,Y2) and (X1,Y1),(X2,Y2),(X2,Y1), covering the
            // box.
            QUAD_UPLOAD.put(ndcX1).put(ndcY1)
                       .put(ndcX1).put(ndcY2)
                       .put(ndcX2).put(ndcY2)
                       .put(ndcX1).put(ndcY1)
                       .put(ndcX2).put(ndcY2)
                       .put(ndcX2).put(ndcY1)
                       .flip();
            glBufferSubData(GL_ARRAY_BUFFER, 0, QUAD_UPLOAD);

            glDrawArrays(GL_TRIANGLES, 0, 6);

            // Unbind VBO and restore the previous VAO
            glBindBuffer(GL_ARRAY_BUFFER, 0);
            GL30.glBindVertexArray(prevVAO);

        } catch (Exception e) {
            // The catch binds VAO 0 rather than prevVAO, since the exception may come before
            // prevVAO was read.
            LOGGER.error("drawQuad failed for '{}': {}", shaderName, e.getMessage());
            // Try to recover gracefully
            try {
                glBindBuffer(GL_ARRAY_BUFFER, 0);
                GL30.glBindVertexArray(0);
            } catch (Exception ignored) {}
        }
    }

    /**
     * getOrDefault yields 0 for unknown names, an id glCreateProgram does not return for a created
     * program. The value goes to the current program.
     */
    public static void setUniform1f(String shaderName, String uniformName, float value) {
        int program = programs.getOrDefault(shaderName, 0);
        if (program == 0) return;
        int loc = getUniformLocation(program, shaderName, uniformName);
        if (loc >= 0) glUniform1f(loc, value);
    }

    public static void setUniform2f(String shaderName, String uniformName, float x, float y) {
        int program = programs.getOrDefault(shaderName, 0);
        if (program == 0) return;
        int loc = getUniformLocation(program, shaderName, uniformName);
        if (loc >= 0) glUniform2f(loc, x, y);
    }

    public static void setUniform4f(String shaderName, String uniformName, float x, float y, float z, float w) {
        int program = programs.getOrDefault(shaderName, 0);
        if (program == 0) return;
        int loc = getUniformLocation(program, shaderName, uniformName);
        if (loc >= 0) glUniform4f(loc, x, y, z, w);
    }

    /**
     * computeIfAbsent stores the first lookup, including -1 for uniforms the program lacks, so
     * each name queries GL once.
     */
    private static int getUniformLocation(int program, String shaderName, String uniformName) {
        Map<String, Integer> cache = uniformCache.computeIfAbsent(shaderName, k -> new HashMap<>());
        return cache.computeIfAbsent(uniformName, name -> glGetUniformLocation(program, name));
    }

    /**
     * Off the render thread it only queues init and reports false; after a failure it returns
     * false without retrying.
     */
    public static boolean isAvailable() {
        if (!initialized && !failed) {
            if (!RenderSystem.isOnRenderThread()) {
                RenderSystem.recordRenderCall(ShaderManager::init);
                return false;
            }
            init();
        }
        return initialized;
    }

    public static boolean hasProgram(String name) {
        return isAvailable() && programs.containsKey(name);
    }

    /**
     * Off the render thread the deletion is queued, so the flags and maps stay unchanged until the
     * queued call runs.
     */
    public static void cleanup() {
        if (!RenderSystem.isOnRenderThread()) {
            RenderSystem.recordRenderCall(ShaderManager::cleanupInternal);
        } else {
            cleanupInternal();
        }
    }

    /**
     * Both flags are reset, so the next isAvailable call runs init again.
     */
    private static void cleanupInternal() {
        if (programActive) stopProgram();
        for (int program : programs.values()) glDeleteProgram(program);
        programs.clear();
        uniformCache.clear();
        screenSizeCache.clear();
        configuredTextureSamplers.clear();
        if (quadVAO != 0) { 
            GL30.glDeleteVertexArrays(quadVAO); 
            quadVAO = 0; 
        }
        if (quadVBO != 0) { 
            glDeleteBuffers(quadVBO); 
            quadVBO = 0; 
        }
        if (texVAO != 0) { 
            GL30.glDeleteVertexArrays(texVAO); 
            texVAO = 0; 
        }
        if (texVBO != 0) { 
            glDeleteBuffers(texVBO); 
            texVBO = 0; 
        }
        initialized = false;
        failed = false;
    }

    /**
     * Calls cleanupInternal directly without a thread check, so it must run on the render thread,
     * where init's assertion also applies.
     */
    public static void reload() {
        cleanupInternal();
        init();
    }

    /**
     * Returns 0 for unknown or unlinked names.
     */
    public static int getProgram(String name) {
        return programs.getOrDefault(name, 0);
    }

    /**
     * Lookups run in order: the absolute path from this class, the path without the slash resolved
     * relative to this class's package, then the context class loader. It returns null when none
     * finds the file or reading throws, which linkProgram treats as a missing shader.
     */
    private static String readShader(String fileName) {
        String path = SHADER_PATH + fileName;
        try {
            java.io.InputStream is = ShaderManager.class.getResourceAsStream(path);
            if (is == null) {
                String altPath = path.startsWith("/") ? path.substring(1) : "/" + path;
                is = ShaderManager.class.getResourceAsStream(altPath);
            }
            if (is == null) {
                is = Thread.currentThread().getContextClassLoader().getResourceAsStream(
                    path.startsWith("/") ? path.substring(1) : path);
            }
            if (is == null) {
                LOGGER.warn("Shader not found: {}", path);
                return null;
            }
            byte[] bytes = is.readAllBytes();
            is.close();
            return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.error("Error reading shader: {}", path, e);
            return null;
        }
    }
}
