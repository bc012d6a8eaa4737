// Stand-in (stubs/) for Minecraft's HoverEvent: a tooltip with text, or one that shows an entity.
package net.minecraft.network.chat;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }

    record ShowEntity(EntityTooltipInfo entity) implements HoverEvent {
    }

    final class EntityTooltipInfo {
        public final EntityType<?> type;
        public final UUID uuid;

        public EntityTooltipInfo(EntityType<?> type, UUID uuid) {
            this.type = type;
            this.uuid = uuid;
        }
    }
}
