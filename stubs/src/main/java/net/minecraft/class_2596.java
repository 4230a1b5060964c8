// Stand-in for Minecraft 1.21.4 class_2596 (Packet): something sent to or received from the server.
package net.minecraft;

public interface class_2596 {
}
