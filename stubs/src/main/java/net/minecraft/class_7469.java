// Stand-in for Minecraft 1.21.4 class_7469 (MessageSignatureData): the signature bytes of a chat message.
package net.minecraft;

public record class_7469(byte[] data) {}
