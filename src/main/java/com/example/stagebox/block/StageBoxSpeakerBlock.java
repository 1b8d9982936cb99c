/*
 * Speaker block: it places a speaker block entity, ticks it on both sides and opens its menu when
 * used with an empty hand. As a wired block, placing or removing it also marks the speaker wire
 * network.
 */
package com.example.stagebox.block;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class StageBoxSpeakerBlock extends StageBoxWiredBlock implements EntityBlock {
    public StageBoxSpeakerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StageBoxSpeakerBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Other block entity types at this block get no ticker, and the casts below rely on this
        // check.
        if (type != StageBox.SPEAKER_BLOCK_ENTITY.get()) {
            return null;
        }
        // The client tick drives the sound and the server tick drives the playback clock.
        return level.isClientSide
                ? (tickLevel, pos, tickState, blockEntity) -> ((StageBoxSpeakerBlockEntity) blockEntity).clientTick()
                : (tickLevel, pos, tickState, blockEntity) -> ((StageBoxSpeakerBlockEntity) blockEntity).serverTick();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server opens the menu, and the speaker's position is sent along with it. Both
        // sides return SUCCESS so the click is consumed.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof StageBoxSpeakerBlockEntity speaker) {
            player.openMenu(speaker, pos);
        }
        return InteractionResult.SUCCESS;
    }
}
