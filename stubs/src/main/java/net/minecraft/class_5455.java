// Stand-in for Minecraft 1.21.4 class_5455 (DynamicRegistryManager): the registries a world carries; here the static ones from class_7923.
package net.minecraft;

public class class_5455 {
}
