/*
 * Checks the speaker's lights tab against lights joined to a speaker at 0,64,0: each type is
 * counted and driven as its own group, and a light not joined keeps its defaults. Other tests turn
 * sync on, then break the wire and then the speaker to cut lights off, and load update tags with
 * out-of-range or missing values to see them limited or defaulted, with the on state kept over a
 * restart.
 */
package com.example.stagebox.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.StageBoxTestGame;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.HolderLookup;
import org.junit.jupiter.api.Test;

class StageLightBlockEntityTest {
    /**
     * A speaker at 0,64,0 with a wire at 1,64,0, lasers at 2,64,0 (through the wire) and 0,65,0, a
     * disco ball at 0,64,1 and a laser at 5,64,5 that nothing joins.
     */
    private static StageBoxTestGame stage() throws Exception {
        StageBoxTestGame game = new StageBoxTestGame("Party/A.ogg");
        game.place(StageBox.SPEAKER.get(), 0, 64, 0);
        game.place(StageBox.SPEAKER_WIRE.get(), 1, 64, 0);
        game.place(StageBox.LASER_LIGHT.get(), 2, 64, 0);
        game.place(StageBox.LASER_LIGHT.get(), 0, 65, 0);
        game.place(StageBox.DISCO_BALL.get(), 0, 64, 1);
        game.place(StageBox.LASER_LIGHT.get(), 5, 64, 5);
        game.open(0, 64, 0);
        // One tick lets the level's pending network change be handled at the end of the tick
        // before the lights tab is opened.
        game.tick(1);
        game.click(99, 214);
        return game;
    }

    @Test
    void lightsTabCountsAndDrivesEveryJoinedLightOfItsType() throws Exception {
        try (StageBoxTestGame game = stage()) {
            // The laser at 5,64,5 is not joined, so only two lasers are counted.
            assertTrue(game.texts().containsAll(java.util.List.of("Laser Lights", "2 joined", "Disco Balls", "1 joined")));
            game.click(63, 72);
            game.click(63, 184);
            game.click(147, 184);
            game.click(105, 116);
            game.click(297, 208);
            // The tick lets the settings reach every joined laser before they are read.
            game.tick(1);
            for (StageLightBlockEntity laser : new StageLightBlockEntity[] {game.serverEntity(2, 64, 0), game.serverEntity(0, 65, 0)}) {
                assertTrue(laser.isActive());
                assertEquals(StageLightBlockEntity.RAINBOW_COLOR, laser.getColorRgb());
                assertEquals(1, laser.getEffectMode());
                assertEquals(50, laser.getBrightnessPercent());
            }
            StageLightBlockEntity disco = game.serverEntity(0, 64, 1);
            assertTrue(disco.isDiscoWideSpread());
            // Only the laser group was turned on; the disco ball gets its spread setting but stays
            // off.
            assertFalse(disco.isActive());
            StageLightBlockEntity apart = game.serverEntity(5, 64, 5);
            assertFalse(apart.isActive());
            // The laser not joined keeps the default laser color.
            assertEquals(StageLightBlockEntity.DEFAULT_LASER_COLOR, apart.getColorRgb());
            assertTrue(game.widgets().containsAll(java.util.List.of("Turn Off", "Color: Rainbow", "Effect: Pulse",
                    "Brightness: 50%", "Spread: 360°")));
            // Clicking the color button again moves on from Rainbow to Cycle.
            game.click(63, 184);
            game.tick(1);
            assertTrue(game.widgets().contains("Color: Cycle"));
        }
    }

    @Test
    void syncedLightsFollowTheSpeakerAndGoDarkWhenTheLinkIsLost() throws Exception {
        try (StageBoxTestGame game = stage()) {
            game.click(147, 72);
            game.click(255, 72);
            game.click(38, 214);
            game.click(360, 124);
            game.tick(1);
            StageLightBlockEntity farLaser = game.serverEntity(2, 64, 0);
            StageLightBlockEntity nearLaser = game.serverEntity(0, 65, 0);
            assertTrue(farLaser.isActive() && nearLaser.isActive());
            // The block state's ACTIVE property is set too, not only the block entity.
            assertTrue(game.server.overworld().getBlockState(farLaser.getBlockPos()).getValue(com.example.stagebox.block.StageLightBlock.ACTIVE));
            game.breakBlock(1, 64, 0);
            // The change from breaking the wire is handled at the end of this tick, cutting off
            // the laser that was joined through it.
            game.tick(1);
            assertFalse(farLaser.isActive());
            assertTrue(nearLaser.isActive());
            assertTrue(game.<StageLightBlockEntity>serverEntity(0, 64, 1).isActive());
            game.breakBlock(0, 64, 0);
            // With the speaker gone, the laser that touched it goes dark as well.
            game.tick(1);
            assertFalse(nearLaser.isActive());
            assertTrue(game.<StageLightBlockEntity>serverEntity(0, 64, 1).isActive());
        }
    }

    @Test
    void loadingClampsStoredValuesAndFallsBackToDefaults() throws Exception {
        try (StageBoxTestGame game = stage()) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("SpeedPercent", 500);
            tag.putInt("BeamRangeBlocks", 1);
            tag.putInt("EffectMode", 9);
            // The top byte is dropped on load: 0xFF32F6FF comes back as 0x32F6FF.
            tag.putInt("ColorRgb", 0xFF32F6FF);
            StageLightBlockEntity laser = game.serverEntity(2, 64, 0);
            laser.handleUpdateTag(tag, HolderLookup.Provider.EMPTY);
            assertEquals(100, laser.getSpeedPercent());
            assertEquals(32, laser.getBeamRangeBlocks());
            assertEquals(2, laser.getEffectMode());
            assertEquals(0x32F6FF, laser.getColorRgb());
            // Brightness was not in the tag, so it falls back to 100.
            assertEquals(100, laser.getBrightnessPercent());
            StageLightBlockEntity disco = game.serverEntity(0, 64, 1);
            // An empty tag gives the disco ball its default color.
            disco.handleUpdateTag(new CompoundTag(), HolderLookup.Provider.EMPTY);
            assertEquals(StageLightBlockEntity.DEFAULT_DISCO_COLOR, disco.getColorRgb());
            game.click(63, 72);
            // The laser group was turned on just before, and both server and client keep that
            // state through the restart.
            game.server.restart();
            assertTrue(game.<StageLightBlockEntity>serverEntity(2, 64, 0).isActive());
            assertTrue(game.<StageLightBlockEntity>clientEntity(0, 65, 0).isActive());
        }
    }
}
