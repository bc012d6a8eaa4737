// Stand-in (stubs/) for Minecraft's dedicated server main: starts the server in the game dir (the first
// argument, else the working directory) and reads console lines from standard input until "stop" or its end.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
    public static void main(String[] args) throws Exception {
        MinecraftServer server = MinecraftServer.start(Path.of(args.length > 0 ? args[0] : "").toAbsolutePath());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                server.console(line).forEach(System.out::println);
            } catch (Exception e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        server.stop();
    }
}
