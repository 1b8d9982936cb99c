/*
 * Wired block for LED screens: each placed block gets its own screen block entity holding the text
 * and display settings, and placing or removing it marks the wire network.
 */
package com.example.stagebox.block;

import com.example.stagebox.block.entity.StageLedScreenBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class StageLedScreenBlock extends StageBoxWiredBlock implements EntityBlock {
    public StageLedScreenBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StageLedScreenBlockEntity(pos, state);
    }
}
