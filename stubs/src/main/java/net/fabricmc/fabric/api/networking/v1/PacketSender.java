// Stand-in (stubs/) for Fabric API's PacketSender: the type of the JOIN event's sender; the host sends none.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
