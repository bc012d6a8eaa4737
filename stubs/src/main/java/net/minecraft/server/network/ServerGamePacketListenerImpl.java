// Stand-in (stubs/) for Minecraft's ServerGamePacketListenerImpl: a player's side of the connection; runs
// the commands the player sends, unsigned or signed.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.LastSeenMessages;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundChatCommandSignedPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final Connection connection;
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public void performUnsignedChatCommand(String command) {
        player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    public void performSignedChatCommand(ServerboundChatCommandSignedPacket packet, LastSeenMessages lastSeen) {
        // Ignores the signatures and lastSeen, which Minecraft checks before running the command.
        player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), packet.command());
    }
}
