/*
 * Checks loading of config/incognito.json. A server start leaves a file with one key per option,
 * and a value of the wrong kind keeps that option's value and is written back. A file that is not
 * a JSON object is left as it is. Unknown colour names fall back to the given default.
 */
package net.telnodor.incognito;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;

import org.junit.jupiter.api.Test;

class LoadTest {
    /**
     * Counts the public Config fields of type Config.Value, one for each option.
     */
    private static final long OPTIONS = Arrays.stream(Config.class.getFields())
            .filter(f -> f.getType() == Config.Value.class).count();

    private static JsonObject file() throws Exception {
        return JsonParser.parseString(Files.readString(Console.GAME_DIR.resolve("config/incognito.json"))).getAsJsonObject();
    }

    @Test
    void firstStartWritesEveryOptionAndLoadKeepsDefaultsForMissingOrMisshapenKeys() throws Exception {
        new Console().server.stop();
        assertEquals(OPTIONS, file().size());
        assertEquals("Unknown", file().get("unknownName").getAsString());

        Console.config("{\"chatRadius\": 12.5, \"requestTimeoutSeconds\": \"soon\"}");
        assertEquals(12.5, Config.CHAT_RADIUS.get());
        // soon is not a number, so the timeout keeps 60 and the file is written back with 60.
        assertEquals(60, Config.REQUEST_TIMEOUT_SECONDS.get());
        assertEquals(OPTIONS, file().size());
        assertEquals(60, file().get("requestTimeoutSeconds").getAsInt());
    }

    @Test
    void malformedFileOrListKeepsCurrentValuesAndFileAndColoursFallBack() throws Exception {
        new Console().server.stop();
        List<String> blocked = Config.BLOCKED_COMMANDS.get();
        Console.config("[\"blockedCommands\"]");
        assertEquals("[\"blockedCommands\"]", Files.readString(Console.GAME_DIR.resolve("config/incognito.json")));
        Console.config("{\"blockedCommands\": [\"tell\", {}], \"unknownName\": \"Stranger\"}");
        // A list holding a non-string entry is rejected whole, while unknownName from the same
        // file still loads.
        assertEquals(blocked, Config.BLOCKED_COMMANDS.get());
        assertEquals("Stranger", Config.UNKNOWN_NAME.get());
        assertEquals(OPTIONS, file().size());

        assertEquals(ChatFormatting.GREEN, Config.color(" green ", ChatFormatting.RED));
        // bold names a format, not a colour, so the fallback is returned.
        assertEquals(ChatFormatting.RED, Config.color("bold", ChatFormatting.RED));
        assertEquals(ChatFormatting.GRAY, Config.color("mauve", ChatFormatting.GRAY));
    }
}
