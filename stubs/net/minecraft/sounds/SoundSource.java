// Stand-in for the game: the volume categories of sounds.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    MUSIC,
    RECORDS,
    BLOCKS
}
