// Stand-in (stubs/) for Minecraft's ChatType: only its bound parameters, which the chat event hands on.
package net.minecraft.network.chat;

public final class ChatType {
    public record Bound() {
    }

    private ChatType() {
    }
}
