// Stand-in (stubs/) for Minecraft's Packet: anything sent down a connection.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
