// Stand-in for the game: the library of packed sound files. The engine hands it to each sound's
// getStream; no packed sound is opened here.
package net.minecraft.client.sounds;

public class SoundBufferLibrary {
}
