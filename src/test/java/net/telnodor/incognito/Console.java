package net.telnodor.incognito;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;

/**
 * The stand-in server, started as the start command starts it, in a game dir of this test JVM's own,
 * and fed console lines.
 */
final class Console {
    static final Path GAME_DIR;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("incognito");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    final MinecraftServer server;

    /** A start on a fresh world, or on the world the last server left. */
    Console(boolean freshWorld) throws Exception {
        if (freshWorld) Files.deleteIfExists(GAME_DIR.resolve("world/incognito-discovery.json"));
        server = MinecraftServer.start(GAME_DIR);
    }

    Console() throws Exception {
        this(true);
    }

    /** What every client received, line after line. */
    List<String> run(String... lines) throws Exception {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(server.console(line));
        return out;
    }

    /** The requester clicks the target, and the target presses [Yes]. */
    void acquaint(String requester, String target) throws Exception {
        run("cmd " + target + " " + button(run("click " + requester + " " + target), "accept"));
    }

    /** The command of the button that runs /incognito VERB. */
    static String button(List<String> out, String verb) {
        Matcher m = Pattern.compile("\\{/(incognito " + verb + " [-0-9a-f]+)}").matcher(String.join("\n", out));
        assertTrue(m.find(), "no " + verb + " button in " + out);
        return m.group(1);
    }

    /** Writes these options to the config file and loads it; keys left out keep their values. */
    static void config(String json) throws IOException {
        Files.writeString(GAME_DIR.resolve("config/incognito.json"), json);
        Config.load();
    }
}
