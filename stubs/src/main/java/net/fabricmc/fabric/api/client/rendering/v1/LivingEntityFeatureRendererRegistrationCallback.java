// Stand-in for Fabric API's LivingEntityFeatureRendererRegistrationCallback: only the members this project calls.
package net.fabricmc.fabric.api.client.rendering.v1;

public interface LivingEntityFeatureRendererRegistrationCallback {
}
