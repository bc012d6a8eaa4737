// Stand-in (stubs/) for Minecraft's CommandSourceStack: who runs a command, and where its output goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final Consumer<Component> output;

    /** entity is null for the console. */
    public CommandSourceStack(MinecraftServer server, Entity entity, Consumer<Component> output) {
        this.server = server;
        this.entity = entity;
        this.output = output;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public Component getDisplayName() {
        // A non-player entity is shown as "Server" here, whereas Minecraft shows that entity's own
        // display name.
        return entity instanceof ServerPlayer player ? player.getDisplayName() : Component.literal("Server");
    }

    public void sendSystemMessage(Component message) {
        output.accept(message);
    }

    public void sendFailure(Component message) {
        // The failure always reaches the output in this stub, unlike Minecraft, which drops it
        // when the source is silent or does not accept failures.
        output.accept(Component.literal("").append(message).withStyle(ChatFormatting.RED));
    }
}
