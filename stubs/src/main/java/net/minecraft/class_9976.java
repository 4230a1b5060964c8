// Stand-in for Minecraft 1.21.4 class_9976 (WeatherRendering): rain and snow; drawing draws nothing.
package net.minecraft;

public class class_9976 {
    // The stand-in world is plains everywhere, whose precipitation is rain.
    public class_1959.class_1963 method_62317(class_1937 world, class_2338 pos) { return class_1959.class_1963.field_9382; }
}
