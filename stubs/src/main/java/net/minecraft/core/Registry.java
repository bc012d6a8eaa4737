// Stand-in (stubs/) for Minecraft's Registry: values by id. The stand-in's registries hold nothing.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    public Optional<Holder<T>> get(Identifier id) {
        return Optional.empty();
    }
}
