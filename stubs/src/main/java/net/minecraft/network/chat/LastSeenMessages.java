// Stand-in (stubs/) for Minecraft's LastSeenMessages: carried by a signed command, unused by the host.
package net.minecraft.network.chat;

public record LastSeenMessages() {
}
