// Stand-in (stubs/) for Minecraft's InteractionResult: SUCCESS consumes the interaction, PASS hands it on.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, PASS
}
