package net.telnodor.incognito;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.GameType;

/**
 * Server-side event wiring (Fabric API): proximity chat, the handshake
 * trigger (right-click), join/leave, and the /incognito command tree.
 */
public final class Events {

    // last server tick in which a player's interaction was processed, per player
    private static final Map<UUID, Integer> LAST_INTERACT_TICK = new HashMap<>();

    /**
     * Call once at mod init; every hook below reads IncognitoMod.SERVER, which is set only after
     * SERVER_STARTED fires.
     */
    public static void register() {
        // ---- Right-click: the entry point of the handshake -------------
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // The callback also fires on the client; only the server copy may change handshake
            // state.
            if (world.isClientSide()) return InteractionResult.PASS;
            // Skipping the off-hand call keeps one physical click from counting twice.
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (!(entity instanceof ServerPlayer target)) return InteractionResult.PASS;
            // Only player-on-player clicks matter, and clicking yourself never starts a handshake.
            if (!(player instanceof ServerPlayer viewer)) return InteractionResult.PASS;
            if (target == viewer) return InteractionResult.PASS;

            // Handle only the first interaction per player per tick; repeated
            // calls in the same tick are consumed without any effect.
            int tick = IncognitoMod.SERVER.getTickCount();
            // Returning SUCCESS here still consumes the duplicate call, so vanilla handling does
            // not run for it either. The entry is dropped on logout.
            Integer last = LAST_INTERACT_TICK.get(viewer.getUUID());
            if (last != null && last == tick) return InteractionResult.SUCCESS;
            LAST_INTERACT_TICK.put(viewer.getUUID(), tick);

            // A non-PASS result stops further processing of the click, both for an acquaintance
            // and for a stranger.
            DiscoveryData data = DiscoveryData.get(IncognitoMod.SERVER);
            if (data.knows(viewer.getUUID(), target.getUUID())) {
                // already acquainted: right-click just shows the name
                viewer.sendOverlayMessage(Component.literal(target.getGameProfile().name()));
                return InteractionResult.SUCCESS;
            }

            Handshake.handleRightClick(viewer, target);
            return InteractionResult.SUCCESS;
        });

        // ---- Proximity chat --------------------------------------------
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            // Returning false stops the vanilla broadcast, so every recipient gets the line only
            // from handleChat, as an unsigned system message.
            handleChat(sender, message.signedContent());
            return false; // cancel the global message
        });

        // ---- Commands: /incognito accept|decline|forget ----------------
        // Auto-completion: "forget" suggests only acquaintances by name
        final SuggestionProvider<CommandSourceStack> SUGGEST_ACQUAINTED = (ctx, builder) -> {
            // Console and other non-player sources get an empty suggestion list.
            if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
                var server = IncognitoMod.SERVER;
                DiscoveryData data = DiscoveryData.get(server);
                List<String> names = new ArrayList<>();
                for (UUID id : data.knownSet(player.getUUID())) {
                    // nameOf resolves online players only, so offline acquaintances are never
                    // suggested.
                    String name = Handshake.nameOf(server, id);
                    if (name != null) names.add(name);
                }
                return SharedSuggestionProvider.suggest(names, builder);
            }
            return builder.buildFuture();
        };

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(
                Commands.literal("incognito")
                    .then(Commands.literal("accept")
                        .then(Commands.argument("requester", UuidArgument.uuid())
                            .executes(ctx -> {
                                // Throws a command error for non-player sources, so the console
                                // cannot accept, decline or forget. The result is 1 whatever
                                // Handshake decides.
                                ServerPlayer p = ctx.getSource().getPlayerOrException();
                                Handshake.accept(IncognitoMod.SERVER, UuidArgument.getUuid(ctx, "requester"), p);
                                return 1;
                            })))
                    .then(Commands.literal("decline")
                        .then(Commands.argument("requester", UuidArgument.uuid())
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().getPlayerOrException();
                                Handshake.decline(IncognitoMod.SERVER, UuidArgument.getUuid(ctx, "requester"), p);
                                return 1;
                            })))
                    .then(Commands.literal("forget")
                        .then(Commands.argument("player", StringArgumentType.word())
                            .suggests(SUGGEST_ACQUAINTED)
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().getPlayerOrException();
                                Handshake.forget(IncognitoMod.SERVER, p,
                                        StringArgumentType.getString(ctx, "player"));
                                return 1;
                            })))
            );
        });

        // ---- Login/logout: join/leave messages + reminder about deleted acquaintances ----
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                onLogin(handler.player, server));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                onLogout(handler.player, server));

        // ---- Server lifecycle ------------------------------------------
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Until this runs, SERVER is null, and any hook that reads it would fail.
            IncognitoMod.SERVER = server;
        });
        // Cached discovery data and all pending requests and cooldowns are dropped, so the next
        // start begins with an empty request book.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            DiscoveryData.clearCache();
            Handshake.clearAll();
            IncognitoMod.SERVER = null;
        });
    }

    /** Global message is cancelled; proximity chat is delivered manually. */
    private static void handleChat(ServerPlayer sender, String rawText) {
        var server = IncognitoMod.SERVER;
        double radius = Config.CHAT_RADIUS.get();
        // Squared so it compares directly with distanceToSqr without a square root; a radius of 32
        // gives 1024.
        double radiusSq = radius * radius;
        boolean cross = Config.CROSS_DIMENSION.get();
        Component text = Component.literal(rawText);

        List<ServerPlayer> heard = new ArrayList<>();
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other == sender) continue;
            // With cross-dimension chat on, positions in different levels are compared as if they
            // shared one space.
            if (!cross && other.level() != sender.level()) continue;
            if (sender.distanceToSqr(other) <= radiusSq) heard.add(other);
        }

        // Keeps a server-side record of each line, because the cancelled message is never
        // broadcast.
        IncognitoMod.LOGGER.info("[proximity-chat] <{}> {}", sender.getGameProfile().name(), rawText);

        // deliver both to the sender and all listeners, in vanilla chat look
        deliver(sender, sender, text);
        for (ServerPlayer other : heard) {
            deliver(other, sender, text);
        }

        // The no-listener notice comes after the echo, so it appears below the sender's own line.
        if (heard.isEmpty()) {
            sender.sendSystemMessage(Config.colored(
                    Config.NO_LISTENER_MESSAGE, Config.NO_LISTENER_COLOR, ChatFormatting.RED));
        }
    }

    /** One chat line in vanilla style: <name> message — name depends on discovery. */
    private static void deliver(ServerPlayer recipient, ServerPlayer sender, Component text) {
        Component name;
        // The name is hidden only when the option is on and the recipient does not know the
        // sender.
        if (Config.HIDE_UNKNOWN_IN_CHAT.get()
                && !DiscoveryData.known(recipient.getUUID(), sender.getUUID())) {
            name = Tab.unknownComponent();
        } else {
            name = Component.literal(sender.getGameProfile().name());
        }
        // "chat.type.text" renders as "<name> message", the same look as vanilla chat.
        recipient.sendSystemMessage(
                Component.translatable("chat.type.text", name, text));
    }

    /**
     * Join: cache warm-up, tab set to "???", reminder about deleted
     * acquaintances, and a join message to those who already know the
     * player (private — no one else hears it).
     */
    private static void onLogin(ServerPlayer player, MinecraftServer server) {
        // warm up the cache and set up the tab with unknown names
        DiscoveryData.get(server);
        // The tab hook is installed before the blanking packet is sent.
        Tab.install(player);
        // initial blanking: the newcomer gets "???" for every online player
        // they don't know yet
        sendInitialBlanking(player);

        // did someone else break the acquaintance while this player was offline?
        DiscoveryData data = DiscoveryData.get(server);
        // Any positive count gives one message, however many forget notices were queued.
        if (data.takeForgetNotices(player.getUUID()) > 0) {
            player.sendSystemMessage(Component.literal(Config.FORGET_OFFLINE_MESSAGE.get())
                    .withStyle(Config.color(Config.FORGET_OFFLINE_COLOR.get(), ChatFormatting.RED)));
        }

        // join message to acquaintances only
        String nick = player.getGameProfile().name();
        Component join = Component.literal(fmt(Config.JOIN_MESSAGE.get(), nick))
                .withStyle(Config.color(Config.JOIN_LEAVE_COLOR.get(), ChatFormatting.YELLOW));
        // Only online players who know the newcomer hear of the join; everyone else gets nothing.
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            if (viewer == player) continue;
            if (!DiscoveryData.known(viewer.getUUID(), player.getUUID())) continue;
            viewer.sendSystemMessage(join);
        }
    }

    /** Leave: private leave message to acquaintances + clearing a pending handshake request. */
    private static void onLogout(ServerPlayer player, MinecraftServer server) {
        // no server (e.g. during shutdown): nothing to do, stopping clears our state anyway
        if (server == null) return;
        // Drops the leaver's pending requests, cooldown and tick entry, so these maps do not keep
        // departed players.
        Handshake.clear(player.getUUID());
        LAST_INTERACT_TICK.remove(player.getUUID());
        String nick = player.getGameProfile().name();
        Component leave = Component.literal(fmt(Config.LEAVE_MESSAGE.get(), nick))
                .withStyle(Config.color(Config.JOIN_LEAVE_COLOR.get(), ChatFormatting.YELLOW));
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            // The leaver may still be in the player list during disconnect.
            if (viewer == player) continue;
            if (!DiscoveryData.known(viewer.getUUID(), player.getUUID())) continue;
            viewer.sendSystemMessage(leave);
        }
    }

    /**
     * Sends the joining player one packet that sets the display name of
     * every online player they don't know yet to "???".
     */
    private static void sendInitialBlanking(ServerPlayer viewer) {
        final var server = IncognitoMod.SERVER;
        Component unknown = Tab.unknownComponent();
        List<ClientboundPlayerInfoUpdatePacket.Entry> entries = new ArrayList<>();
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other == viewer) continue;
            if (DiscoveryData.known(viewer.getUUID(), other.getUUID())) continue;
            // Only UPDATE_DISPLAY_NAME is sent, so the client reads just the "???" name. The
            // listed flag, latency, game mode, hat, order and chat session are placeholders.
            entries.add(new ClientboundPlayerInfoUpdatePacket.Entry(
                    other.getUUID(), other.getGameProfile(), true, 0, GameType.SURVIVAL,
                    unknown, true, 0, null));
        }
        // When the newcomer already knows everyone online, no packet is sent.
        if (entries.isEmpty()) return;
        viewer.connection.send(Tab.build(EnumSet.of(
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME), entries));
    }

    /** "%s" -> nick substitution that never throws: bad open holders in a
     *  user-edited config would otherwise abort the whole join handler. */
    private static String fmt(String template, String nick) {
        try {
            // For example, "%s joined" becomes "Steve joined", while "%d joined" throws and falls
            // back to "%d joined Steve".
            return String.format(template, nick);
        } catch (Exception e) {
            return template + " " + nick;
        }
    }

    private Events() {}
}
