/*
 * Checks how join, leave, death and advancement lines are filtered per viewer. While hideJoinLeave
 * is set, join and leave lines go only to acquaintances, and Tab.shouldDrop decides this by
 * translation key. While hideUnknownInDeathMessages is set, a death line shows each viewer's
 * strangers as Unknown. stop restores both flags in the shared config file.
 */
package net.telnodor.incognito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Join, leave, death and advancement lines. */
class LinesTest {
    private Console console;

    @BeforeEach
    void start() throws Exception {
        console = new Console();
        console.run("join Alice", "join Bob", "join Carol");
    }

    @AfterEach
    void stop() throws Exception {
        console.server.stop();
        Console.config("{\"hideJoinLeave\": true, \"hideUnknownInDeathMessages\": true}");
    }

    @Test
    void joinAndLeaveAreToldToAcquaintancesOnly() throws Exception {
        console.acquaint("Alice", "Bob");
        // Carol is a stranger to Bob and gets no line.
        assertEquals(List.of("Alice < [YELLOW]Bob left the game"), console.run("leave Bob"));
        List<String> joined = console.run("join Bob");
        assertTrue(joined.contains("Alice < [YELLOW]Bob joined the game"));
        assertFalse(joined.stream().anyMatch(l -> l.startsWith("Carol < ") && l.contains("joined")));
    }

    @Test
    void onlyJoinAndLeaveKeysAreDroppedAndOnlyWhileHidden() throws Exception {
        assertTrue(Tab.shouldDrop(line(Component.translatable("multiplayer.player.joined", "Bob"))));
        assertTrue(Tab.shouldDrop(line(Component.translatable("multiplayer.player.left", "Bob"))));
        assertFalse(Tab.shouldDrop(line(Component.translatable("death.attack.generic", "Bob"))));
        // Plain text equal to the key is kept, so the match is on the translation key, not on the
        // text.
        assertFalse(Tab.shouldDrop(line(Component.literal("multiplayer.player.left"))));
        Console.config("{\"hideJoinLeave\": false}");
        assertFalse(Tab.shouldDrop(line(Component.translatable("multiplayer.player.left", "Bob"))));
        // With the flag off, the line reaches strangers too.
        assertEquals(List.of("Alice < Carol left the game", "Bob < Carol left the game"), console.run("leave Carol"));
    }

    private static ClientboundSystemChatPacket line(Component content) {
        return new ClientboundSystemChatPacket(content, false);
    }

    @Test
    void deathAndAdvancementLinesHideStrangersPerViewerBehindTheirFlags() throws Exception {
        console.run("join Dave");
        // Carol knows Alice and Bob, while Dave knows only Alice, so Dave's lines hide Bob.
        console.acquaint("Alice", "Carol");
        console.acquaint("Bob", "Carol");
        console.acquaint("Dave", "Alice");
        List<String> death = console.run("die Bob Alice");
        assertTrue(death.contains("Carol < Bob was slain by Alice"));
        assertTrue(death.contains("Dave < [GRAY]Unknown was slain by Alice"));
        assertTrue(console.run("advance Bob Stone Age").contains("Dave < [GRAY]Unknown has made the advancement [Stone Age]"));

        Console.config("{\"hideUnknownInDeathMessages\": false}");
        assertTrue(console.run("die Bob Alice").contains("Dave < Bob was slain by Alice"));
        // The advancement line still hides Bob with the death flag off, so it does not depend on
        // that flag.
        assertTrue(console.run("advance Bob Stone Age").contains("Dave < [GRAY]Unknown has made the advancement [Stone Age]"));
    }
}
