/*
 * Checks the tab list: each viewer sees strangers as Unknown and acquaintances by name.
 * Tab.filterTab rewrites an ADD_PLAYER packet for one viewer, returning a copy with
 * UPDATE_DISPLAY_NAME added and leaving the packet it was given as it was.
 */
package net.telnodor.incognito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.Action;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TabTest {
    private Console console;

    @BeforeEach
    void start() throws Exception {
        console = new Console();
    }

    @AfterEach
    void stop() {
        console.server.stop();
    }

    @Test
    void strangersShowAsUnknownAndAcquaintancesByName() throws Exception {
        console.run("join Alice");
        // Bob first gets the full list with real names, then an update renaming Alice to Unknown,
        // and Alice is not told of Bob's join.
        assertEquals(List.of("Alice < tab Bob=[GRAY]Unknown", "Bob < tab Alice=Alice, Bob=Bob", "Bob < Bob joined the game",
                "Bob < tab Alice=[GRAY]Unknown"), console.run("join Bob"));
        console.acquaint("Alice", "Bob");
        console.run("leave Bob");
        // Now that they are acquainted, Alice sees Bob's name and his join line, and Bob gets no
        // Unknown update.
        assertEquals(List.of("Alice < tab Bob=Bob", "Alice < [YELLOW]Bob joined the game", "Bob < tab Alice=Alice, Bob=Bob",
                "Bob < Bob joined the game"), console.run("join Bob"));
    }

    @Test
    void filterRewritesStrangersOnlyAndAddsTheDisplayNameAction() throws Exception {
        console.run("join Alice", "join Bob");
        ServerPlayer alice = console.server.getPlayerList().getPlayerByName("Alice");
        ServerPlayer bob = console.server.getPlayerList().getPlayerByName("Bob");
        var add = new ClientboundPlayerInfoUpdatePacket(EnumSet.of(Action.ADD_PLAYER), List.of(alice, bob));
        var filtered = (ClientboundPlayerInfoUpdatePacket) Tab.filterTab(add, alice.getUUID());
        assertEquals(EnumSet.of(Action.ADD_PLAYER, Action.UPDATE_DISPLAY_NAME), filtered.actions());
        assertEquals(EnumSet.of(Action.ADD_PLAYER), add.actions());
        // The viewer's own entry keeps no display name, and only the stranger Bob gets one.
        assertNull(filtered.entries().get(0).displayName());
        assertEquals("[GRAY]Unknown", Connection.render(filtered.entries().get(1).displayName()));

        var listed = new ClientboundPlayerInfoUpdatePacket(EnumSet.of(Action.UPDATE_LISTED), List.of(bob));
        // An UPDATE_LISTED packet, and one listing only the viewer, both come back as the same
        // object.
        assertSame(listed, Tab.filterTab(listed, alice.getUUID()));
        var own = new ClientboundPlayerInfoUpdatePacket(Action.ADD_PLAYER, alice);
        assertSame(own, Tab.filterTab(own, alice.getUUID()));
    }
}
