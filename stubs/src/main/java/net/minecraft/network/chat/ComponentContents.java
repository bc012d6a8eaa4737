// Stand-in (stubs/) for Minecraft's ComponentContents: what a component itself says.
package net.minecraft.network.chat;

public interface ComponentContents {
}
