/*
 * Wired block shared by the laser light and the disco ball. The kind is fixed per block instance,
 * an ACTIVE state tells whether the light is lit, and each placed block gets a light block entity.
 */
package com.example.stagebox.block;

import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.light.StageLightType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class StageLightBlock extends StageBoxWiredBlock implements EntityBlock {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    private final StageLightType lightType;

    public StageLightBlock(StageLightType lightType, Properties properties) {
        super(properties);
        this.lightType = lightType;
        // createBlockStateDefinition runs inside the Block constructor, before lightType is set,
        // so it must not read that field. The default state starts unlit.
        registerDefaultState(this.stateDefinition.any().setValue(ACTIVE, false));
    }

    public StageLightType getLightType() {
        return lightType;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StageLightBlockEntity(pos, state);
    }
}
