// Stand-in for the game: a packet sent to a listener of type T.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
