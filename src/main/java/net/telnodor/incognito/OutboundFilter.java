package net.telnodor.incognito;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

/**
 * Per-player outbound filter, injected into the Netty pipeline.
 *
 * <p>Every packet sent to the player passes through here. Two kinds are handled:</p>
 * <ul>
 *   <li>{@link ClientboundPlayerInfoUpdatePacket}: tab-list display names are swapped
 *       to the "unknown" name for players the viewer's {@link DiscoveryData} does not
 *       know yet.</li>
 *   <li>{@link ClientboundSystemChatPacket}: join/leave announcements are dropped when
 *       the "hide join/leave" config flag is set; otherwise player names of unknown
 *       players in death and advancement messages are swapped.</li>
 * </ul>
 */
public class OutboundFilter extends ChannelOutboundHandlerAdapter {

    private final UUID viewer;

    public OutboundFilter(UUID viewer) {
        this.viewer = viewer;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        Object out = msg;
        try {
            // Only adds and display-name updates can put a name on the client's tab list. The
            // result may be a new packet, so the original message object is never changed.
            if (msg instanceof ClientboundPlayerInfoUpdatePacket pkt) {
                out = Tab.filterTab(pkt, viewer);
            } else if (msg instanceof ClientboundSystemChatPacket sys) {
                // Dropping a packet must still complete its promise, or anything waiting on the
                // write future would never be notified.
                if (Tab.shouldDrop(sys)) {
                    promise.setSuccess();
                    return;
                }
                out = Tab.rewriteSystemMessage(sys, viewer);
            }
        } catch (Throwable t) {
            // On any filtering error: log and pass the original packet through.
            IncognitoMod.LOGGER.error("Incognito: error while filtering outbound packet", t);
            // Resets to the unfiltered message so that a failed rewrite still delivers the packet.
            out = msg;
        }
        // The replacement packet is written with the caller's original promise.
        super.write(ctx, out, promise);
    }
}
