// Stand-in (stubs/) for Minecraft's Level: one dimension of the server's world.
package net.minecraft.world.level;

public class Level {
    private final String name;

    public Level(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public boolean isClientSide() {
        return false;
    }
}
