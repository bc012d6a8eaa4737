/*
 * Checks world/incognito-discovery.json. Acquaintances are written at stop and read at the next
 * start, while requests and cooldowns do not survive a restart. A hand-written file shows that
 * malformed entries are skipped and that a pending forget notice is shown once. Console(false)
 * keeps the file between the two starts.
 */
package net.telnodor.incognito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The discovery file, and what a stop and a new start keep. */
class PersistenceTest {
    private static final Path FILE = Console.GAME_DIR.resolve("world/incognito-discovery.json");

    private static UUID id(String name) {
        // Builds the name-based UUID of "OfflinePlayer:" plus the name, and the assertions expect
        // the players' ids to equal these.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void acquaintancesSurviveARestartWhileRequestsAndCooldownsDoNot() throws Exception {
        Console console = new Console();
        // IncognitoMod.SERVER holds the running server and is cleared by stop.
        assertSame(console.server, IncognitoMod.SERVER);
        console.run("join Alice", "join Bob", "join Carol");
        console.acquaint("Alice", "Bob");
        String accept = Console.button(console.run("click Carol Alice"), "accept");
        console.server.stop();
        assertNull(IncognitoMod.SERVER);
        assertTrue(Files.readString(FILE).contains(id("Bob").toString()));

        console = new Console(false);
        console.run("join Alice", "join Bob", "join Carol");
        // Alice hears Bob by name, so the acquaintance was reloaded; only the first two lines are
        // compared.
        assertEquals(List.of("Alice < <Bob> hi", "Bob < <Bob> hi"), console.run("chat Bob hi").subList(0, 2));
        assertEquals(List.of("Alice < [GRAY]This acquaintance request is no longer valid."), console.run("cmd Alice " + accept));
        // Carol's cooldown was not kept, so she can offer again at once.
        assertTrue(console.run("click Carol Alice").contains("Carol < [GRAY]You offered to get acquainted."));
        console.server.stop();
    }

    @Test
    void aPendingNoticeInTheFileIsShownOnceAndMalformedEntriesAreSkipped() throws Exception {
        Files.createDirectories(FILE.getParent());
        // Discovery is kept per viewer. Alice's list still yields Bob past the entry x, while the
        // key nobody and Bob's value 5 are skipped. So Alice sees Bob by name, Bob still sees
        // Alice as Unknown, and Bob has a pending notice.
        Files.writeString(FILE, "{\"discovery\": {\"nobody\": [], \"" + id("Alice") + "\": [\"x\", \"" + id("Bob")
                + "\"], \"" + id("Bob") + "\": 5}, \"pendingForget\": {\"" + id("Bob") + "\": 1, \"" + id("Alice") + "\": \"x\"}}");
        Console console = new Console(false);
        console.run("join Alice");
        List<String> joined = console.run("join Bob");
        assertTrue(joined.contains("Alice < tab Bob=Bob"));
        assertTrue(joined.contains("Bob < tab Alice=[GRAY]Unknown"));
        assertTrue(joined.contains("Bob < [RED]Someone broke off acquaintance with you."));
        console.run("leave Bob");
        assertTrue(console.run("join Bob").stream().noneMatch(l -> l.contains("broke off")));
        console.server.stop();
    }
}
