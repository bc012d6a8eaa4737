// Stand-in (stubs/) for Minecraft's dedicated server: three levels, offline-mode players whose clients are
// Netty EmbeddedChannels, chat, commands, right-clicks, death and advancement lines, and a console that
// handles each line in a tick of its own. The game dir holds config/ and world/.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.LastSeenMessages;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandSignedPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserNameToIdResolver;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.EntityHitResult;

public class MinecraftServer {
    private static final EnumSet<ClientboundPlayerInfoUpdatePacket.Action> ADD = EnumSet.of(
            ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER, ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED);

    private final Path gameDir;
    private final Map<String, Level> levels = Map.of("overworld", new Level("overworld"),
            "the_nether", new Level("the_nether"), "the_end", new Level("the_end"));
    private final PlayerList playerList = new PlayerList();
    private final Services services = new Services(new UserNameToIdResolver());
    private final Commands commands;
    private int tickCount;

    private MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
        this.commands = new Commands();
    }

    /** Loads the mods (once a process), builds the commands and fires SERVER_STARTED. */
    public static MinecraftServer start(Path gameDir) throws ReflectiveOperationException {
        FabricLoader.getInstance().launch(gameDir);
        MinecraftServer server = new MinecraftServer(gameDir);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        return server;
    }

    /** Fires SERVER_STOPPING, then disconnects every player. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        List.copyOf(playerList.getPlayers()).forEach(this::leave);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Services services() {
        return services;
    }

    public Commands getCommands() {
        return commands;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Path getWorldPath(LevelResource resource) {
        // Always names the world folder world, whereas Minecraft's takes the level name from
        // server.properties.
        return gameDir.resolve("world").resolve(resource.id()).normalize();
    }

    /**
     * Runs one console line (see the README) in a tick of its own and returns what each client received,
     * "NAME < ...", and what the console itself was told, "console < ...".
     */
    public List<String> console(String line) throws Exception {
        // Counts one tick per console line, whereas Minecraft's server ticks twenty times a
        // second.
        tickCount++;
        List<String> out = new ArrayList<>();
        Set<ServerPlayer> clients = new LinkedHashSet<>(playerList.getPlayers());
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "join" -> join(w);
            case "move" -> place(player(w[1]), w);
            case "leave" -> leave(player(w[1]));
            case "chat" -> chat(player(w[1]), rest(line, 2));
            case "click" -> click(player(w[1]), player(w[2]));
            case "cmd" -> player(w[1]).connection.performUnsignedChatCommand(rest(line, 2));
            case "signed" -> player(w[1]).connection.performSignedChatCommand(
                    new ServerboundChatCommandSignedPacket(rest(line, 2)), new LastSeenMessages());
            case "suggest" -> out.add(w[1] + " < suggestions: " + String.join(", ", commands.getDispatcher()
                    .suggest(rest(line, 2), player(w[1]).createCommandSourceStack())));
            case "die" -> playerList.broadcastSystemMessage(w.length > 2
                    ? Component.translatable("death.attack.player", player(w[1]).getDisplayName(), player(w[2]).getDisplayName())
                    : Component.translatable("death.attack.generic", player(w[1]).getDisplayName()), false);
            case "advance" -> playerList.broadcastSystemMessage(Component.translatable("chat.type.advancement.task",
                    player(w[1]).getDisplayName(), Component.literal("[" + rest(line, 2) + "]")), false);
            case "sleep" -> Thread.sleep((long) (Double.parseDouble(w[1]) * 1000));
            default -> commands.performPrefixedCommand(
                    new CommandSourceStack(this, null, c -> out.add("console < " + Connection.render(c))), line.trim());
        }
        clients.addAll(playerList.getPlayers());
        for (ServerPlayer client : clients) {
            for (String received : client.connection.getConnection().received()) {
                out.add(client.getGameProfile().name() + " < " + received);
            }
        }
        return out;
    }

    /** The text after the first n words of a line, as typed. */
    private static String rest(String line, int n) {
        return line.stripLeading().split("\\s+", n + 1)[n];
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = playerList.getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("no player online named " + name);
        return player;
    }

    /** Puts the player at X Y Z (words 2 to 4) in the level named by word 5, the overworld when there is none. */
    private void place(ServerPlayer player, String[] w) {
        player.teleportTo(level(w), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
    }

    private Level level(String[] w) {
        Level level = levels.get(w.length > 5 ? w[5].replace("minecraft:", "") : "overworld");
        if (level == null) throw new IllegalArgumentException("no level named " + w[5]);
        return level;
    }

    private void join(String[] w) {
        String name = w[1];
        if (playerList.getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is online already");
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, levels.get("overworld"), new GameProfile(id, name));
        player.teleportTo(player.level(), 0, 64, 0);
        if (w.length > 4) place(player, w);
        player.connection = new ServerGamePacketListenerImpl(new Connection(), player);
        services.nameToIdCache().add(new NameAndId(id, name));
        for (ServerPlayer other : playerList.getPlayers()) {
            other.connection.send(new ClientboundPlayerInfoUpdatePacket(ADD, List.of(player)));
        }
        playerList.getPlayers().add(player);
        player.connection.send(new ClientboundPlayerInfoUpdatePacket(ADD, playerList.getPlayers()));
        // The joined line has no colour here, whereas Minecraft's is yellow.
        playerList.broadcastSystemMessage(Component.translatable("multiplayer.player.joined", player.getDisplayName()), false);
        // Gives the join listeners a null packet sender, whereas Fabric passes a real one.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, null, this);
    }

    private void leave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this);
        // Sends the others no tab-list removal and leaves the left line uncoloured, unlike
        // Minecraft's PlayerList.remove.
        playerList.getPlayers().remove(player);
        playerList.broadcastSystemMessage(Component.translatable("multiplayer.player.left", player.getDisplayName()), false);
    }

    private void chat(ServerPlayer sender, String text) {
        if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(new PlayerChatMessage(text), sender,
                new ChatType.Bound())) {
            // Broadcasts chat as a system message and fires no CHAT_MESSAGE event afterwards,
            // whereas Minecraft sends a player chat packet and Fabric then fires that event.
            playerList.broadcastSystemMessage(
                    Component.translatable("chat.type.text", sender.getDisplayName(), Component.literal(text)), false);
        }
    }

    /** Vanilla's client sends interact-at, then interact, for the main hand; the off hand only if both passed. */
    private void click(ServerPlayer player, ServerPlayer target) {
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult at = UseEntityCallback.EVENT.invoker().interact(player, player.level(), hand, target,
                    new EntityHitResult(target));
            InteractionResult use = UseEntityCallback.EVENT.invoker().interact(player, player.level(), hand, target, null);
            if (at != InteractionResult.PASS || use != InteractionResult.PASS) return;
        }
    }
}
