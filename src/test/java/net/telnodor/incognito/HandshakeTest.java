/*
 * Checks the acquaintance handshake: clicking a player sends them an anonymous offer with Yes and
 * No buttons, accepting lets both see each other's names, declining tells both, and each button
 * works once. A request expires after requestTimeoutSeconds, and a requester must wait
 * requestCooldownSeconds before offering again. Clicking back at a player whose request is pending
 * completes the acquaintance at once. stop restores both timings in the shared config file.
 */
package net.telnodor.incognito;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HandshakeTest {
    private static final String EXPIRED = "[GRAY]This acquaintance request is no longer valid.";
    private Console console;

    @BeforeEach
    void start() throws Exception {
        console = new Console();
        console.run("join Alice", "join Bob");
    }

    @AfterEach
    void stop() throws Exception {
        console.server.stop();
        Console.config("{\"requestCooldownSeconds\": 10, \"requestTimeoutSeconds\": 60}");
    }

    @Test
    void clickOffersAndAcceptMakesThemAcquainted() throws Exception {
        List<String> offer = console.run("click Alice Bob");
        String accept = Console.button(offer, "accept");
        String decline = Console.button(offer, "decline");
        // Bob's offer does not name Alice, and Alice sees only a confirmation.
        assertEquals(List.of("Alice < [GRAY]You offered to get acquainted.",
                "Bob < [YELLOW]Someone wants to get acquainted with you. [GREEN][Yes]{/" + accept + "} [RED][No]{/" + decline + "}",
                "Bob < sound minecraft:block.note_block.pling 1.0 1.0"), offer);
        assertEquals(List.of("Alice < tab Bob=Bob", "Alice < [action bar] [GREEN]You met: Bob",
                "Alice < sound minecraft:entity.experience_orb.pickup 1.0 1.0", "Bob < tab Alice=Alice",
                "Bob < [action bar] [GREEN]You met: Alice", "Bob < sound minecraft:ui.button.click 1.0 1.0"),
                console.run("cmd Bob " + accept));
        // The request is used up, so the same accept command is now stale.
        assertEquals(List.of("Bob < " + EXPIRED), console.run("cmd Bob " + accept));
        // Clicking an acquaintance shows their name in the action bar instead of sending a new
        // offer.
        assertEquals(List.of("Alice < [action bar] Bob"), console.run("click Alice Bob"));
    }

    @Test
    void declineTellsBothOnce() throws Exception {
        String decline = Console.button(console.run("click Alice Bob"), "decline");
        assertEquals(List.of("Alice < [RED]Your acquaintance request was declined.",
                "Alice < sound minecraft:entity.villager.no 1.0 1.0", "Bob < [RED]You declined the acquaintance.",
                "Bob < sound minecraft:ui.button.click 1.0 1.0"), console.run("cmd Bob " + decline));
        assertEquals(List.of("Bob < " + EXPIRED), console.run("cmd Bob " + decline));
    }

    @Test
    void cooldownRefusesAndARefreshDoesNotNotifyAgain() throws Exception {
        Console.config("{\"requestCooldownSeconds\": 1}");
        console.run("click Alice Bob");
        assertEquals(List.of("Alice < [RED]You can offer to get acquainted again in 1 s."), console.run("click Alice Bob"));
        // Sleeping past the 1 s cooldown lets Alice offer again, and Bob gets no second notice for
        // the refreshed request.
        console.run("sleep 1.05");
        assertEquals(List.of("Alice < [GRAY]You offered to get acquainted."), console.run("click Alice Bob"));
    }

    @Test
    void requestExpiresAfterTheTimeout() throws Exception {
        Console.config("{\"requestTimeoutSeconds\": 1}");
        String accept = Console.button(console.run("click Alice Bob"), "accept");
        // 1.05 s passes the 1 s timeout, so the accept command from before is stale.
        console.run("sleep 1.05");
        assertEquals(List.of("Bob < " + EXPIRED), console.run("cmd Bob " + accept));
    }

    @Test
    void clickingBackCompletesAtOnce() throws Exception {
        console.run("click Alice Bob");
        // Alice's request to Bob is still pending, so Bob's click completes it without any button
        // being pressed.
        List<String> out = console.run("click Bob Alice");
        // Only bracketed lines are kept, which leaves out the tab and sound lines.
        assertEquals(List.of("Alice < [action bar] [GREEN]You met: Bob"), out.stream().filter(l -> l.startsWith("Alice < [")).toList());
        assertEquals(List.of("Bob < [action bar] [GREEN]You met: Alice"), out.stream().filter(l -> l.startsWith("Bob < [")).toList());
    }
}
