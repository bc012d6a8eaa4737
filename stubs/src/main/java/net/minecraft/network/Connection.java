// Stand-in (stubs/) for Minecraft's Connection: a Netty channel to one client, here an EmbeddedChannel whose
// far end is the client; received() is what reached that client, as the console prints it.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

public class Connection {
    /**
     * Only these keys have English text; render prints any other key's fallback or, lacking one,
     * the key itself, whereas the game loads every key from its language file.
     */
    private static final Map<String, String> ENGLISH = Map.of(
            "chat.type.text", "<%s> %s",
            "multiplayer.player.joined", "%s joined the game",
            "multiplayer.player.left", "%s left the game",
            "death.attack.player", "%s was slain by %s",
            "death.attack.generic", "%s died",
            "chat.type.advancement.task", "%s has made the advancement %s",
            "commands.message.display.incoming", "%s whispers to you: %s",
            "commands.message.display.outgoing", "You whisper to %s: %s");

    private final Channel channel;

    /** A channel whose pipeline holds the vanilla packet_handler. */
    public Connection() {
        this.channel = new EmbeddedChannel();
        channel.pipeline().addLast("packet_handler", new ChannelInboundHandlerAdapter());
    }

    public void send(Packet<?> packet) {
        // The packet object goes out as it is, with no encoding and no check that the connection
        // is open, unlike Minecraft's Connection, which queues packets until connected and encodes
        // them in its pipeline.
        channel.writeAndFlush(packet);
    }

    /** Every packet that reached the client since the last call, a line each. */
    public List<String> received() {
        List<String> lines = new ArrayList<>();
        for (Object packet; (packet = ((EmbeddedChannel) channel).readOutbound()) != null; ) {
            lines.add(describe(packet));
        }
        return lines;
    }

    private static String describe(Object packet) {
        if (packet instanceof ClientboundSystemChatPacket chat) {
            return (chat.overlay() ? "[action bar] " : "") + render(chat.content());
        }
        if (packet instanceof ClientboundPlayerInfoUpdatePacket info) {
            boolean names = info.actions().contains(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME);
            return "tab " + info.entries().stream().map(e -> e.profile().name() + "="
                    + (names && e.displayName() != null ? render(e.displayName()) : e.profile().name()))
                    .collect(Collectors.joining(", "));
        }
        if (packet instanceof ClientboundSoundPacket sound) {
            return "sound " + sound.sound().value().location() + " " + sound.volume() + " " + sound.pitch();
        }
        return String.valueOf(packet);
    }

    /** The text in English, each coloured part behind [COLOUR], each button's command after it in {}. */
    public static String render(Component component) {
        StringBuilder out = new StringBuilder();
        if (component.getStyle().color() != null) out.append('[').append(component.getStyle().color()).append(']');
        if (component.getContents() instanceof PlainTextContents text) {
            out.append(text.text());
        } else if (component.getContents() instanceof TranslatableContents tr) {
            Object[] args = Arrays.stream(tr.getArgs()).map(a -> a instanceof Component c ? render(c) : a).toArray();
            String fallback = tr.getFallback() != null ? tr.getFallback() : tr.getKey();
            out.append(String.format(ENGLISH.getOrDefault(tr.getKey(), fallback), args));
        }
        if (component.getStyle().clickEvent() instanceof ClickEvent.RunCommand run) {
            out.append('{').append(run.command()).append('}');
        }
        component.getSiblings().forEach(s -> out.append(render(s)));
        return out.toString();
    }
}
