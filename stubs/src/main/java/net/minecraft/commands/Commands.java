// Stand-in (stubs/) for Minecraft's Commands: the server's dispatcher, with vanilla's /msg, filled by the
// CommandRegistrationCallback as soon as it is created; a failure goes back to the source in red.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class Commands {
    public enum CommandSelection {
        DEDICATED
    }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // The target is a single word matched against player names, unlike vanilla /msg, which
        // takes an entity selector that can match several players.
        dispatcher.register(literal("msg").then(argument("targets", StringArgumentType.word())
                .then(argument("message", StringArgumentType.greedyString()).executes(ctx -> {
                    ServerPlayer target = ctx.getSource().getServer().getPlayerList()
                            .getPlayerByName(StringArgumentType.getString(ctx, "targets"));
                    if (target == null) throw new CommandSyntaxException("No player was found");
                    Component text = Component.literal(StringArgumentType.getString(ctx, "message"));
                    ctx.getSource().sendSystemMessage(
                            Component.translatable("commands.message.display.outgoing", target.getDisplayName(), text));
                    target.sendSystemMessage(Component.translatable("commands.message.display.incoming",
                            ctx.getSource().getDisplayName(), text));
                    return 1;
                }))));
        // This stub passes null where Fabric API hands listeners the server's CommandBuildContext,
        // so a listener that reads registryAccess fails here.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, CommandSelection.DEDICATED);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
}
