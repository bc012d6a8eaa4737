// Stand-in (stubs/) for Minecraft's UuidArgument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;

public class UuidArgument implements ArgumentType<UUID> {
    public static UuidArgument uuid() {
        return new UuidArgument();
    }

    public static UUID getUuid(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    @Override
    public UUID parse(String input) throws CommandSyntaxException {
        try {
            return UUID.fromString(input);
        } catch (IllegalArgumentException e) {
            // Gives a plain-text message; Minecraft's UuidArgument throws its translatable
            // argument.uuid.invalid error instead.
            throw new CommandSyntaxException("Invalid UUID: " + input);
        }
    }
}
