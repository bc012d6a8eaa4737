package net.telnodor.incognito.mixin;

import java.util.Locale;

import net.telnodor.incognito.Config;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.LastSeenMessages;
import net.minecraft.network.protocol.game.ServerboundChatCommandSignedPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks configured commands at the packet-handling stage, for both unsigned and
 * signed chat commands, and tells the player the command was refused.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class CommandBlockMixin {

    /**
     * Intercepts an unsigned command. The command arrives without a leading '/'.
     */
    @Inject(method = "performUnsignedChatCommand", at = @At("HEAD"), cancellable = true)
    private void incognito$blockUnsigned(String command, CallbackInfo ci) {
        if (incognito$isBlocked(command)) {
            incognito$deny();
            // Cancelling at HEAD stops the rest of the vanilla method, so the command never runs.
            // The refusal message is already sent at this point.
            ci.cancel();
        }
    }

    /**
     * Intercepts a signed command; {@code ServerboundChatCommandSignedPacket::command()}
     * exposes the command without a leading '/'.
     */
    @Inject(method = "performSignedChatCommand", at = @At("HEAD"), cancellable = true)
    private void incognito$blockSigned(ServerboundChatCommandSignedPacket packet,
                                       LastSeenMessages lastSeen,
                                       CallbackInfo ci) {
        if (incognito$isBlocked(packet.command())) {
            incognito$deny();
            ci.cancel();
        }
    }

    /**
     * Returns {@code true} if the first token of {@code command}, lowercased, is a
     * command configured as blocked.
     */
    private boolean incognito$isBlocked(String command) {
        // Null or blank input is never blocked and is left to vanilla handling.
        if (command == null || command.isBlank()) {
            return false;
        }
        // Only the first token is compared. For example, "  TP   @a ~ ~ ~" gives "tp". A
        // namespaced form such as "minecraft:tp" is checked literally, so it is blocked only if
        // listed that way.
        String name = command.trim().split("\\s+", 2)[0].toLowerCase(Locale.ROOT);
        return Config.isBlockedCommand(name);
    }

    /**
     * Sends the player the configured refusal message in the configured color.
     */
    private void incognito$deny() {
        // The cast goes through Object because the mixin class does not extend the target type at
        // compile time. At runtime this object is the listener.
        ServerGamePacketListenerImpl self = (ServerGamePacketListenerImpl) (Object) this;
        self.player.sendSystemMessage(Config.colored(
                Config.BLOCKED_COMMAND_MESSAGE,
                Config.BLOCKED_COMMAND_COLOR,
                ChatFormatting.RED));
    }
}
