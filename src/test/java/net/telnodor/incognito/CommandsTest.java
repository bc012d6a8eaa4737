/*
 * Checks the incognito forget command and the blocking of private-message commands. Forget ends an
 * acquaintance on both sides, tells an offline partner once at their next login, and offers only
 * online acquaintances as completions. A blocked command is refused by its first word, whether it
 * is sent plain or signed. Each test joins three players on a new server, and stop writes the
 * blocked list back to the shared config file so later tests see it again.
 */
package net.telnodor.incognito;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandsTest {
    /**
     * The refusal that every blocked command gets, sent to Alice alone.
     */
    private static final String BLOCKED = "Alice < [RED]This command is disabled. Communicate with your voice within radius of hearing.";
    private Console console;

    @BeforeEach
    void start() throws Exception {
        console = new Console();
        console.run("join Alice", "join Bob", "join Carol");
    }

    @AfterEach
    void stop() throws Exception {
        console.server.stop();
        Console.config("{\"blockedCommands\": [\"msg\", \"tell\", \"w\", \"whisper\", \"teammsg\", \"tm\", \"me\", \"say\"]}");
    }

    @Test
    void forgetBreaksOffOnBothSidesAndSuggestsOnlineAcquaintances() throws Exception {
        console.acquaint("Alice", "Bob");
        console.acquaint("Carol", "Alice");
        // Carol is acquainted with Alice but offline, so she is left out of the suggestions below.
        console.run("leave Carol");
        assertEquals(List.of("Alice < suggestions: Bob"), console.run("suggest Alice incognito forget "));
        assertEquals(List.of("Alice < tab Bob=[GRAY]Unknown", "Alice < [YELLOW]You broke off acquaintance with Bob.",
                "Alice < sound minecraft:entity.item.break 1.0 1.0", "Bob < tab Alice=[GRAY]Unknown",
                "Bob < [RED]Alice broke off acquaintance with you.", "Bob < sound minecraft:entity.item.break 1.0 1.0"),
                console.run("cmd Alice incognito forget Bob"));
        // The acquaintance is already gone, so a second forget is refused and Bob gets no message.
        assertEquals(List.of("Alice < [RED]You are not acquainted with Bob."), console.run("cmd Alice incognito forget Bob"));
        assertEquals(List.of("Alice < [RED]You are not acquainted with Alice."), console.run("cmd Alice incognito forget Alice"));
        // Without a player, as when run from the console, the command is refused.
        assertEquals(List.of("console < [RED]A player is required to run this command here"),
                console.run("incognito forget Bob"));
    }

    @Test
    void anOfflineAcquaintanceIsToldAtTheirNextLoginOnce() throws Exception {
        console.acquaint("Alice", "Bob");
        console.run("leave Bob");
        assertEquals(List.of("Alice < [YELLOW]You broke off acquaintance with Bob.",
                "Alice < sound minecraft:entity.item.break 1.0 1.0"), console.run("cmd Alice incognito forget Bob"));
        // Bob learns only that someone broke it off, not who, and the next login below shows
        // nothing more.
        assertEquals(List.of("Bob < [RED]Someone broke off acquaintance with you."),
                console.run("join Bob").stream().filter(l -> l.contains("broke off")).toList());
        console.run("leave Bob");
        assertEquals(List.of(), console.run("join Bob").stream().filter(l -> l.contains("broke off")).toList());
    }

    @Test
    void blockedCommandsAreRefusedOnBothPathsByTheirFirstWord() throws Exception {
        assertEquals(List.of(BLOCKED), console.run("cmd Alice msg Bob hi"));
        // This is expected to be refused as well, despite the extra space and the upper case.
        assertEquals(List.of(BLOCKED), console.run("signed Alice  MSG Bob hi"));
        // msgs is not on the list, so it reaches the dispatcher, which has no such command.
        assertEquals(List.of("Alice < [RED]Unknown or incomplete command"), console.run("cmd Alice msgs Bob hi"));
        Console.config("{\"blockedCommands\": [\"tell\"]}");
        assertEquals(List.of("Alice < You whisper to Bob: hi", "Bob < Alice whispers to you: hi"),
                console.run("signed Alice msg Bob hi"));
    }
}
