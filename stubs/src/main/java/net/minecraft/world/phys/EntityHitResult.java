// Stand-in (stubs/) for Minecraft's EntityHitResult: the entity that a click hit.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public record EntityHitResult(Entity entity) {
}
