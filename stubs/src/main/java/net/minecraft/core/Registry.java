// Stand-in (stubs/) for Minecraft's Registry: values by id.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, Holder<T>> values = new HashMap<>();

    public Optional<Holder<T>> get(Identifier id) {
        return Optional.ofNullable(values.get(id));
    }
}
