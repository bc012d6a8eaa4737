// Stand-in (stubs/) for Minecraft's ServerPlayer: a player on the server, with the connection to its client.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final GameProfile gameProfile;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, Level level, GameProfile gameProfile) {
        super(gameProfile.id(), level);
        this.server = server;
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    /** The name, with a hover that shows this player. */
    public Component getDisplayName() {
        // Adds no team formatting, insertion or /tell click, which Minecraft's display name
        // carries besides the hover.
        return Component.literal(gameProfile.name()).withStyle(Style.EMPTY.withHoverEvent(
                new HoverEvent.ShowEntity(new HoverEvent.EntityTooltipInfo(EntityType.PLAYER, getUUID()))));
    }

    public void sendSystemMessage(Component message) {
        connection.send(new ClientboundSystemChatPacket(message, false));
    }

    public void sendOverlayMessage(Component message) {
        connection.send(new ClientboundSystemChatPacket(message, true));
    }

    public CommandSourceStack createCommandSourceStack() {
        // Sets no position, rotation or permission level, unlike Minecraft's.
        return new CommandSourceStack(server, this, this::sendSystemMessage);
    }
}
