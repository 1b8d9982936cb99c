// Stand-in for the game: one sound file of a sounds.json entry.
package net.minecraft.client.resources.sounds;

public record Sound(boolean shouldStream) {
}
