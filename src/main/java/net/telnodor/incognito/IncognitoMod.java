package net.telnodor.incognito;

import net.fabricmc.api.ModInitializer;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point (Fabric edition). Everything runs on the server side:
 * changes reach the clients through vanilla tab/chat packets.
 */
public class IncognitoMod implements ModInitializer {

    public static final String MODID = "incognito";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * Current server instance (null while not running). Written by the
     * ServerLifecycleEvents.
     */
    public static volatile MinecraftServer SERVER = null;

    @Override
    public void onInitialize() {
        // Config is loaded before any handler is registered, so every handler sees loaded values.
        Config.load();
        Events.register();
        LOGGER.info("[incognito] initialised (Fabric, server-side)");
    }
}
