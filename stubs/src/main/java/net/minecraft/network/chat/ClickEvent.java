// Stand-in (stubs/) for Minecraft's ClickEvent: a button that runs a command.
package net.minecraft.network.chat;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {
    }
}
