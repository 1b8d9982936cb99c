// Stand-in for the game: one sound file of a sounds.json entry.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public record Sound(ResourceLocation location, boolean shouldStream) {
}
