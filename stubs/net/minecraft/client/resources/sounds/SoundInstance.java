// Stand-in for the game: a sound to be played at a place.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    float getVolume();

    double getX();

    double getY();

    double getZ();

    /**
     * NeoForge's hook for a streamed sound's audio. The game's default opens the packed file; here
     * each sound that plays gives its own.
     */
    CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping);

    enum Attenuation {
        NONE,
        LINEAR
    }
}
