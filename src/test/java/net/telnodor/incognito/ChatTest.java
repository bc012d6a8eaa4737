/*
 * Checks proximity chat. Each test joins four players on a new server. A chat line is expected
 * only at players within chatRadius of the sender and in the same dimension, a stranger's name
 * shows as Unknown, and a sender whom nobody else hears is told so.
 */
package net.telnodor.incognito;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChatTest {
    private Console console;

    @BeforeEach
    void start() throws Exception {
        console = new Console();
        // Bob stands 10 blocks from Alice and Carol 100 blocks away; Dave has Alice's coordinates
        // but is in the_nether.
        console.run("join Alice 0 64 0", "join Bob 10 64 0", "join Carol 100 64 0", "join Dave 0 64 0 the_nether");
    }

    @AfterEach
    void stop() throws Exception {
        console.server.stop();
        Console.config("{\"chatRadius\": 40.0, \"crossDimension\": false, \"hideUnknownNamesInChat\": true}");
    }

    @Test
    void chatIsHeardWithinTheRadiusInTheSameDimension() throws Exception {
        assertEquals(List.of("Alice < <Alice> hi", "Bob < <[GRAY]Unknown> hi"), console.run("chat Alice hi"));
        assertEquals(List.of("Carol < <Carol> hi", "Carol < [RED]No one heard you"), console.run("chat Carol hi"));
    }

    @Test
    void radiusIsInclusiveCrossDimensionReachesOtherLevelsAndNamesCanShow() throws Exception {
        Console.config("{\"chatRadius\": 10.0, \"crossDimension\": true, \"hideUnknownNamesInChat\": false}");
        // With the radius at 10, Bob at exactly 10 blocks is heard and Carol at 10.01 blocks is
        // not.
        console.run("move Carol 10.01 64 0");
        assertEquals(List.of("Alice < <Alice> hi", "Bob < <Alice> hi", "Dave < <Alice> hi"), console.run("chat Alice hi"));
    }
}
