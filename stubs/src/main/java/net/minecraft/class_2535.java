// Stand-in for Minecraft 1.21.4 class_2535 (ClientConnection): the remote address of the connection.
package net.minecraft;

import java.net.SocketAddress;

public class class_2535 {
    private final SocketAddress address;

    public class_2535(SocketAddress address) { this.address = address; }

    public SocketAddress method_10755() { return address; }
}
