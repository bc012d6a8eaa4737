package net.telnodor.incognito;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Mutual handshake server-side: pending-request book, expiry, completion:
 * building the discovery relation, swapping names in the tab,
 * a message + sound to both sides.
 */
public final class Handshake {

    /** target uuid -> (requester uuid -> expiry instant, epoch ms). */
    private static final Map<UUID, Map<UUID, Long>> PENDING = new ConcurrentHashMap<>();

    /** requester uuid -> earliest moment a new request may be sent (epoch ms). */
    private static final Map<UUID, Long> COOLDOWN = new ConcurrentHashMap<>();

    /** Right-click on an unknown target: refresh/create a request. */
    public static void handleRightClick(ServerPlayer viewer, ServerPlayer target) {
        // mutual right-click (target already asked viewer and is waiting for
        // an answer) == both want the acquaintance -> instant completion
        if (consumeIfValid(viewer.getUUID(), target.getUUID())) {
            // The target asked first, so the target is the requester here. This argument order
            // decides who hears which completion sound.
            complete(IncognitoMod.SERVER, target, viewer);
            return;
        }
        offer(viewer, target);
    }

    /**
     * A request went out: cooldown check -> note -> message to the requester;
     * if the request is not pending yet, also the offer message to the target.
     */
    private static void offer(ServerPlayer requester, ServerPlayer target) {
        long now = System.currentTimeMillis();
        int cooldownSeconds = Config.REQUEST_COOLDOWN_SECONDS.get();
        if (cooldownSeconds > 0) {
            Long until = COOLDOWN.get(requester.getUUID());
            if (until != null && until > now) {
                // Rounds up to whole seconds: 1500 ms left shows 2, and 1 ms left shows 1.
                long secondsLeft = (until - now + 999L) / 1000L;
                requester.sendSystemMessage(Component.literal(
                        format(Config.COOLDOWN_MESSAGE.get(), Long.toString(secondsLeft)))
                        .withStyle(Config.color(Config.COOLDOWN_COLOR.get(), ChatFormatting.RED)));
                return;
            }
            // The cooldown starts at this attempt, even when it only refreshes a pending request.
            // A value of 0 or less disables the check and records nothing.
            COOLDOWN.put(requester.getUUID(), now + cooldownSeconds * 1000L);
        }
        Map<UUID, Long> byRequester = PENDING.computeIfAbsent(target.getUUID(), k -> new ConcurrentHashMap<>());
        // Checked before the put, so refreshing a live request extends its expiry without
        // notifying the target again. An expired entry counts as not pending.
        boolean alreadyPending = isValid(byRequester.get(requester.getUUID()));
        byRequester.put(requester.getUUID(), now + Config.REQUEST_TIMEOUT_SECONDS.get() * 1000L);

        // Uses UNKNOWN_NAME, so the requester never sees the target's nickname.
        requester.sendSystemMessage(Component.literal(format(Config.OFFER_MESSAGE.get(), Config.UNKNOWN_NAME.get()))
                .withStyle(Config.color(Config.OFFER_COLOR.get(), ChatFormatting.GRAY)));
        if (!alreadyPending) {
            target.sendSystemMessage(buildRequest(requester));
            // request arrived -> sound on the target
            playSound(target, Config.OFFER_SOUND.get(),
                    Config.OFFER_SOUND_VOLUME.get().floatValue(), Config.OFFER_SOUND_PITCH.get().floatValue());
        }
    }

    /** Incoming request: message with [Yes]/[No] inline buttons. */
    private static MutableComponent buildRequest(ServerPlayer requester) {
        MutableComponent msg = Component.literal(format(Config.REQUEST_MESSAGE.get(), Config.UNKNOWN_NAME.get()))
                .withStyle(Config.color(Config.REQUEST_COLOR.get(), ChatFormatting.YELLOW));
        // The buttons carry the requester's UUID, not their name, so the request stays anonymous
        // while the command can still find them.
        MutableComponent yes = button(Config.YES_BUTTON.get(), Config.YES_HOVER.get(),
                Config.color(Config.YES_COLOR.get(), ChatFormatting.GREEN),
                "/incognito accept " + requester.getStringUUID());
        MutableComponent no = button(Config.NO_BUTTON.get(), Config.NO_HOVER.get(),
                Config.color(Config.NO_COLOR.get(), ChatFormatting.RED),
                "/incognito decline " + requester.getStringUUID());
        return msg.append(Component.literal(" ")).append(yes)
                .append(Component.literal(" ")).append(no);
    }

