// Stand-in (stubs/) for Minecraft's ClientboundPlayerInfoUpdatePacket: tab-list entries and which of their
// fields the client reads.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class ClientboundPlayerInfoUpdatePacket implements Packet<Object> {
    private final EnumSet<Action> actions;
    private final List<Entry> entries;

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this.actions = actions;
        // Gives every entry latency 0 and survival mode in this stub, whereas Minecraft's packet
        // reads each player's latency and game mode.
        this.entries = players.stream().map(p -> new Entry(p.getUUID(), p.getGameProfile(), true, 0,
                GameType.SURVIVAL, null, true, 0, null)).toList();
    }

    public ClientboundPlayerInfoUpdatePacket(Action action, ServerPlayer player) {
        this(EnumSet.of(action), List.of(player));
    }

    public EnumSet<Action> actions() {
        return actions;
    }

    public List<Entry> entries() {
        return entries;
    }

    public enum Action {
        ADD_PLAYER, UPDATE_LISTED, UPDATE_DISPLAY_NAME
    }

    /** A null display name shows the profile's name. */
    public record Entry(UUID profileId, GameProfile profile, boolean listed, int latency, GameType gameMode,
            Component displayName, boolean showHat, int listOrder, Object chatSession) {
    }
}
