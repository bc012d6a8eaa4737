// Stand-in (stubs/) for Minecraft's CommandBuildContext: handed to command registration, holds nothing here.
package net.minecraft.commands;

public interface CommandBuildContext {
}
