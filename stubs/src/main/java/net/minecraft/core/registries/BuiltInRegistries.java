// Stand-in (stubs/) for Minecraft's BuiltInRegistries: the stand-in registers no sounds, so every sound id
// goes out as a variable-range event.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;

public final class BuiltInRegistries {
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();

    private BuiltInRegistries() {
    }
}
