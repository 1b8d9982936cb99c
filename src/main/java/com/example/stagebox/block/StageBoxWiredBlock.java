package com.example.stagebox.block;

import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block that can take part in a speaker's wire network: placing or removing it has the network
 * checked again.
 */
public class StageBoxWiredBlock extends Block {
    public StageBoxWiredBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
    }
}
