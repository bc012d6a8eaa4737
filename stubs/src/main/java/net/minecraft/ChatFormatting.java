// Stand-in (stubs/) for Minecraft's ChatFormatting: the sixteen colours, then the format codes.
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED,
    LIGHT_PURPLE, YELLOW, WHITE, OBFUSCATED, BOLD, STRIKETHROUGH, UNDERLINE, ITALIC, RESET;

    public static ChatFormatting getByName(String name) {
        for (ChatFormatting f : values()) {
            if (f.name().equalsIgnoreCase(name)) return f;
        }
        return null;
    }

    public boolean isColor() {
        return ordinal() <= WHITE.ordinal();
    }
}
