package com.example.stagebox.speaker;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.block.entity.StageLightBlockEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * A block is joined to a speaker when it touches the speaker, or touches a wire block reached from
 * the speaker through face-adjacent wire blocks.
 */
public final class StageBoxSpeakerWireNetwork {
    private static final Set<Level> CHANGED_LEVELS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private static volatile int lightStateVersion;

    private StageBoxSpeakerWireNetwork() {
    }

    /**
     * The level is checked again at the end of its next server tick.
     */
    public static void markNetworkChanged(Level level, BlockPos pos) {
        if (!level.isClientSide) {
            CHANGED_LEVELS.add(level);
        }
    }

    /**
     * Open speaker menus compare this version and read the light values again when it moved.
     */
    public static void markStageLightStateChanged() {
        lightStateVersion++;
    }

    public static int getLightStateVersion() {
        return lightStateVersion;
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        Level level = event.getLevel();
        if (CHANGED_LEVELS.remove(level)) {
            StageLightBlockEntity.handleNetworkChanged(level);
            // Joined lights may have been added or cut off, so open menus count them again.
            markStageLightStateChanged();
        }
    }

    public static boolean isLightConnectedToSpeaker(StageLightBlockEntity light, BlockPos speakerPos) {
        Level level = light.getLevel();
        return level != null && findConnectedPositions(level, speakerPos).contains(light.getBlockPos());
    }

    /**
     * Every position that touches the speaker or a wire joined to it.
     */
    public static Set<BlockPos> findConnectedPositions(Level level, BlockPos speakerPos) {
        Set<BlockPos> connected = new HashSet<>();
        Set<BlockPos> wires = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>(List.of(speakerPos));
        while (!queue.isEmpty()) {
            BlockPos current = queue.poll();
            for (Direction direction : Direction.values()) {
                BlockPos next = current.relative(direction);
                connected.add(next);
                if (level.getBlockState(next).is(StageBox.SPEAKER_WIRE.get()) && wires.add(next)) {
                    queue.add(next);
                }
            }
        }
        return connected;
    }

    /**
     * The loaded lights joined to the speaker, in position order.
     */
    public static List<StageLightBlockEntity> getConnectedLights(Level level, BlockPos speakerPos) {
        Set<BlockPos> connected = findConnectedPositions(level, speakerPos);
        List<StageLightBlockEntity> lights = new ArrayList<>();
        for (StageLightBlockEntity light : StageLightBlockEntity.getLoadedLights(level)) {
            if (connected.contains(light.getBlockPos())) {
                lights.add(light);
            }
        }
        lights.sort(Comparator.comparing(StageLightBlockEntity::getBlockPos));
        return lights;
    }

    /**
     * The LED screens joined to the speaker, in position order.
     */
    public static List<StageLedScreenBlockEntity> getConnectedLedScreens(Level level, BlockPos speakerPos) {
        List<BlockPos> positions = new ArrayList<>(findConnectedPositions(level, speakerPos));
        positions.sort(Comparator.naturalOrder());
        List<StageLedScreenBlockEntity> screens = new ArrayList<>();
        for (BlockPos pos : positions) {
            if (level.getBlockEntity(pos) instanceof StageLedScreenBlockEntity screen) {
                screens.add(screen);
            }
        }
        return screens;
    }
}
