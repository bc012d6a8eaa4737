// Stand-in (stubs/) for Minecraft's Services: of the server's services, its cache of player names.
package net.minecraft.server;

import net.minecraft.server.players.UserNameToIdResolver;

public record Services(UserNameToIdResolver nameToIdCache) {
}
