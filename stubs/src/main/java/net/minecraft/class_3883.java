// Stand-in for Minecraft 1.21.4 class_3883 (FeatureRendererContext): what a feature renderer reads its model from.
package net.minecraft;

public interface class_3883<S extends class_10017, M extends class_583<? super S>> {
    M method_4038();
}
