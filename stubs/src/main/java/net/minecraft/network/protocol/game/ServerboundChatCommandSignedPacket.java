// Stand-in (stubs/) for Minecraft's ServerboundChatCommandSignedPacket: a signed command, without its '/'.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundChatCommandSignedPacket(String command) implements Packet<Object> {
}
