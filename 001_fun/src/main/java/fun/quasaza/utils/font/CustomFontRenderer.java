/*
 * Renders text from distance-field font atlases, both on 2D screens and on flat or curved quads
 * placed in the world, and falls back to the client's built-in text drawing on screens when the
 * atlases are unavailable. init() parses one JSON description per FontWeight into an MsdfAtlas,
 * which holds glyph metrics, UVs and kerning in compact lookup tables, and stores the results in
 * the shared static ATLASES map alongside the initialized and failedInit flags. Each draw binds
 * the shader, uploads colour and atlas uniforms, walks the string code point by code point
 * applying kerning and advances, and emits one textured quad per glyph that has both bounds.
 * getTextWidth repeats the same pen walk without drawing, so centring, right-alignment and
 * trimToWidth agree with what is drawn. Screen drawing never triggers init(), while world drawing
 * loads lazily, and cleanup() resets everything so loading can be retried.
 */
package fun.quasaza.utils.font;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.mixins.accessors.ShaderProgramAccessor;
import fun.quasaza.systems.modules.modules.utils.NameProtect;
import fun.quasaza.utils.system.ClientLanguage;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_10149;
import net.minecraft.class_10156;
import net.minecraft.class_1044;
import net.minecraft.class_243;
import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5944;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL13;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomFontRenderer {

    /**
     * Each constant carries the atlas file stem used by loadAtlas. The last five constants are the
     * ones isIconAtlas reports to the shader through uIconAtlas.
     */
    public enum FontWeight {
        REGULAR("regular"),
        MEDIUM("medium"),
        SEMIBOLD("semibold"),
        BOLD("bold"),
        EXTRABOLD("extrabold"),
        SOLAR_ICONS("solar_icons"),
        HUD_ICONS("hud_icons"),
        LOGO("logo"),
        MENU("menu"),
        CLICK_GUI("click_gui");

        /**
         * File stem shared by the JSON lookup and the texture id. loadAtlas appends .json to it,
         * and the texture id appends .png.
         */
        final String atlasName;

        FontWeight(String atlasName) {
            this.atlasName = atlasName;
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("cryem/Font");

    /**
     * Metrics for one code point as read from the atlas JSON. advance and the plane bounds are in
     * units that every caller multiplies by the font size, measured from the pen position and the
     * baseline. u0 to v1 are already normalized texture coordinates, with v flipped in loadAtlas.
     * A glyph lacking either bounds flag still advances the pen but never emits a quad.
     */
    private static final class Glyph {
        final int unicode;
        final float advance;
        final boolean hasPlaneBounds;
        final float left;
        final float bottom;
        final float right;
        final float top;
        final boolean hasAtlasBounds;
        final float u0;
        final float v0;
        final float u1;
        final float v1;

        private Glyph(
            int unicode,
            float advance,
            boolean hasPlaneBounds,
            float left,
            float bottom,
            float right,
            float top,
            boolean hasAtlasBounds,
            float u0,
            float v0,
            float u1,
            float v1
        ) {
            this.unicode = unicode;
            this.advance = advance;
            this.hasPlaneBounds = hasPlaneBounds;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
            this.top = top;
            this.hasAtlasBounds = hasAtlasBounds;
            this.u0 = u0;
            this.v0 = v0;
            this.u1 = u1;
            this.v1 = v1;
        }
    }

    /**
     * Immutable per-weight atlas. It holds the texture id, the distanceRange and mtsdf values
     * forwarded to the shader as uPxRange and uMtsdf, the vertical metrics that callers scale by
     * size for baseline and line spacing, and the glyph and kerning tables built once from the
     * parsed maps.
     */
    private static final class MsdfAtlas {
        final class_2960 textureId;
        final float distanceRange;
        final boolean mtsdf;
        final float ascender;
        final float lineHeight;
        private final GlyphTable glyphs;
        private final KerningTable kerning;

        private MsdfAtlas(
            class_2960 textureId,
            float distanceRange,
            boolean mtsdf,
            float ascender,
            float lineHeight,
            Map<Integer, Glyph> glyphs,
            Map<Long, Float> kerningPairs
        ) {
            this.textureId = textureId;
            this.distanceRange = distanceRange;
            this.mtsdf = mtsdf;
            this.ascender = ascender;
            this.lineHeight = lineHeight;
            this.glyphs = new GlyphTable(glyphs);
            this.kerning = new KerningTable(kerningPairs);
        }

        /**
         * Exact lookup with no substitution. Single-glyph centring and missingGlyphAdvance use it
         * because there a missing glyph must read as missing.
         */
        Glyph glyph(int codePoint) {
            return this.glyphs.get(codePoint);
        }

        /**
         * A missing non-whitespace code point is drawn as the '?' glyph when the atlas has one.
         * Missing whitespace returns null, so callers advance by missingGlyphAdvance instead of
         * drawing a placeholder. Null is also returned when '?' itself is absent.
         */
        Glyph glyphOrFallback(int codePoint) {
            Glyph glyph = this.glyphs.get(codePoint);
            if (glyph == null && !Character.isWhitespace(codePoint)) {
                glyph = this.glyphs.get('?');
            }
            return glyph;
        }

        /**
         * Returns 0 for pairs with no entry, because KerningTable.get yields 0 on a miss.
         */
        float kerning(int previousCodePoint, int codePoint) {
            return this.kerning.get(packPair(previousCodePoint, codePoint));
        }
    }

    // Two-level lookup table covering the whole Unicode range in pages of 256 code points.
    private static final class GlyphTable {
        private static final int PAGE_BITS = 8;
        private static final int PAGE_MASK = (1 << PAGE_BITS) - 1;
        /**
         * 0x110000 >> 8 gives 4352 pages. For example, code point 0x1F600 sits on page 0x1F6 at
         * slot 0, and 65 sits on page 0 at slot 65.
         */
        private static final int PAGE_COUNT = 0x110000 >> PAGE_BITS;

        /**
         * Only pages that receive at least one glyph get an array. All other pages stay null, and
         * get() treats null as a miss.
         */
        private final Glyph[][] pages = new Glyph[PAGE_COUNT][];

        GlyphTable(Map<Integer, Glyph> glyphs) {
            for (Map.Entry<Integer, Glyph> entry : glyphs.entrySet()) {
                int codePoint = entry.getKey();
                // Out-of-range keys are dropped silently. Duplicate keys cannot arrive, because
                // the source is a Map.
                if (codePoint < 0 || codePoint > Character.MAX_CODE_POINT) continue;

                Glyph[] page = this.pages[codePoint >>> PAGE_BITS];
                if (page == null) {
                    page = new Glyph[1 << PAGE_BITS];
                    this.pages[codePoint >>> PAGE_BITS] = page;
                }
                page[codePoint & PAGE_MASK] = entry.getValue();
            }
        }

        Glyph get(int codePoint) {
            // The range check keeps negative values, such as the -1 sentinel, and values past the
            // Unicode maximum from indexing outside pages.
            if (codePoint < 0 || codePoint > Character.MAX_CODE_POINT) return null;
            Glyph[] page = this.pages[codePoint >>> PAGE_BITS];
            return page == null ? null : page[codePoint & PAGE_MASK];
        }
    }

    // Open-addressing hash table with linear probing; EMPTY marks free slots.
    private static final class KerningTable {
        /**
         * -1 never collides with a real key. loadAtlas only packs non-negative first code points
         * into the high word, so a real key's top 32 bits are never all ones.
         */
        private static final long EMPTY = -1L;

        private final long[] keys;
        private final float[] values;
        private final int mask;

        KerningTable(Map<Long, Float> pairs) {
            // Capacity is the smallest power of two that is at least max(4, 2 × pairs): 0 pairs
            // give 4, 3 give 8 and 5 give 16. Keeping the table at most half full guarantees a
            // free slot, which both probe loops need in order to terminate. The power of two also
            // lets mask replace a modulo.
            int capacity = Integer.highestOneBit(Math.max(4, pairs.size() * 2) - 1) << 1;
            this.keys = new long[capacity];
            this.values = new float[capacity];
            this.mask = capacity - 1;
            // Slots must start as EMPTY before insertion, because zeroed keys would read as the
            // pair (0, 0).
            Arrays.fill(this.keys, EMPTY);

            for (Map.Entry<Long, Float> entry : pairs.entrySet()) {
                int slot = slot(entry.getKey());
                // Linear probing steps to the next slot, wrapping through mask, until a free one
                // turns up.
                while (this.keys[slot] != EMPTY) {
                    slot = (slot + 1) & this.mask;
                }
                this.keys[slot] = entry.getKey();
                this.values[slot] = entry.getValue();
            }
        }

        float get(long key) {
            int slot = slot(key);
            while (true) {
                long current = this.keys[slot];
                // A matching key ends the probe. Reaching EMPTY proves the key was never inserted,
                // since entries are never removed.
                if (current == key) return this.values[slot];
                if (current == EMPTY) return 0.0f;
                slot = (slot + 1) & this.mask;
            }
        }

        private int slot(long key) {
            // Multiplies by a fixed odd 64-bit constant, then folds the high half into the low
            // half. This lets pairs that differ only in the first code point, which lives in the
            // high word, still spread over the low bits that mask keeps.
            long h = key * 0x9E3779B97F4A7C15L;
            return (int) (h ^ (h >>> 32)) & this.mask;
        }
    }

    /**
     * Static state shared by every draw method. initialized is set only after every weight loads.
     * failedInit is sticky and blocks retries until cleanup(). msdfShaderKey is built in init().
     */
    private static final Map<FontWeight, MsdfAtlas> ATLASES = new EnumMap<>(FontWeight.class);
    private static boolean initialized = false;
    private static boolean failedInit = false;
    private static class_10156 msdfShaderKey;

    public static void init() {
        // Runs at most once per cleanup() cycle, because success and failure both make later calls
        // return at once.
        if (initialized || failedInit) return;
        try {
            // The key pairs the shader id with class_290.field_1585, the same constant both draw
            // paths pass when opening their buffers, so the two must change together.
            msdfShaderKey = new class_10156(
                class_2960.method_60655("enough", "core/enough_msdf"),
                class_290.field_1585,
                class_10149.field_53930
            );

            // Loading is all-or-nothing. The first weight whose atlas comes back null marks
            // failure and empties ATLASES, so no draw ever sees a partial set.
            for (FontWeight weight : FontWeight.values()) {
                MsdfAtlas atlas = loadAtlas(weight);
                if (atlas == null) {
                    LOGGER.error("Failed to load MSDF atlas: {}", weight.atlasName);
                    failedInit = true;
                    ATLASES.clear();
                    return;
                }
                ATLASES.put(weight, atlas);
            }

            initialized = true;
            LOGGER.info("MSDF atlases loaded");
        } catch (Exception e) {
            // Any exception, including one raised while building the shader key, takes the same
            // failure path as a missing atlas.
            LOGGER.error("MSDF init failed", e);
            failedInit = true;
            ATLASES.clear();
        }
    }

    /**
     * Returns null on a missing resource, a missing atlas or metrics section, or any parse
     * exception, and init treats each of these as fatal. The fonts directory is tried first, and
     * the icons directory only when no JSON exists there. Absent numeric fields use defaults
     * (range 4, size 1×1, ascender 0.8, lineHeight 1), so a sparse file still loads.
     */
    private static MsdfAtlas loadAtlas(FontWeight weight) {
        String basePath = "/assets/enough/fonts/msdf/" + weight.atlasName;
        if (CustomFontRenderer.class.getResourceAsStream(basePath + ".json") == null) {
            basePath = "/assets/enough/icons/msdf/" + weight.atlasName;
        }
        String jsonPath = basePath + ".json";
        try (InputStream is = CustomFontRenderer.class.getResourceAsStream(jsonPath)) {
            if (is == null) return null;
            JsonObject root = JsonParser.parseReader(new InputStreamReader(is, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject atlasObj = root.getAsJsonObject("atlas");
            JsonObject metricsObj = root.getAsJsonObject("metrics");
            if (atlasObj == null || metricsObj == null) return null;

            float distanceRange = getFloat(atlasObj, "distanceRange", 4.0f);
            // Any type other than mtsdf, compared case-insensitively, counts as plain msdf. A
            // missing type also counts as msdf.
            boolean mtsdf = "mtsdf".equalsIgnoreCase(getString(atlasObj, "type", "msdf"));
            float atlasWidth = getFloat(atlasObj, "width", 1.0f);
            float atlasHeight = getFloat(atlasObj, "height", 1.0f);
            float ascender = getFloat(metricsObj, "ascender", 0.8f);
            float lineHeight = getFloat(metricsObj, "lineHeight", 1.0f);

            Map<Integer, Glyph> glyphs = new HashMap<>();
            JsonArray glyphArray = root.getAsJsonArray("glyphs");
            if (glyphArray != null) {
                for (JsonElement element : glyphArray) {
                    if (!element.isJsonObject()) continue;
                    JsonObject glyphObj = element.getAsJsonObject();
                    // Entries without a non-negative unicode are skipped. A value that cannot be
                    // read as an int throws, which fails the whole atlas through the outer catch.
                    int unicode = glyphObj.has("unicode") ? glyphObj.get("unicode").getAsInt() : -1;
                    if (unicode < 0) continue;

                    float advance = getFloat(glyphObj, "advance", 0.0f);
                    // A bounds field only counts when it is a JSON object. Otherwise its four
                    // values stay 0 and the flag stays false, so the glyph never emits a quad.
                    boolean hasPlaneBounds = glyphObj.has("planeBounds") && glyphObj.get("planeBounds").isJsonObject();
                    float left = 0.0f;
                    float bottom = 0.0f;
                    float right = 0.0f;
                    float top = 0.0f;
                    if (hasPlaneBounds) {
                        JsonObject plane = glyphObj.getAsJsonObject("planeBounds");
                        left = getFloat(plane, "left", 0.0f);
                        bottom = getFloat(plane, "bottom", 0.0f);
                        right = getFloat(plane, "right", 0.0f);
                        top = getFloat(plane, "top", 0.0f);
                    }

                    boolean hasAtlasBounds = glyphObj.has("atlasBounds") && glyphObj.get("atlasBounds").isJsonObject();
                    float u0 = 0.0f;
                    float v0 = 0.0f;
                    float u1 = 0.0f;
                    float v1 = 0.0f;
                    if (hasAtlasBounds) {
                        JsonObject bounds = glyphObj.getAsJsonObject("atlasBounds");
                        float leftPx = getFloat(bounds, "left", 0.0f);
                        float bottomPx = getFloat(bounds, "bottom", 0.0f);
                        float rightPx = getFloat(bounds, "right", 0.0f);
                        float topPx = getFloat(bounds, "top", 0.0f);
                        // Pixel bounds become 0..1 texture coordinates, with v measured down from
                        // the top edge instead of up from the bottom. For example, height 256, top
                        // 64 and bottom 32 give v0 = 0.75 and v1 = 0.875, so v0, taken from top,
                        // is the smaller one.
                        u0 = leftPx / atlasWidth;
                        u1 = rightPx / atlasWidth;
                        v0 = 1.0f - (topPx / atlasHeight);
                        v1 = 1.0f - (bottomPx / atlasHeight);
                    }

                    // A later entry with the same unicode replaces an earlier one.
                    glyphs.put(unicode, new Glyph(unicode, advance, hasPlaneBounds, left, bottom, right, top, hasAtlasBounds, u0, v0, u1, v1));
                }
            }

            Map<Long, Float> kerningPairs = new HashMap<>();
            JsonArray kerningArray = root.getAsJsonArray("kerning");
            if (kerningArray != null) {
                for (JsonElement element : kerningArray) {
                    if (!element.isJsonObject()) continue;
                    JsonObject kernObj = element.getAsJsonObject();
                    int first = kernObj.has("unicode1") ? kernObj.get("unicode1").getAsInt() : -1;
                    int second = kernObj.has("unicode2") ? kernObj.get("unicode2").getAsInt() : -1;
                    float advance = getFloat(kernObj, "advance", 0.0f);
                    // Zero advances are dropped because a missing pair already reads as 0, which
                    // keeps the table smaller.
                    if (first < 0 || second < 0 || advance == 0.0f) continue;
                    kerningPairs.put(packPair(first, second), advance);
                }
            }

            class_2960 textureId = class_2960.method_60655("enough", "fonts/msdf/" + weight.atlasName + ".png");
            return new MsdfAtlas(textureId, distanceRange, mtsdf, ascender, lineHeight, glyphs, kerningPairs);
        } catch (Exception e) {
            LOGGER.error("Failed to parse MSDF atlas {}", weight.atlasName, e);
            return null;
        }
    }

    /**
     * Returns the fallback for a null object, an absent key, or a value that cannot be read as a
     * number. A bad field therefore degrades to a default instead of failing the atlas.
     */
    private static float getFloat(JsonObject object, String name, float fallback) {
        if (object == null || !object.has(name)) return fallback;
        try {
            return object.get(name).getAsFloat();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Reads strings with the same tolerance as getFloat.
     */
    private static String getString(JsonObject object, String name, String fallback) {
        if (object == null || !object.has(name)) return fallback;
        try {
            return object.get(name).getAsString();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    // Packs two code points into one key: first in the high 32 bits, second in the low 32 bits.
    private static long packPair(int first, int second) {
        return ((long) first << 32) | (second & 0xFFFFFFFFL);
    }

    /**
     * Falls back to REGULAR when the weight has no entry. Both lookups are null before init or
     * after a failed load, and every caller checks for that.
     */
    private static MsdfAtlas getAtlas(FontWeight weight) {
        MsdfAtlas atlas = ATLASES.get(weight);
        if (atlas != null) return atlas;
        return ATLASES.get(FontWeight.REGULAR);
    }

    /**
     * Unclipped screen draw: clipped=false makes uClipFade receive the no-clip values.
     */
    public static void drawText(class_332 ctx, String text, float x, float y, float size, int color, FontWeight weight) {
        drawTextInternal(ctx, text, x, y, size, color, weight, false, 0.0f, 0.0f, 0.0f, 0.0f);
    }

    /**
     * Flat world text. A zero halfWidth and curveAngle keep worldVertex's arc branch off.
     */
    public static void drawWorldText(
        Matrix4f matrix,
        class_243 origin,
        class_243 right,
        class_243 up,
        class_243 normal,
        String text,
        double anchorU,
        double centerV,
        double size,
        double depth,
        int color,
        FontWeight weight,
        boolean centered
    ) {
        drawWorldTextInternal(matrix, origin, right, up, normal, 0.0, 0.0, text, anchorU, centerV, size, depth, color, weight, centered);
    }

    /**
     * Works like drawWorldText, but bends every vertex around an arc whose extent is set by
     * halfWidth and curveAngle.
     */
    public static void drawCurvedWorldText(
        Matrix4f matrix,
        class_243 origin,
        class_243 right,
        class_243 up,
        class_243 normal,
        double halfWidth,
        double curveAngle,
        String text,
        double anchorU,
        double centerV,
        double size,
        double depth,
        int color,
        FontWeight weight,
        boolean centered
    ) {
        drawWorldTextInternal(matrix, origin, right, up, normal, halfWidth, curveAngle, text, anchorU, centerV, size, depth, color, weight, centered, false);
    }

    /**
     * Draws one character or icon centred on (centerU, centerV) by its plane bounds rather than by
     * advance and line metrics. Strings of more than one code point, or a glyph without plane
     * bounds, fall back to ordinary centred layout.
     */
    public static void drawCurvedWorldGlyph(
        Matrix4f matrix,
        class_243 origin,
        class_243 right,
        class_243 up,
        class_243 normal,
        double halfWidth,
        double curveAngle,
        String glyph,
        double centerU,
        double centerV,
        double size,
        double depth,
        int color,
        FontWeight weight
    ) {
        drawWorldTextInternal(matrix, origin, right, up, normal, halfWidth, curveAngle, glyph, centerU, centerV, size, depth, color, weight, true, true);
    }

    /**
     * Overload that passes false for centerSingleGlyphByBounds.
     */
    private static void drawWorldTextInternal(
        Matrix4f matrix,
        class_243 origin,
        class_243 right,
        class_243 up,
        class_243 normal,
        double halfWidth,
        double curveAngle,
        String text,
        double anchorU,
        double centerV,
        double size,
        double depth,
        int color,
        FontWeight weight,
        boolean centered
    ) {
        drawWorldTextInternal(matrix, origin, right, up, normal, halfWidth, curveAngle, text, anchorU, centerV, size, depth, color, weight, centered, false);
    }

    private static void drawWorldTextInternal(
        Matrix4f matrix,
        class_243 origin,
        class_243 right,
        class_243 up,
        class_243 normal,
        double halfWidth,
        double curveAngle,
        String text,
        double anchorU,
        double centerV,
        double size,
        double depth,
        int color,
        FontWeight weight,
        boolean centered,
        boolean centerSingleGlyphByBounds
    ) {
        // Text goes through localizeLiteral and protect first, so the empty check and all metrics
        // apply to their output.
        text = NameProtect.protect(ClientLanguage.localizeLiteral(text));
        if (text == null || text.isEmpty() || size <= 0.0) return;
        // Unlike the screen path, this loads the atlases on first use. After a failure it simply
        // returns; there is no built-in fallback here.
        if (!initialized && !failedInit) init();
        if (!initialized || failedInit || msdfShaderKey == null) return;

        MsdfAtlas atlas = getAtlas(weight);
        if (atlas == null) return;

        class_5944 shader;
        try {
            // An exception or a null result from binding the shader skips the draw entirely.
            shader = RenderSystem.setShader(msdfShaderKey);
        } catch (Exception ignored) {
            return;
        }
        if (shader == null) return;

        // Colour is ARGB: 0x80FF0000 gives alpha 128/255 ≈ 0.50, red 1, and green and blue 0. A
        // nearly transparent colour returns before blending is enabled.
        float alpha = ((color >>> 24) & 255) / 255.0f;
        if (alpha <= 0.001f) return;
        float red = ((color >>> 16) & 255) / 255.0f;
        float green = ((color >>> 8) & 255) / 255.0f;
        float blue = (color & 255) / 255.0f;

        // Texture settings are reapplied on every draw, then the atlas is bound to unit 0 and the
        // colour, distance range, atlas type and icon mode uniforms are uploaded.
        ensureTextureFiltering(atlas);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.setShaderTexture(0, atlas.textureId);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        class_310.method_1551().method_1531().method_4619(atlas.textureId).method_23207();
        setUniform(shader, "uColor", red, green, blue, alpha);
        setUniform(shader, "uPxRange", atlas.distanceRange);
        setUniform(shader, "uMtsdf", atlas.mtsdf ? 1.0f : 0.0f);
        setUniform(shader, "uIconAtlas", isIconAtlas(weight) ? 1.0f : 0.0f);
        // World text never clips, so uClipFade always receives the no-clip values here.
        setUniform(shader, "uClipFade", -1.0f, -1.0f, 0.0f, 0.0f);

        float fontSize = (float) size;
        float penU = (float) anchorU;
        // Places the baseline so a line box lineHeight tall, with ascender above the baseline, is
        // centred on centerV, with v growing upward. For example, lineHeight 1.2, ascender 0.9 and
        // size 1 give baseline = centerV + 0.6 − 0.9 = centerV − 0.3, so the box spans centerV −
        // 0.6 to centerV + 0.6.
        float baselineV = (float) centerV + atlas.lineHeight * fontSize * 0.5f - atlas.ascender * fontSize;
        if (centerSingleGlyphByBounds && Character.codePointCount(text, 0, text.length()) == 1) {
            Glyph glyph = atlas.glyph(Character.codePointAt(text, 0));
            if (glyph != null && glyph.hasPlaneBounds) {
                // Moves the pen so the midpoint of the plane bounds lands on the anchor. For
                // example, left 0.1, right 0.7 and size 2 give penU = anchorU − 0.8, so the glyph
                // spans anchorU − 0.6 to anchorU + 0.6. The same is done vertically with bottom
                // and top.
                penU = (float) (anchorU - (glyph.left + glyph.right) * fontSize * 0.5f);
                baselineV = (float) (centerV - (glyph.bottom + glyph.top) * fontSize * 0.5f);
            } else if (centered) {
                penU -= getTextWidth(text, fontSize, weight) * 0.5f;
            }
        } else if (centered) {
            // Centring shifts the start left by half of getTextWidth, which walks the same
            // advances and kerning as the loop below.
            penU -= getTextWidth(text, fontSize, weight) * 0.5f;
        }

        // A previousCodePoint of -1 means the next glyph gets no kerning. It is also reset after a
        // skipped code point.
        int previousCodePoint = -1;
        boolean wroteAny = false;
        // One buffer collects every quad, four vertices per glyph, and is drawn once after the
        // loop.
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1585);

        // Steps by code point rather than by char, so surrogate pairs reach the glyph table as one
        // value. This path has no newline branch, so a line feed is handled like any other code
        // point.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            Glyph glyph = atlas.glyphOrFallback(codePoint);
            if (glyph == null) {
                // With no drawable glyph, the pen advances by a substitute width and the kerning
                // chain breaks, since no pair includes the skipped character.
                penU += missingGlyphAdvance(atlas, codePoint) * fontSize;
                previousCodePoint = -1;
                continue;
            }

            if (previousCodePoint >= 0) penU += atlas.kerning(previousCodePoint, codePoint) * fontSize;
            // A glyph lacking either bounds still advances the pen below but emits no vertices.
            if (glyph.hasPlaneBounds && glyph.hasAtlasBounds) {
                double u0 = penU + glyph.left * fontSize;
                double u1 = penU + glyph.right * fontSize;
                double v0 = baselineV + glyph.bottom * fontSize;
                double v1 = baselineV + glyph.top * fontSize;

                // Corners go bottom-left, bottom-right, top-right, top-left. The bottom edge takes
                // atlas v1 and the top edge v0, because v was flipped at load time.
                worldVertex(buffer, matrix, origin, right, up, normal, halfWidth, curveAngle, u0, v0, depth, glyph.u0, glyph.v1);
                worldVertex(buffer, matrix, origin, right, up, normal, halfWidth, curveAngle, u1, v0, depth, glyph.u1, glyph.v1);
                worldVertex(buffer, matrix, origin, right, up, normal, halfWidth, curveAngle, u1, v1, depth, glyph.u1, glyph.v0);
                worldVertex(buffer, matrix, origin, right, up, normal, halfWidth, curveAngle, u0, v1, depth, glyph.u0, glyph.v0);
                wroteAny = true;
            }

            penU += glyph.advance * fontSize;
            previousCodePoint = codePoint;
        }

        class_9801 builtBuffer = buffer.method_60794();
        // The buffer is always finished but only drawn when at least one quad was written.
        // Blending is disabled afterwards either way.
        if (wroteAny && builtBuffer != null) class_286.method_43433(builtBuffer);
        RenderSystem.disableBlend();
    }

    /**
     * Maps a layout point to world space as origin + right·u + up·v + normal·offset, where offset
     * starts at depth. The result is then passed with the matrix and the glyph's texture
     * coordinate to the buffer.
     */
    private static void worldVertex(
        class_287 buffer,
        Matrix4f matrix,
        class_243 origin,
        class_243 right,
        class_243 up,
        class_243 normal,
        double halfWidth,
        double curveAngle,
        double u,
        double v,
        double depth,
        float textureU,
        float textureV
    ) {
        double localU = u;
        double outwardOffset = depth;

        // Bend the horizontal coordinate onto an arc and push it outward along the normal.
        if (curveAngle >= 0.00001 && halfWidth >= 0.00001) {
            // Curving only applies when both curveAngle and halfWidth are at least 1e-5. A radius
            // of halfWidth / curveAngle makes u = halfWidth land at angle curveAngle. For example,
            // halfWidth 2 and curveAngle 0.5 give radius 4, and u = 2 yields localU = 4·sin 0.5 ≈
            // 1.918 with extra offset 4·(1 − cos 0.5) ≈ 0.490, while u = 0 stays unchanged.
            double arcRadius = halfWidth / curveAngle;
            double angle = u / arcRadius;
            localU = arcRadius * Math.sin(angle);
            outwardOffset += arcRadius * (1.0 - Math.cos(angle));
        }

        double x = origin.field_1352 + right.field_1352 * localU + up.field_1352 * v + normal.field_1352 * outwardOffset;
        double y = origin.field_1351 + right.field_1351 * localU + up.field_1351 * v + normal.field_1351 * outwardOffset;
        double worldZ = origin.field_1350 + right.field_1350 * localU + up.field_1350 * v + normal.field_1350 * outwardOffset;
        buffer.method_22918(matrix, (float) x, (float) y, (float) worldZ).method_22913(textureU, textureV);
    }

    /**
     * Screen draw limited to clipX..clipX + clipWidth, with leftFade and rightFade widths in the
     * same units. A clipWidth of 0 or less draws unclipped.
     */
    public static void drawTextWithFade(class_332 ctx, String text, float x, float y, float size, int color, FontWeight weight,
                                         float clipX, float clipWidth, float leftFade, float rightFade) {
        drawTextInternal(ctx, text, x, y, size, color, weight, true, clipX, clipWidth, leftFade, rightFade);
    }

    private static void drawTextInternal(class_332 ctx, String text, float x, float y, float size, int color, FontWeight weight,
                                          boolean clipped, float clipX, float clipWidth, float leftFade, float rightFade) {
        text = NameProtect.protect(ClientLanguage.localizeLiteral(text));
        if (text == null || text.isEmpty()) return;

        // Before init or after a failure, the string goes to drawVanillaFallback. This method
        // never calls init() itself.
        if (!initialized || failedInit || msdfShaderKey == null) {
            drawVanillaFallback(ctx, text, x, y, size, color);
            return;
        }

        MsdfAtlas atlas = getAtlas(weight);
        if (atlas == null) {
            drawVanillaFallback(ctx, text, x, y, size, color);
            return;
        }

        // Shader binding problems also fall back to the built-in renderer instead of dropping the
        // text.
        class_5944 shader;
        try {
            shader = RenderSystem.setShader(msdfShaderKey);
        } catch (Exception e) {
            drawVanillaFallback(ctx, text, x, y, size, color);
            return;
        }
        if (shader == null) {
            drawVanillaFallback(ctx, text, x, y, size, color);
            return;
        }

        ensureTextureFiltering(atlas);

        // ARGB decoding. The arithmetic shift is harmless because each channel is masked to 8
        // bits. Alpha is checked after the texture call but before blending is enabled.
        float a = ((color >> 24) & 255) / 255f;
        float r = ((color >> 16) & 255) / 255f;
        float g = ((color >> 8) & 255) / 255f;
        float b = (color & 255) / 255f;

        if (a <= 0.001f) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.setShaderTexture(0, atlas.textureId);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        class_310.method_1551().method_1531().method_4619(atlas.textureId).method_23207();
        setUniform(shader, "uColor", r, g, b, a);
        setUniform(shader, "uPxRange", atlas.distanceRange);
        setUniform(shader, "uMtsdf", atlas.mtsdf ? 1.0f : 0.0f);
        setUniform(shader, "uIconAtlas", isIconAtlas(weight) ? 1.0f : 0.0f);
        // The matrix from ctx is applied to every vertex, so the caller's translation and scale
        // carry over to the glyphs.
        Matrix4f matrix = ctx.method_51448().method_23760().method_23761();
        if (clipped && clipWidth > 0.0f) {
            // Both clip edges go through the same matrix and are multiplied by guiScale. The fade
            // widths are converted by the ratio of the scaled width to clipWidth so all four
            // values share units. For example, an identity matrix, guiScale 2 and clipWidth 100
            // double both edges, giving a ratio of 2, so a leftFade of 10 becomes 20.
            Vector4f screen0 = matrix.transform(new Vector4f(clipX, y, 0.0f, 1.0f));
            Vector4f screen1 = matrix.transform(new Vector4f(clipX + clipWidth, y, 0.0f, 1.0f));
            float guiScale = (float) class_310.method_1551().method_22683().method_4495();
            float left = Math.min(screen0.x, screen1.x) * guiScale;
            float right = Math.max(screen0.x, screen1.x) * guiScale;
            float screenPixelsPerGuiPixel = Math.abs(right - left) / Math.max(clipWidth, 0.001f);
            setUniform(
                shader,
                "uClipFade",
                left,
                right,
                Math.max(0.0f, leftFade) * screenPixelsPerGuiPixel,
                Math.max(0.0f, rightFade) * screenPixelsPerGuiPixel
            );
        } else {
            setUniform(shader, "uClipFade", -1.0f, -1.0f, 0.0f, 0.0f);
        }

        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1585);

        float lineHeight = atlas.lineHeight * size;
        // Screen y grows downward, so the baseline sits ascender × size below y, and each newline
        // moves it down by lineHeight × size.
        float baselineY = y + atlas.ascender * size;
        float penX = x;
        float startX = x;
        int previousCodePoint = -1;
        boolean wroteAny = false;

        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            // A newline returns the pen to the starting x, drops one line, and clears kerning so
            // no pair spans two lines.
            if (codePoint == '\n') {
                penX = startX;
                baselineY += lineHeight;
                previousCodePoint = -1;
                continue;
            }

            Glyph glyph = atlas.glyphOrFallback(codePoint);
            if (glyph == null) {
                penX += missingGlyphAdvance(atlas, codePoint) * size;
                previousCodePoint = -1;
                continue;
            }

            if (previousCodePoint >= 0) {
                penX += atlas.kerning(previousCodePoint, codePoint) * size;
            }

            if (glyph.hasPlaneBounds && glyph.hasAtlasBounds) {
                float x0 = penX + glyph.left * size;
                float x1 = penX + glyph.right * size;
                // The top edge is baseline − top × size because y points down here, the reverse of
                // the world path.
                float y0 = baselineY - glyph.top * size;
                float y1 = baselineY - glyph.bottom * size;

                // Uses the same corner order as the world path, starting bottom-left. The lower
                // screen edge y1 pairs with atlas v1.
                buffer.method_22918(matrix, x0, y1, 0).method_22913(glyph.u0, glyph.v1);
                buffer.method_22918(matrix, x1, y1, 0).method_22913(glyph.u1, glyph.v1);
                buffer.method_22918(matrix, x1, y0, 0).method_22913(glyph.u1, glyph.v0);
                buffer.method_22918(matrix, x0, y0, 0).method_22913(glyph.u0, glyph.v0);
                wroteAny = true;
            }

            penX += glyph.advance * size;
            previousCodePoint = codePoint;
        }

        class_9801 builtBuffer = buffer.method_60794();
        if (wroteAny && builtBuffer != null) {
            class_286.method_43433(builtBuffer);
        }
        RenderSystem.disableBlend();
    }

    /**
     * True for exactly five weights. The result is sent to the shader as 1 or 0 through
     * uIconAtlas.
     */
    private static boolean isIconAtlas(FontWeight weight) {
        return weight == FontWeight.SOLAR_ICONS
            || weight == FontWeight.HUD_ICONS
            || weight == FontWeight.LOGO
            || weight == FontWeight.MENU
            || weight == FontWeight.CLICK_GUI;
    }

    /**
     * 0xFFFFFFFF decodes to alpha, red, green and blue all 1 under the ARGB reading in
     * drawTextInternal.
     */
    public static void drawText(class_332 ctx, String text, float x, float y, float size) {
        drawText(ctx, text, x, y, size, 0xFFFFFFFF, FontWeight.REGULAR);
    }

    public static void drawText(class_332 ctx, String text, float x, float y, float size, int color) {
        drawText(ctx, text, x, y, size, color, FontWeight.REGULAR);
    }

    /**
     * Centres by subtracting half of getTextWidth. For multi-line text that is the widest line, so
     * every line starts at the same x instead of being centred individually.
     */
    public static void drawCenteredText(class_332 ctx, String text, float centerX, float y, float size, int color, FontWeight weight) {
        float w = getTextWidth(text, size, weight);
        drawText(ctx, text, centerX - w / 2, y, size, color, weight);
    }

    public static void drawCenteredText(class_332 ctx, String text, float centerX, float y, float size, int color) {
        drawCenteredText(ctx, text, centerX, y, size, color, FontWeight.REGULAR);
    }

    /**
     * Right-aligns the widest line at rightX. Shorter lines share its starting x.
     */
    public static void drawRightText(class_332 ctx, String text, float rightX, float y, float size, int color, FontWeight weight) {
        float w = getTextWidth(text, size, weight);
        drawText(ctx, text, rightX - w, y, size, color, weight);
    }

    public static void drawRightText(class_332 ctx, String text, float rightX, float y, float size, int color) {
        drawRightText(ctx, text, rightX, y, size, color, FontWeight.REGULAR);
    }

    /**
     * The shadow is drawn first so the main text lands on top. The offset grows with size but
     * never drops below 0.5: size 9 gives 0.5 and size 36 gives 2. 0x80000000 decodes to black at
     * alpha 128/255.
     */
    public static void drawTextWithShadow(class_332 ctx, String text, float x, float y, float size, int color, FontWeight weight) {
        float off = Math.max(0.5f, size / 18.0f);
        drawText(ctx, text, x + off, y + off, size, 0x80000000, weight);
        drawText(ctx, text, x, y, size, color, weight);
    }

    public static void drawTextWithShadow(class_332 ctx, String text, float x, float y, float size, int color) {
        drawTextWithShadow(ctx, text, x, y, size, color, FontWeight.REGULAR);
    }

    /**
     * Mirrors the draw loop's pen movement (advances, kerning, missing-glyph widths and newline
     * resets) without drawing, and returns the widest line. Only advances count, so ink reaching
     * past the advance is not included. Before init or after a failure, it uses the built-in width
     * scaled by size/9, matching drawVanillaFallback.
     */
    public static float getTextWidth(String text, float size, FontWeight weight) {
        text = NameProtect.protect(ClientLanguage.localizeLiteral(text));
        if (text == null || text.isEmpty()) return 0;
        if (!initialized || failedInit) return vanillaWidth(text, size);

        MsdfAtlas atlas = getAtlas(weight);
        if (atlas == null) return vanillaWidth(text, size);

        float maxWidth = 0.0f;
        float lineWidth = 0.0f;
        int previousCodePoint = -1;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);

            if (codePoint == '\n') {
                maxWidth = Math.max(maxWidth, lineWidth);
                lineWidth = 0.0f;
                previousCodePoint = -1;
                continue;
            }

            Glyph glyph = atlas.glyphOrFallback(codePoint);
            if (glyph == null) {
                lineWidth += missingGlyphAdvance(atlas, codePoint) * size;
                previousCodePoint = -1;
                continue;
            }

            if (previousCodePoint >= 0) {
                lineWidth += atlas.kerning(previousCodePoint, codePoint) * size;
            }

            lineWidth += glyph.advance * size;
            previousCodePoint = codePoint;
        }
        // The last line never meets a newline, so it is folded into the maximum here.
        return Math.max(maxWidth, lineWidth);
    }

    public static float getTextWidth(String text, float size) {
        return getTextWidth(text, size, FontWeight.REGULAR);
    }

    /**
     * Returns size itself when no atlas is loaded. The result covers one line only.
     */
    public static float getTextHeight(float size, FontWeight weight) {
        MsdfAtlas atlas = getAtlas(weight);
        return atlas != null ? atlas.lineHeight * size : size;
    }

    public static float getTextHeight(float size) {
        return getTextHeight(size, FontWeight.REGULAR);
    }


    /**
     * Returns the text unchanged if it fits. Otherwise it returns the longest char prefix whose
     * width plus the width of "..." fits, followed by "...", or just "..." when no prefix of one
     * or more chars fits. Prefixes are tried from longest to shortest, each measured with a full
     * getTextWidth pass.
     */
    public static String trimToWidth(String text, float maxWidth, float size, FontWeight weight) {
        text = NameProtect.protect(ClientLanguage.localizeLiteral(text));
        if (text == null || text.isEmpty()) return "";
        if (getTextWidth(text, size, weight) <= maxWidth) return text;
        String dots = "...";
        float dotsW = getTextWidth(dots, size, weight);
        for (int len = text.length() - 1; len > 0; len--) {
            String candidate = text.substring(0, len);
            if (getTextWidth(candidate, size, weight) + dotsW <= maxWidth) {
                return candidate + dots;
            }
        }
        return dots;
    }

    public static String trimToWidth(String text, float maxWidth, float size) {
        return trimToWidth(text, maxWidth, size, FontWeight.REGULAR);
    }

    /**
     * True only after every atlas loaded successfully. isMsdfReady performs the same check.
     */
    public static boolean isReady() {
        return initialized && !failedInit;
    }

    public static boolean isMsdfReady() {
        return isReady();
    }

    /**
     * Clears the atlases, both flags and the shader key, so the next init() reloads everything.
     * Until then, screen drawing uses the built-in fallback and world drawing loads lazily.
     */
    public static void cleanup() {
        ATLASES.clear();
        initialized = false;
        failedInit = false;
        msdfShaderKey = null;
    }

    /**
     * Called on every draw. A null texture or any exception is ignored, and drawing continues with
     * the texture's current settings.
     */
    private static void ensureTextureFiltering(MsdfAtlas atlas) {
        try {
            class_310 mc = class_310.method_1551();
            class_1044 texture = mc.method_1531().method_4619(atlas.textureId);
            if (texture != null) {
                texture.method_4527(true, false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Width, in size units, for a character with no drawable glyph. Whitespace borrows the space
     * advance and other characters the '?' advance, looked up first in this atlas and then in
     * REGULAR. Without a positive advance, it uses 0.25 for whitespace and 0.5 otherwise. A tab
     * takes four times that, so a space advance of 0.25 yields 1.0, or 18 at size 18.
     */
    private static float missingGlyphAdvance(MsdfAtlas atlas, int codePoint) {
        int fallbackCodePoint = Character.isWhitespace(codePoint) ? ' ' : '?';
        Glyph fallback = atlas.glyph(fallbackCodePoint);
        if (fallback == null) {
            MsdfAtlas regular = ATLASES.get(FontWeight.REGULAR);
            fallback = regular != null ? regular.glyph(fallbackCodePoint) : null;
        }
        float advance = fallback != null && fallback.advance > 0.0f
            ? fallback.advance
            : (Character.isWhitespace(codePoint) ? 0.25f : 0.5f);
        return codePoint == '\t' ? advance * 4.0f : advance;
    }

    /**
     * Looks the uniform up by name in the map exposed through ShaderProgramAccessor, then through
     * method_34582 if that yields nothing. A uniform missing from both is skipped silently. The
     * number of values, one to four, picks the setter, and any other count does nothing.
     */
    private static void setUniform(class_5944 program, String name, float... values) {
        if (program == null) return;
        class_284 uniform = null;
        try {
            Map<String, class_284> map = ((ShaderProgramAccessor) program).getUniformsByName();
            if (map != null) uniform = map.get(name);
        } catch (Exception ignored) {
        }
        if (uniform == null) {
            try {
                uniform = program.method_34582(name);
            } catch (Exception ignored) {
            }
        }
        if (uniform == null) return;
        switch (values.length) {
            case 1 -> uniform.method_1251(values[0]);
            case 2 -> uniform.method_1255(values[0], values[1]);
            case 3 -> uniform.method_1249(values[0], values[1], values[2]);
            case 4 -> uniform.method_35657(values[0], values[1], values[2], values[3]);
            default -> {
            }
        }
    }

    /**
     * Scales the built-in width linearly by size/9, so size 18 doubles it.
     */
    private static float vanillaWidth(String text, float size) {
        return class_310.method_1551().field_1772.method_1727(text) * (size / 9.0f);
    }

    /**
     * Draws with the built-in renderer at (x, y), scaled by size/9 on both axes and with the
     * shadow flag false. For example, size 18 draws at twice the built-in scale.
     */
    private static void drawVanillaFallback(class_332 ctx, String text, float x, float y, float size, int color) {
        class_310 mc = class_310.method_1551();
        float scale = size / 9.0f;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        ctx.method_51448().method_22905(scale, scale, 1);
        ctx.method_51433(mc.field_1772, text, 0, 0, color, false);
        ctx.method_51448().method_22909();
    }
}
