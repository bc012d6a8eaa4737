package net.telnodor.incognito;

import io.netty.channel.Channel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameType;

/**
 * Tab-list machinery: building player-info packets, pushing re-hides, filtering
 * system messages and tapping into the outbound stream.
 *
 * <p>The reflection on the entries field, the Netty-channel discovery and the
 * translation keys for join/leave lines are kept localized here.</p>
 */
public final class Tab {

    /**
     * The field in the player-info packet that actually stores the list of entries.
     * Located by type rather than by name.
     */
    private static final Field ENTRIES_FIELD = findEntriesField();

    /**
     * Translation keys of "player joined/left the game" messages that
     * {@link #shouldDrop} considers subject to the "hide join/leave" configuration
     * flag.
     */
    private static final Set<String> JOIN_LEAVE_KEYS = Set.of(
            "multiplayer.player.joined",
            "multiplayer.player.joined.renamed",
            "multiplayer.player.left");

    /**
     * Takes the first non-static List-typed field declared on the packet class. If none exists,
     * the static initializer throws and Tab fails to load.
     */
    private static Field findEntriesField() {
        for (Field f : ClientboundPlayerInfoUpdatePacket.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && List.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                return f;
            }
        }
        throw new IllegalStateException(
                "Incognito: could not locate the entries field of ClientboundPlayerInfoUpdatePacket");
    }

    /**
     * Builds a player-info packet carrying a prepared list of entries.
     *
     * <p>The packet is instantiated with an empty list, then the list is swapped
     * through reflection.</p>
     */
    public static ClientboundPlayerInfoUpdatePacket build(
            EnumSet<ClientboundPlayerInfoUpdatePacket.Action> actions,
            List<ClientboundPlayerInfoUpdatePacket.Entry> entries) {
        // The entries list is stored by reference, not copied. Callers must not change it after
        // the packet is built.
        ClientboundPlayerInfoUpdatePacket pkt = new ClientboundPlayerInfoUpdatePacket(actions, List.of());
        try {
            ENTRIES_FIELD.set(pkt, entries);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Incognito: failed to populate player-info packet", e);
        }
        return pkt;
    }

    /**
     * Re-hides a player on the viewer's tab list.
     *
     * <p>Sends only the "UPDATE_DISPLAY_NAME" action, with the target's display name set
     * to {@link #unknownComponent()}.</p>
     */
    public static void rehide(ServerPlayer viewer, ServerPlayer target) {
        // Only UPDATE_DISPLAY_NAME is in the action set, so only the display name matters. The
        // other arguments are placeholders that satisfy the record constructor.
        ClientboundPlayerInfoUpdatePacket.Entry entry = new ClientboundPlayerInfoUpdatePacket.Entry(
                target.getUUID(),
                target.getGameProfile(),
                true, // listed
                0, // latency
                GameType.SURVIVAL, // gameMode, not sent with this action
                unknownComponent(),
                true, // showHat
                0, // listOrder
                null);
        viewer.connection.send(build(
                EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME),
                List.of(entry)));
    }

    /** The configured "unknown player" display name, styled. */
    public static Component unknownComponent() {
        // The config values are read on every call, so a changed name or color applies to the next
        // packet built.
        return Component
                .literal(Config.UNKNOWN_NAME.get())
                .withStyle(Config.color(Config.UNKNOWN_COLOR.get(), ChatFormatting.GRAY));
    }

    /**
     * Rewrites a player-info packet so the viewer never sees the name of an entry they
     * haven't been allowed to know about.
     *
     * <p>Returns the packet unchanged when there's nothing to do; otherwise builds a new
     * equivalent packet where every unknown UUID has had its display name replaced with
     * the "unknown" name (and, if the packet didn't already carry a display-name action,
     * one is added).</p>
     */
    public static Packet<?> filterTab(ClientboundPlayerInfoUpdatePacket pkt, UUID viewer) {
        EnumSet<ClientboundPlayerInfoUpdatePacket.Action> actions = pkt.actions();
        // Latency, game-mode or listed-only updates carry no name, so they go through as the same
        // packet object.
        if (!actions.contains(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER)
                && !actions.contains(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME)) {
            // Cheap fast path: neither an add nor a display-name update.
            return pkt;
        }

        List<ClientboundPlayerInfoUpdatePacket.Entry> entries = pkt.entries();
        // The list is copied only when the first unknown entry appears. A fully known packet
        // allocates nothing and is returned as is.
        List<ClientboundPlayerInfoUpdatePacket.Entry> rewritten = null; // lazy copy
        Component unknown = null; // lazy, built only on first actually rewritten name
        for (int i = 0; i < entries.size(); i++) {
            ClientboundPlayerInfoUpdatePacket.Entry e = entries.get(i);
            if (!DiscoveryData.known(viewer, e.profileId())) {
                if (rewritten == null) {
                    rewritten = new ArrayList<>(entries);
                    // One unknown component is shared by every rewritten entry in this packet.
                    unknown = unknownComponent();
                }
                // Every field except the display name is kept, so the profile, latency and chat
                // session still reach the client.
                rewritten.set(i, new ClientboundPlayerInfoUpdatePacket.Entry(
                        e.profileId(),
                        e.profile(),
                        e.listed(),
                        e.latency(),
                        e.gameMode(),
                        unknown,
                        e.showHat(),
                        e.listOrder(),
                        e.chatSession()));
            }
        }

        if (rewritten == null) {
            return pkt; // everything was already known
        }

        EnumSet<ClientboundPlayerInfoUpdatePacket.Action> newActions = actions;
        // Without UPDATE_DISPLAY_NAME the display-name field is not sent, and the replacement
        // would never reach the client. The set is copied so the incoming packet's set stays
        // unchanged. For example, {ADD_PLAYER, UPDATE_LISTED} becomes {ADD_PLAYER, UPDATE_LISTED,
        // UPDATE_DISPLAY_NAME}.
        if (!actions.contains(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME)) {
            newActions = EnumSet.copyOf(actions);
            newActions.add(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME);
        }
        return build(newActions, rewritten);
    }

    /**
     * Decides whether a system chat message is a "join/leave announcement" that should be
     * dropped rather than forwarded to the client, based on the
     * {@code hideJoinLeave} configuration flag.
     *
     * <p>Only the translation keys listed in {@link #JOIN_LEAVE_KEYS} are affected;
     * everything else flows through untouched.</p>
     */
    public static boolean shouldDrop(ClientboundSystemChatPacket sys) {
        // The flag is checked first so that no component inspection happens when the feature is
        // off.
        if (!Config.HIDE_JOIN_LEAVE.get()) {
            return false;
        }
        Component content = sys.content();
        if (content == null) {
            return false;
        }
        // Only the top-level contents are tested. A join line nested inside another component is
        // not matched.
        if (content.getContents() instanceof TranslatableContents tc) {
            return JOIN_LEAVE_KEYS.contains(tc.getKey());
        }
        return false;
    }

    /**
     * Rewrites a death or advancement system message, replacing every player name that
     * resolves to a player unknown to the viewer with the "unknown" name.
     *
     * <p>Player names are recognized by a {@code HoverEvent.ShowEntity} style pointing
     * at a player; the whole component tree (translatable arguments and siblings) is
     * walked.</p>
     *
     * <p>Returns the original packet if it is an overlay, the matching feature is off,
     * or nothing was changed.</p>
     */
    public static ClientboundSystemChatPacket rewriteSystemMessage(ClientboundSystemChatPacket sys, UUID viewer) {
        if (sys.overlay()) {
            return sys; // overlay (action bar) messages are left alone
        }
        boolean hideDeath = Config.HIDE_UNKNOWN_IN_DEATH.get();
        boolean hideAdvancements = Config.HIDE_UNKNOWN_IN_ADVANCEMENTS.get();
        if (!hideDeath && !hideAdvancements) {
            return sys;
        }
        Component content = sys.content();
        if (content == null) {
            return sys;
        }
        if (!(content.getContents() instanceof TranslatableContents tc)) {
            return sys;
        }
        String key = tc.getKey();
        // This is a prefix match. For example, "death.attack.player" counts as a death key, but
        // only while its own flag is on.
        boolean isDeath = hideDeath && key.startsWith("death.");
        boolean isAdvancement = hideAdvancements && key.startsWith("chat.type.advancement.");
        if (!isDeath && !isAdvancement) {
            return sys;
        }
        // A one-element array lets the recursive calls set a shared flag.
        boolean[] changed = { false };
        Component rewritten = rewriteNames(content, viewer, changed);
        if (!changed[0]) {
            return sys;
        }
        // Overlay is false here because overlay messages returned earlier.
        return new ClientboundSystemChatPacket(rewritten, false);
    }

    /**
     * Recursively rewrites a component tree, replacing player names that must not be
     * displayed to this viewer with {@link #unknownComponent()}. The {@code changed} array
     * acts as a mutable flag: every substitution sets it to {@code true}, letting the
     * caller skip rebuilding the packet if nothing was touched.
     *
     * <p>Reconstruction uses {@link MutableComponent#create} with the original style, then
     * reattaches the (possibly rewritten) siblings.</p>
     */
    private static Component rewriteNames(Component comp, UUID viewer, boolean[] changed) {
        // A component whose hover shows an unknown player is replaced whole.
        UUID playerId = playerUuidFromHover(comp);
        // The replacement drops the component's own siblings and arguments as well. Components
        // naming known players fall through and are still walked.
        if (playerId != null && !DiscoveryData.known(viewer, playerId)) {
            changed[0] = true;
            return unknownComponent();
        }

        ComponentContents contents = comp.getContents();
        if (contents instanceof TranslatableContents tc) {
            // Non-Component arguments, such as strings or numbers, are left untouched.
            Object[] args = tc.getArgs();
            Object[] newArgs = null;
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof Component argComp) {
                    Component rewrittenArg = rewriteNames(argComp, viewer, changed);
                    // This is an identity check. rewriteNames returns the same instance when
                    // nothing inside changed.
                    if (rewrittenArg != argComp) {
                        if (newArgs == null) {
                            // The array is cloned so the original contents, still held by the
                            // incoming packet, are not mutated.
                            newArgs = args.clone();
                        }
                        newArgs[i] = rewrittenArg;
                    }
                }
            }
            if (newArgs != null) {
                contents = new TranslatableContents(tc.getKey(), tc.getFallback(), newArgs);
            }
        }

        List<Component> siblings = comp.getSiblings();
        List<Component> newSiblings = null;
        for (int i = 0; i < siblings.size(); i++) {
            Component sib = siblings.get(i);
            Component rewrittenSib = rewriteNames(sib, viewer, changed);
            if (rewrittenSib != sib) {
                if (newSiblings == null) {
                    newSiblings = new ArrayList<>(siblings);
                }
                newSiblings.set(i, rewrittenSib);
            }
        }

        // Identity comparison: contents are replaced only when an argument was rewritten.
        if (contents == comp.getContents() && newSiblings == null) {
            // We are untouched and safe to return as-is.
            return comp;
        }

        // The original style is kept, including the hover event of a known player.
        MutableComponent result = MutableComponent.create(contents).setStyle(comp.getStyle());
        for (Component s : newSiblings != null ? newSiblings : siblings) {
            result.append(s);
        }
        return result;
    }

    private static UUID playerUuidFromHover(Component comp) {
        if (comp.getStyle().getHoverEvent() instanceof HoverEvent.ShowEntity show) {
            HoverEvent.EntityTooltipInfo info = show.entity();
            // Hovers on other entity types, such as mobs in death messages, are ignored.
            if (info.type == EntityType.PLAYER) {
                return info.uuid;
            }
        }
        return null;
    }

    /**
     * Installs the outbound filter on the player's Netty channel.
     *
     * <p>The channel is reached through reflection (the {@code Connection} in the
     * listener, then the {@code Channel} in the {@code Connection}), with field
     * types as anchors rather than names, at the cost of depending on the first
     * field of each type.</p>
     *
     * <p>The filter is added:</p>
     * <ul>
     *   <li>On the event loop thread of the channel (so the addition is thread-safe
     *       with Netty).</li>
     *   <li>Before the vanilla {@code packet_handler}, so it sees outbound packets
     *       before they are encoded.</li>
     * </ul>
     */
    public static void install(ServerPlayer player) {
        Channel channel = channelOf(player);
        if (channel == null) {
            IncognitoMod.LOGGER.warn("Incognito: could not obtain channel for {}, tab hiding disabled for them",
                    player.getGameProfile().name());
            return;
        }
        UUID viewer = player.getUUID();
        final Runnable add = () -> {
            try {
                // This guard makes repeated installs on one channel harmless. If packet_handler is
                // absent, no filter is added and nothing is logged.
                if (channel.pipeline().get("incognito_filter") == null
                        && channel.pipeline().get("packet_handler") != null) {
                    // Outbound writes travel from packet_handler toward the head. A handler placed
                    // before it sees packet objects before they are encoded.
                    channel.pipeline().addBefore("packet_handler", "incognito_filter", new OutboundFilter(viewer));
                }
            } catch (Throwable t) {
                IncognitoMod.LOGGER.error("Incognito: failed to install the tab filter", t);
            }
        };
        if (channel.eventLoop().inEventLoop()) {
            add.run();
        } else {
            // A queued install means that packets written before the task runs pass unfiltered.
            channel.eventLoop().execute(add);
        }
    }

    /**
     * Walks the network hierarchy (Listener → Connection → Channel) and
     * returns the player's Netty channel, or {@code null} if any step fails.
     *
     * <p>Resolution is based on field types, not field names.</p>
     */
    private static Channel channelOf(ServerPlayer player) {
        try {
            Object listener = player.connection;
            // If the listener declares several Connection fields, the first one returned by
            // reflection wins, and the JVM does not specify that order.
            Object conn = firstFieldOfType(listener, Connection.class);
            if (conn == null) {
                return null;
            }
            // The field value may be null, which the caller treats the same as a failed lookup.
            return (Channel) firstFieldOfType(conn, Channel.class);
        } catch (Throwable t) {
            IncognitoMod.LOGGER.error("Incognito: reflection failed while resolving the player channel", t);
            return null;
        }
    }

    /**
     * Returns the value of the first declared non-static field (parents included)
     * whose type is assignable to {@code type}, or {@code null} if there is none.
     */
    private static Object firstFieldOfType(Object obj, Class<?> type) throws IllegalAccessException {
        // Fields of the concrete class are checked before those of its superclasses.
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && type.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return f.get(obj);
                }
            }
        }
        return null;
    }

    private Tab() {
    }
}
