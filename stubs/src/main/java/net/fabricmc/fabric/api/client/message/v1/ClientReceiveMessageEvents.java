// Stand-in for Fabric API's ClientReceiveMessageEvents: only the members this project calls.
package net.fabricmc.fabric.api.client.message.v1;

public class ClientReceiveMessageEvents {
}
