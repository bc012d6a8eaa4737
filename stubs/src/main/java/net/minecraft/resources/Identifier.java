// Stand-in (stubs/) for Minecraft's Identifier: namespace:path, the namespace "minecraft" when left out.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /** Null for an id with characters an identifier may not hold. */
    public static Identifier tryParse(String id) {
        int colon = id.indexOf(':');
        String namespace = colon <= 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]+") ? new Identifier(namespace, path) : null;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