    private static MutableComponent button(String label, String hover, ChatFormatting color, String command) {
        return Component.literal(label).withStyle(Style.EMPTY
                .withColor(color)
                .withBold(true)
                .withClickEvent(new ClickEvent.RunCommand(command))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(hover))));
    }

    /** The target accepted: complete the discovery. */
    public static void accept(MinecraftServer server, UUID requesterId, ServerPlayer acceptor) {
        // The request is consumed before the online check, so an offline requester uses it up and
        // a second click reports it as expired.
        if (!consumeIfValid(acceptor.getUUID(), requesterId)) {
            sendExpired(acceptor);
            return;
        }
        ServerPlayer requester = server.getPlayerList().getPlayer(requesterId);
        if (requester == null) {
            sendExpired(acceptor);
            return;
        }
        complete(server, requester, acceptor);
    }

    /** The target declined. */
    public static void decline(MinecraftServer server, UUID requesterId, ServerPlayer decliner) {
        if (!consumeIfValid(decliner.getUUID(), requesterId)) {
            sendExpired(decliner);
            return;
        }
        // confirmation to the decliner, then notice to the requester if online
        decliner.sendSystemMessage(Config.colored(
                Config.DECLINE_SELF_MESSAGE, Config.DECLINE_SELF_COLOR, ChatFormatting.RED));
        playSound(decliner, Config.NO_BUTTON_SOUND.get(),
                Config.NO_BUTTON_SOUND_VOLUME.get().floatValue(), Config.NO_BUTTON_SOUND_PITCH.get().floatValue());
        ServerPlayer requester = server.getPlayerList().getPlayer(requesterId);
        if (requester != null) {
            requester.sendSystemMessage(Config.colored(
                    Config.DECLINED_MESSAGE, Config.DECLINED_COLOR, ChatFormatting.RED));
            playSound(requester, Config.DECLINE_SOUND.get(),
                    Config.DECLINE_SOUND_VOLUME.get().floatValue(), Config.DECLINE_SOUND_PITCH.get().floatValue());
        }
    }

    /**
     * "forget": breaks the acquaintance on both sides (re-discovery goes
     * through the handshake again). An offline party learns about it on
     * their next login (pending forget notice).
     */
    public static void forget(MinecraftServer server, ServerPlayer breaker, String targetName) {
        DiscoveryData data = DiscoveryData.get(server);
        // An offline player resolves through the server's cache of the players it has seen.
        UUID targetId = resolveUuid(server, targetName);

        // Forgetting yourself, or someone you do not know, gives the not-acquainted message.
        if (targetId == null || targetId.equals(breaker.getUUID())
                || !data.knows(breaker.getUUID(), targetId)) {
            breaker.sendSystemMessage(Component.literal(format(Config.NOT_ACQUAINTED_MESSAGE.get(), targetName))
                    .withStyle(Config.color(Config.NOT_ACQUAINTED_COLOR.get(), ChatFormatting.RED)));
            return;
        }

        String targetNick = nameOf(server, targetId);
        if (targetNick == null) targetNick = targetName;
        // severing the acquaintance is a two-party relation: both sides'
        // view of each other collapses back to unknown
        data.forget(breaker.getUUID(), targetId);
        data.forget(targetId, breaker.getUUID());
        // immediate, locally visible result for both parties
        ServerPlayer targetOnline = server.getPlayerList().getPlayer(targetId);
        if (targetOnline != null) {
            // Each side's tab entry for the other reverts to unknown right away.
            Tab.rehide(breaker, targetOnline);
            Tab.rehide(targetOnline, breaker);
        }

        breaker.sendSystemMessage(Component.literal(format(Config.FORGET_SELF_MESSAGE.get(), targetNick))
                .withStyle(Config.color(Config.FORGET_SELF_COLOR.get(), ChatFormatting.YELLOW)));
        float forgetVol = Config.FORGET_SOUND_VOLUME.get().floatValue();
        float forgetPitch = Config.FORGET_SOUND_PITCH.get().floatValue();
        playSound(breaker, Config.FORGET_SOUND.get(), forgetVol, forgetPitch);

        if (targetOnline != null) {
            targetOnline.sendSystemMessage(Component.literal(
                    format(Config.FORGET_OTHER_MESSAGE.get(), breaker.getGameProfile().name()))
                    .withStyle(Config.color(Config.FORGET_OTHER_COLOR.get(), ChatFormatting.RED)));
            // same break sound for both sides
            playSound(targetOnline, Config.FORGET_SOUND.get(), forgetVol, forgetPitch);
        } else {
            // offline: notice is shown on the next login
            data.queueForgetNotice(targetId);
        }
    }

    /** Nickname -> uuid of an online player, else of one the server has seen, or null. */
    private static UUID resolveUuid(MinecraftServer server, String name) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) return online.getUUID();
        return server.services().nameToIdCache().get(name).map(NameAndId::id).orElse(null);
    }

    /** uuid -> current nickname of an online player, or null. */
    public static String nameOf(MinecraftServer server, UUID id) {
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        return online != null ? online.getGameProfile().name() : null;
    }

    private static void complete(MinecraftServer server, ServerPlayer requester, ServerPlayer acceptor) {
        // Also removes any request going the other way, so no stale crossing request outlives the
        // completion.
        consumeIfValid(requester.getUUID(), acceptor.getUUID());
        DiscoveryData data = DiscoveryData.get(server);
        // Discovery is recorded in both directions before the display packets go out.
        data.discover(requester.getUUID(), acceptor.getUUID());
        data.discover(acceptor.getUUID(), requester.getUUID());

        // immediate display refresh: both sides are resent to each other
        requester.connection.send(new ClientboundPlayerInfoUpdatePacket(
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME, acceptor));
        acceptor.connection.send(new ClientboundPlayerInfoUpdatePacket(
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME, requester));

        // overlay with the other's nickname, private, buttonless
        flash(requester, acceptor.getGameProfile().name());
        flash(acceptor, requester.getGameProfile().name());
        playSound(requester, Config.ACCEPT_SOUND.get(),
                Config.ACCEPT_SOUND_VOLUME.get().floatValue(), Config.ACCEPT_SOUND_PITCH.get().floatValue());
        playSound(acceptor, Config.YES_BUTTON_SOUND.get(),
                Config.YES_BUTTON_SOUND_VOLUME.get().floatValue(), Config.YES_BUTTON_SOUND_PITCH.get().floatValue());
    }

    /** Action-bar feedback after a completed handshake; the other's
     *  nickname is substituted into %s. */
    private static void flash(ServerPlayer viewer, String otherNick) {
        viewer.sendOverlayMessage(Component.literal(
                format(Config.ACQUAINTED_MESSAGE.get(), otherNick))
                .withStyle(Config.color(Config.ACQUAINTED_COLOR.get(), ChatFormatting.GREEN)));
    }

    /** Plays a sound to this player only, at their position. Unregistered
     *  ids are sent as variable-range events. Empty id = silent. */
    private static void playSound(ServerPlayer player, String id, float volume, float pitch) {
        if (id == null || id.isBlank()) return;
        // tryParse returns null for an id that is not valid, which makes the sound silent.
        Identifier soundId = Identifier.tryParse(id.trim());
        if (soundId == null) return;
        SoundEvent event = BuiltInRegistries.SOUND_EVENT.get(soundId)
                .map(Holder::value)
                .orElse(null);
        // Ids missing from the registry still play if the client has that sound, for example from
        // a resource pack.
        if (event == null) event = SoundEvent.createVariableRangeEvent(soundId);
        // The packet goes to this player only, at their own position, with a fixed seed of 0.
        player.connection.send(new ClientboundSoundPacket(
                Holder.direct(event), SoundSource.PLAYERS,
                player.getX(), player.getY(), player.getZ(), volume, pitch, 0L));
    }

    private static void sendExpired(ServerPlayer player) {
        player.sendSystemMessage(Component.literal(Config.EXPIRED_MESSAGE.get())
                .withStyle(ChatFormatting.GRAY));
    }

    /** Cleaning up on logout: the leaver's own requests and ongoing offers. */
    public static void clear(UUID playerId) {
        // Removes the player as a target here, then as a requester in every other book, then their
        // cooldown.
        PENDING.remove(playerId);
        for (Map<UUID, Long> m : PENDING.values()) {
            m.remove(playerId);
        }
        COOLDOWN.remove(playerId);
    }

    public static void clearAll() {
        PENDING.clear();
        COOLDOWN.clear();
    }

    /** Consumes the request: true if there was a valid, unexpired one. */
    private static boolean consumeIfValid(UUID target, UUID requester) {
        Map<UUID, Long> byRequester = PENDING.get(target);
        if (byRequester == null) return false;
        // The entry is removed whether or not it has expired, so expired entries are cleaned up
        // too. An emptied inner map is dropped.
        Long expiry = byRequester.remove(requester);
        if (byRequester.isEmpty()) PENDING.remove(target);
        return isValid(expiry);
    }

    private static boolean isValid(Long expiry) {
        // Strictly greater, so a request whose expiry equals now counts as expired.
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /** One-slot substitution that never throws: user-edited configs with
     *  stray or mismatched format holders must not crash the
     *  handshake handlers. */
    private static String format(String template, String arg) {
        try {
            // Unlike Events.fmt, the fallback drops the argument: "%d left" stays "%d left".
            return String.format(template, arg);
        } catch (Exception e) {
            return template;
        }
    }

    private Handshake() {}
}
