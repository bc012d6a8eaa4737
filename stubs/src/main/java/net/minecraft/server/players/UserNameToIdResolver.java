// Stand-in (stubs/) for Minecraft's name-to-id cache: every player who joined since the server started,
// by name, ignoring case.
package net.minecraft.server.players;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class UserNameToIdResolver {
    private final Map<String, NameAndId> byName = new HashMap<>();

    public void add(NameAndId entry) {
        byName.put(entry.name().toLowerCase(Locale.ROOT), entry);
    }

    public Optional<NameAndId> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }
}
