/*
 * Registers the mod's content and connects its event listeners. Static fields create deferred
 * registers for blocks, items, block entity types and menus, then fill them in declaration order:
 * five blocks, a plain block item for each, block entity types bound to those blocks, and the
 * speaker menu. The constructor runs once with the mod event bus and attaches every register to
 * that bus, so entries are created during registration. It also adds the packet registration and a
 * game-bus level tick for the wire network, and binds the speaker screen on the client only.
 */
package com.example.stagebox;

import com.example.stagebox.block.StageBoxSpeakerBlock;
import com.example.stagebox.block.StageBoxSpeakerWireBlock;
import com.example.stagebox.block.StageLedScreenBlock;
import com.example.stagebox.block.StageLightBlock;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.client.screen.StageBoxSpeakerScreen;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(StageBox.MOD_ID)
public class StageBox {
    /**
     * Namespace of every registry name here, such as stagebox:speaker, and of the speaker's sound
     * event.
     */
    public static final String MOD_ID = "stagebox";

    /**
     * Each register only collects suppliers; nothing is created until the register is attached to
     * the bus in the constructor.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, MOD_ID);

    /**
     * Block suppliers run when the block registry fires, so get() on a DeferredBlock works only
     * after that. strength sets hardness and blast resistance together, and the wire breaks faster
     * than the rest.
     */
    public static final DeferredBlock<StageBoxSpeakerBlock> SPEAKER = BLOCKS.register("speaker",
            () -> new StageBoxSpeakerBlock(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final DeferredBlock<StageBoxSpeakerWireBlock> SPEAKER_WIRE = BLOCKS.register("speaker_wire",
            () -> new StageBoxSpeakerWireBlock(BlockBehaviour.Properties.of().strength(0.5F)));
    public static final DeferredBlock<StageLightBlock> LASER_LIGHT = BLOCKS.register("laser_light",
            () -> new StageLightBlock(StageLightType.LASER, BlockBehaviour.Properties.of().strength(1.5F)));
    /**
     * The laser light and disco ball share StageLightBlock and differ only in the light type
     * passed in.
     */
    public static final DeferredBlock<StageLightBlock> DISCO_BALL = BLOCKS.register("disco_ball",
            () -> new StageLightBlock(StageLightType.DISCO_BALL, BlockBehaviour.Properties.of().strength(1.5F)));
    public static final DeferredBlock<StageLedScreenBlock> LED_SCREEN = BLOCKS.register("led_screen",
            () -> new StageLedScreenBlock(BlockBehaviour.Properties.of().strength(1.5F)));

    static {
        // This static block must stay after the block fields, since it reads them. Each item takes
        // its block's registry name, so block and item ids match.
        ITEMS.registerSimpleBlockItem("speaker", SPEAKER);
        ITEMS.registerSimpleBlockItem("speaker_wire", SPEAKER_WIRE);
        ITEMS.registerSimpleBlockItem("laser_light", LASER_LIGHT);
        ITEMS.registerSimpleBlockItem("disco_ball", DISCO_BALL);
        ITEMS.registerSimpleBlockItem("led_screen", LED_SCREEN);
    }

    /**
     * The block entity suppliers call get() on the blocks, which works because blocks are
     * registered before block entity types.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StageBoxSpeakerBlockEntity>> SPEAKER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("speaker",
                    () -> BlockEntityType.Builder.of(StageBoxSpeakerBlockEntity::new, SPEAKER.get()).build(null));
    /**
     * One type serves both light blocks, so the light block entity must fit either light type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StageLightBlockEntity>> STAGE_LIGHT_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("stage_light",
                    () -> BlockEntityType.Builder.of(StageLightBlockEntity::new, LASER_LIGHT.get(), DISCO_BALL.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StageLedScreenBlockEntity>> LED_SCREEN_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("led_screen",
                    () -> BlockEntityType.Builder.of(StageLedScreenBlockEntity::new, LED_SCREEN.get()).build(null));

    /**
     * IMenuTypeExtension.create gives a menu type whose client-side constructor also receives the
     * buffer written when the server opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<StageBoxSpeakerMenu>> SPEAKER_MENU =
            MENU_TYPES.register("speaker", () -> IMenuTypeExtension.create(StageBoxSpeakerMenu::new));

    public StageBox(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        // StageBoxNetwork.register runs on the mod bus, where payload handlers are registered.
        modEventBus.addListener(StageBoxNetwork::register);
        // The level tick goes on the game bus, NeoForge.EVENT_BUS, not on the mod bus.
        NeoForge.EVENT_BUS.addListener(StageBoxSpeakerWireNetwork::onLevelTick);
        // This guard keeps the client-only screen class from being bound on a dedicated server.
        if (FMLEnvironment.dist.isClient()) {
            modEventBus.addListener(RegisterMenuScreensEvent.class,
                    event -> event.register(SPEAKER_MENU.get(), StageBoxSpeakerScreen::new));
        }
    }
}
