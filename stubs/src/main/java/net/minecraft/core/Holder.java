// Stand-in (stubs/) for Minecraft's Holder: a reference to a registry value.
package net.minecraft.core;

@FunctionalInterface
public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
