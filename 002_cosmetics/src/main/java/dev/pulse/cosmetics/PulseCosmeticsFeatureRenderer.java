/*
 * Adds a feature layer to player renderers that draws a player's worn cosmetics each frame in a
 * fixed order: bodywear, cape, wings, then hat. Each layer looks up the entry for the render
 * state's field_53528 in PulseOnlineCosmetics and skips entries of the wrong kind. It attaches the
 * matrices to a part of the context model through method_22703 and applies a per-category offset.
 * Each layer draws inside its own method_22903/method_22909 pair so that it leaves the matrices as
 * it found them for the next one. Geometry goes to PulseGeoRenderer and capes to CapeRenderer.
 */
package dev.pulse.cosmetics;

import dev.pulse.cosmetics.pulserender.PulseGeoRenderer;

import net.minecraft.class_10055;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;

public final
class PulseCosmeticsFeatureRenderer
        extends
        class_3887<
                class_10055,
                class_591> {
    /**
     * Clock origin for this class, set when the class loads; it is separate from
     * PetWorldRenderer's, so the two clocks can differ slightly.
     */
    private static final long START_NANOS =
            System.nanoTime();

    public PulseCosmeticsFeatureRenderer(
            class_3883<
                    class_10055,
                    class_591>
                    context
    ) {
        super(
                context
        );
    }

    @Override
    public void method_4199(
            class_4587 matrices,
            class_4597
                    providers,
            int light,
            class_10055 state,
            float limbAngle,
            float limbDistance
    ) {
        // Nothing is drawn when either state flag is true.
        if (state
                .field_53333 ||
                state
                        .field_53542) {
            return;
        }

        float time =
                (float) (
                        (System
                                .nanoTime() -
                                START_NANOS) /
                                1.0e9
                );
        // Counts as moving when the limb swing amount exceeds 0.01 in either sign; 0.005 counts as
        // standing still.
        boolean moving =
                Math.abs(
                        limbDistance
                ) >
                        0.01f;
        renderGeometry(
                CosmeticCategory
                        .BODYWEAR,
                matrices,
                providers,
                light,
                state,
                moving,
                time
        );
        renderCape(
                matrices,
                providers,
                light,
                state,
                time
        );
        renderGeometry(
                CosmeticCategory
                        .WINGS,
                matrices,
                providers,
                light,
                state,
                moving,
                time
        );
        renderGeometry(
                CosmeticCategory
                        .HAT,
                matrices,
                providers,
                light,
                state,
                moving,
                time
        );
    }

    /**
     * Only geometry entries are drawn; a missing entry or any other kind draws nothing for this
     * category.
     */
    private void renderGeometry(
            CosmeticCategory
                    category,
            class_4587 matrices,
            class_4597
                    providers,
            int light,
            class_10055 state,
            boolean moving,
            float time
    ) {
        CosmeticEntry entry =
                PulseOnlineCosmetics
                        .getInstance()
                        .entryForEntity(
                                state.field_53528,
                                category
                        );
        if (entry ==
                null ||
                entry
                        .kind() !=
                        CosmeticKind
                                .GEOMETRY) {
            return;
        }

        matrices.method_22903();
        // Hats follow field_3398, while bodywear and wings follow field_3391; any other category
        // is drawn with no part transform and no offset.
        if (category ==
                CosmeticCategory
                        .HAT) {
            this.method_17165()
                    .field_3398
                    .method_22703(
                            matrices
                    );

            // Per-cosmetic vertical offset relative to the head.
            switch (entry
                    .id()) {
                // Traced: id 48 moves by -0.24 and id 80 by +0.06, ids 85, 88, 92 and 96 stay
                // where they are, and any other id, such as 100, takes the default -0.15.
                case 48, 49, 50, 53, 57 -> {
                    matrices.method_22904(0.0, -0.24, 0.0);
                }
                case 80 -> {
                    matrices.method_22904(0.0, 0.06, 0.0);
                }
                case 85, 88, 92, 96 -> {} // no offset
                default ->
                    matrices.method_22904(0.0, -0.15, 0.0);
            }
        } else if (category ==
                CosmeticCategory
                        .BODYWEAR) {
            this.method_17165()
                    .field_3391
                    .method_22703(
                            matrices
                    );
            // Bodywear and wings follow the same part but use different offsets, 0.25 and 0.27.
            matrices.method_22904(0.0, 0.25, 0.0);
        } else if (category ==
                CosmeticCategory
                        .WINGS) {
            this.method_17165()
                    .field_3391
                    .method_22703(
                            matrices
                    );
            matrices.method_22904(0.0, 0.27, 0.0);
        }
        // The three state fields fill the same argument slots that PetWorldRenderer fills with
        // player flags, next to the moving flag and clock worked out above.
        PulseGeoRenderer
                .render(
                        entry,
                        matrices,
                        providers,
                        light,
                        state.field_53411,
                        state.field_53412,
                        state.field_53410,
                        moving,
                        time
                );
        matrices.method_22909();
    }

    /**
     * Draws only entries of kind CAPE from the CAPE category, attached to the same part as
     * bodywear and wings; unlike geometry, no movement flag is passed.
     */
    private void renderCape(
            class_4587 matrices,
            class_4597 providers,
            int light,
            class_10055 state,
            float time
    ) {
        CosmeticEntry capeSelection = PulseOnlineCosmetics.getInstance().entryForEntity(state.field_53528, CosmeticCategory.CAPE);
        if (capeSelection == null || capeSelection.kind() != CosmeticKind.CAPE) return;
        matrices.method_22903();
        this.method_17165().field_3391.method_22703(matrices);
        CapeRenderer.render(capeSelection, matrices, providers, light, time);
        matrices.method_22909();
    }
}
