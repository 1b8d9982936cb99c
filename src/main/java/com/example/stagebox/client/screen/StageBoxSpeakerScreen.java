/*
 * Client-side container screen for a speaker block, split into three tabs: music playback, stage
 * light control and LED screen text editing. Music state is read each tick from the menu and the
 * speaker block entity, the song library is scanned on the client, and user actions go to the
 * server as speaker, light and LED packets through StageBoxNetwork. Every widget is created in
 * init and recorded in a per-tab list, and updateButtonState, run after each change and each tick,
 * sets their visibility, enabled state and labels. The LED screen list arrives later through
 * handleLedScreenList after init requests it, and LED edits stay local until Apply sends them.
 * Backgrounds, labels and widgets are drawn with filled rectangles plus hand-written circle and
 * line helpers.
 */
package com.example.stagebox.client.screen;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.client.sound.StageBoxOggAudioCache;
import com.example.stagebox.client.sound.StageBoxSpeakerSoundManager;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.SpeakerActionPacket;
import com.example.stagebox.network.SpeakerLedScreenControlPacket;
import com.example.stagebox.network.SpeakerLedScreenListPacket;
import com.example.stagebox.network.SpeakerLedScreenListRequestPacket;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.network.StageLightControlPacket;
import com.example.stagebox.speaker.StageBoxMusicLibrary;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;

/**
 * The slider and button classes below are non-static inner classes, so they read and write this
 * screen's fields and call its send methods directly.
 */
public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    /**
     * Number of playlist button rows built in init, and the page size that bounds playlistScroll:
     * with 8 playlists the scroll can reach 3.
     */
    private static final int PLAYLIST_ROWS = 5;
    /**
     * Number of song button rows; with 10 visible songs songScroll is clamped to 0..4.
     */
    private static final int SONG_ROWS = 6;
    /**
     * Rows in the LED screen list; the page buttons and the scroll wheel move the list by this
     * many entries at once.
     */
    private static final int LED_SCREEN_ROWS = 6;

    /**
     * Panel and accent colors are ARGB with alpha in the top byte, so the 0xEE panels are slightly
     * translucent and the 0xFF neon accents are opaque.
     */
    private static final int COLOR_PANEL = 0xEE111722;
    private static final int COLOR_PANEL_DARK = 0xF006090D;
    private static final int COLOR_PANEL_SOFT = 0xEE18202D;
    private static final int COLOR_NEON_CYAN = 0xFF32F6FF;
    private static final int COLOR_NEON_PINK = 0xFFFF4FA3;
    private static final int COLOR_NEON_GREEN = 0xFF62FF9A;
    private static final int COLOR_TEXT_MUTED = 0xFF9DADBF;

    // Special color values outside the RGB range that request animated colors
    private static final int RAINBOW_COLOR_COMMAND = 0x1000000;
    private static final int CYCLE_COLOR_COMMAND = 0x1000001;

    /**
     * Order here is the cycle order of the light color buttons: nextStageLightColor steps to the
     * following entry and wraps from the cycle command back to white. resolveGuiStageLightColor
     * also takes its animated colors from the first six entries.
     */
    private static final int[] STAGE_LIGHT_COLORS = {
            0xFFFFFF,
            0xFF4141,
            0xFFD966,
            0x62FF9A,
            0x42D9FF,
            0xB077FF,
            0x32F6FF,
            RAINBOW_COLOR_COMMAND,
            CYCLE_COLOR_COMMAND
    };
    /**
     * Cycle order for the LED color button; unlike the stage light table it ends at the rainbow
     * command and has no cycle command, so nextLedTextColor wraps from rainbow to white.
     */
    private static final int[] LED_TEXT_COLORS = {
            0xFFFFFF,
            0xFF4141,
            0xFFD966,
            0x62FF9A,
            0x42D9FF,
            0xB077FF,
            0x32F6FF,
            RAINBOW_COLOR_COMMAND
    };

    /**
     * Fixed row buttons; row i shows the item at scroll + i, and updateButtonState rewrites their
     * labels instead of creating new buttons when the list changes.
     */
    private final List<Button> playlistButtons = new ArrayList<>();
    private final List<Button> songButtons = new ArrayList<>();
    /**
     * StageBoxButton also checks membership in this list to keep the selected LED row drawn
     * brightly.
     */
    private final List<Button> ledScreenButtons = new ArrayList<>();
    /**
     * Every widget registered for a tab goes into one of these three lists so updateTabVisibility
     * can show or hide a whole tab in one pass.
     */
    private final List<AbstractWidget> musicWidgets = new ArrayList<>();
    private final List<AbstractWidget> lightWidgets = new ArrayList<>();
    private final List<AbstractWidget> ledWidgets = new ArrayList<>();
    /**
     * Shared source for shuffling the song list and for picking a random song.
     */
    private final RandomSource random = RandomSource.create();

    /**
     * Starts as an empty snapshot so code that reads it before init scans the library needs no
     * null checks.
     */
    private StageBoxMusicLibrary.MusicLibrarySnapshot musicLibrary = StageBoxMusicLibrary.MusicLibrarySnapshot.empty();
    /**
     * Search-filtered views that the row buttons index into; they must be rebuilt whenever the
     * search text, browsed playlist or sort mode changes.
     */
    private List<StageBoxMusicLibrary.MusicPlaylist> visiblePlaylists = List.of();
    private List<StageBoxMusicLibrary.MusicSong> visibleSongs = List.of();

    /**
     * Widget references stay null until init builds them; every update method checks for null
     * before touching one.
     */
    private EditBox searchBox;
    private Button playButton;
    private Button stopButton;
    private Button nextButton;
    private Button randomButton;
    private Button sortAzButton;
    private Button shuffleButton;
    private Button musicTabButton;
    private Button lightsTabButton;
    private Button ledScreensTabButton;
    private Button ledRefreshButton;
    private Button ledPrevPageButton;
    private Button ledNextPageButton;
    private Button ledPowerButton;
    private Button ledColorButton;
    private Button ledModeButton;
    private Button ledSyncButton;
    private Button ledApplyButton;
    private Button laserPowerButton;
    private Button laserSyncButton;
    private Button laserColorButton;
    private Button laserEffectButton;
    private Button discoPowerButton;
    private Button discoSyncButton;
    private Button discoColorButton;
    private Button discoEffectButton;
    private Button discoSpreadButton;
    private VolumeSlider volumeSlider;
    private ProgressSlider progressSlider;
    private StageLightSpeedSlider laserSpeedSlider;
    private StageLightBrightnessSlider laserBrightnessSlider;
    private StageLightBeamSizeSlider laserBeamSizeSlider;
    private StageLightBeamRangeSlider laserBeamRangeSlider;
    private StageLightSpeedSlider discoSpeedSlider;
    private StageLightBrightnessSlider discoBrightnessSlider;
    private StageLightBeamSizeSlider discoBeamSizeSlider;
    private StageLightBeamRangeSlider discoBeamRangeSlider;
    private EditBox ledTextBox;
    private LedScreenSlider ledSpeedSlider;
    private LedScreenSlider ledBrightnessSlider;
    private LedScreenSlider ledTextScaleSlider;

    /**
     * Playlist whose songs fill the song list; it is local to this screen and can differ from the
     * speaker's selected playlist.
     */
    private String browsePlaylistName = "";
    /**
     * Selection and playback names copied from the speaker block entity each tick, and also set
     * locally right after a click so the screen reacts before the server's state comes back.
     */
    private String selectedPlaylistName = "";
    private String selectedSongPath = "";
    private String playingPlaylistName = "";
    private String playingSongPath = "";
    /**
     * Latest LED screen snapshots for this speaker, replaced as a whole by handleLedScreenList.
     */
    private List<SpeakerLedScreenListPacket.LedScreenSnapshot> ledScreens = List.of();
    private int playlistScroll;
    private int songScroll;
    private int ledScreenScroll;
    /**
     * Index into ledScreens, or -1 when no screen is selected.
     */
    private int selectedLedScreenIndex = -1;
    /**
     * LED editor fields hold edits for the selected screen; they are filled from its snapshot and
     * only leave the client when Apply sends them.
     */
    private int ledColorRgb = StageLedScreenBlockEntity.DEFAULT_COLOR;
    private int ledMode = StageLedScreenBlockEntity.DEFAULT_MODE;
    private int ledSpeedPercent = StageLedScreenBlockEntity.DEFAULT_SPEED;
    private int ledBrightnessPercent = StageLedScreenBlockEntity.DEFAULT_BRIGHTNESS;
    private int ledTextScalePercent = StageLedScreenBlockEntity.DEFAULT_TEXT_SCALE;
    private boolean ledScreenOn = true;
    private boolean ledSyncWithSpeaker = false;
    /**
     * Volume in 0..100, refreshed from the menu and the block entity each tick.
     */
    private int volumePercent = 100;
    /**
     * Position shown on the progress slider; it advances locally by one per client tick between
     * changes reported by the speaker.
     */
    private int displayPlaybackTicks;
    private int durationTicks;
    /**
     * Last playback tick value read from the speaker; -1 makes the next read replace the local
     * position even if it repeats an earlier value.
     */
    private int lastSyncedPlaybackTicks = -1;
    /**
     * Copied from the speaker; when set, clicking a song row plays it at once even if the speaker
     * is not currently active.
     */
    private boolean wantsPlayback;
    /**
     * While auto-paused the local progress stops advancing and the playing label shows a pause
     * prefix.
     */
    private boolean autoPaused;
    /**
     * When set, every song list rebuild shuffles after sorting; only the A-Z button clears it.
     */
    private boolean shuffleSongs;
    /**
     * Requested tab; it only takes effect while that tab has content, see isLightTabVisible and
     * isLedScreensTabVisible.
     */
    private ScreenTab selectedTab = ScreenTab.MUSIC;

    /**
     * Sets the panel to 420 by 236 pixels before init centres it, and puts the inventory label's y
     * far below the panel.
     */
    public StageBoxSpeakerScreen(StageBoxSpeakerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 420;
        this.imageHeight = 236;
        this.inventoryLabelY = 1000;
    }

    @Override
    protected void init() {
        // super.init computes leftPos and topPos, which every position below depends on. init can
        // run more than once for one screen, for example after a window resize, so the tab lists
        // are emptied to hold only the widgets created in this call.
        super.init();
        this.playlistButtons.clear();
        this.songButtons.clear();
        this.ledScreenButtons.clear();
        this.musicWidgets.clear();
        this.lightWidgets.clear();
        this.ledWidgets.clear();
        // State is loaded before any widget exists: the library scan, then the speaker state, then
        // the browse playlist, which may take the speaker's selected playlist; the volume slider
        // below starts from the synced volumePercent.
        reloadLibrary();
        syncStateFromBlockEntity();
        ensureBrowsePlaylist();

        // Column origins relative to the centred panel; the music, light and LED tabs share the
        // same area and are told apart only by widget visibility.
        int playlistX = this.leftPos + 12;
        int songX = this.leftPos + 136;
        int controlX = this.leftPos + 314;
        int lightLeftX = this.leftPos + 24;
        int lightRightX = this.leftPos + 216;
        int ledX = this.leftPos + 28;
        int ledRowHeight = 18;
        int ledRowGap = 20;
        int ledDetailX = this.leftPos + 166;
        int ledDetailY = this.topPos + 60;
        int ledButtonWidth = 206;
        int playlistY = this.topPos + 42;
        int songY = this.topPos + 66;
        int lightTopY = this.topPos + 62;
        int ledTopY = this.topPos + 64;

        // Tab buttons are added without a tab list, so updateTabVisibility sets their visibility
        // directly rather than per tab.
        this.musicTabButton = addStageBoxButton(Component.translatable("gui.stagebox.tab_music"),
                this.leftPos + 12, this.topPos + 204, 52, 20,
                button -> selectTab(ScreenTab.MUSIC), ButtonStyle.SMALL);
        this.lightsTabButton = addStageBoxButton(Component.translatable("gui.stagebox.tab_lights"),
                this.leftPos + 68, this.topPos + 204, 62, 20,
                button -> selectTab(ScreenTab.LIGHTS), ButtonStyle.SECONDARY);
        this.ledScreensTabButton = addStageBoxButton(Component.translatable("gui.stagebox.tab_led_screens"),
                this.leftPos + 134, this.topPos + 204, 76, 20,
                button -> selectTab(ScreenTab.LED_SCREENS), ButtonStyle.SECONDARY);
        // The search box exists before any list is rebuilt; getSearchFilter treats a missing box
        // as an empty filter.
        this.searchBox = new EditBox(this.font, songX, this.topPos + 40, 154, 18,
                Component.translatable("gui.stagebox.search"));
        this.searchBox.setMaxLength(60);
        // Each keystroke resets the song scroll to the top and rebuilds both filtered lists, since
        // the old offset may point past a shorter list.
        this.searchBox.setResponder(value -> {
            this.songScroll = 0;
            rebuildSongList();
            updateButtonState();
        });
        addMusicWidget(this.searchBox);

        // Row lambdas capture the row number, not an item; the item is looked up at click time as
        // scroll + row, so one button serves every scroll position.
        for (int i = 0; i < PLAYLIST_ROWS; i++) {
            final int row = i;
            Button button = addMusicStageBoxButton(Component.empty(), playlistX, playlistY + i * 22, 96, 20,
                    pressed -> selectVisiblePlaylist(row), ButtonStyle.LIST);
            this.playlistButtons.add(button);
        }

        for (int i = 0; i < SONG_ROWS; i++) {
            final int row = i;
            Button button = addMusicStageBoxButton(Component.empty(), songX, songY + i * 22, 154, 20,
                    pressed -> selectVisibleSong(row), ButtonStyle.LIST);
            this.songButtons.add(button);
        }

        // Arrow buttons scroll one row; the scroll methods clamp, so pressing past either end
        // leaves the list where it is.
        addMusicStageBoxButton(Component.literal("^"), playlistX + 98, playlistY, 20, 20,
                button -> scrollPlaylists(-1), ButtonStyle.SMALL);
        addMusicStageBoxButton(Component.literal("v"), playlistX + 98, playlistY + 22, 20, 20,
                button -> scrollPlaylists(1), ButtonStyle.SMALL);
        addMusicStageBoxButton(Component.literal("^"), songX + 156, songY, 20, 20,
                button -> scrollSongs(-1), ButtonStyle.SMALL);
        addMusicStageBoxButton(Component.literal("v"), songX + 156, songY + 22, 20, 20,
                button -> scrollSongs(1), ButtonStyle.SMALL);

        // A-Z clears the shuffle flag and rebuilds, which sorts by display name; the shuffle
        // button sets it and rebuilds, giving a fresh order on each press.
        this.sortAzButton = addMusicStageBoxButton(Component.translatable("gui.stagebox.sort_az"),
                songX + 156, songY + 44, 20, 20, button -> {
                    this.shuffleSongs = false;
                    rebuildSongList();
                    updateButtonState();
                }, ButtonStyle.SMALL);
        this.shuffleButton = addMusicStageBoxButton(Component.translatable("gui.stagebox.sort_random"),
                songX + 80, this.topPos + 204, 96, 20, button -> {
                    this.shuffleSongs = true;
                    rebuildSongList();
                    updateButtonState();
                }, ButtonStyle.SECONDARY);

        // Playback controls; their enabled state is set in updateButtonState from the library and
        // speaker state.
        this.playButton = addMusicStageBoxButton(Component.translatable("gui.stagebox.play"),
                controlX, this.topPos + 42, 92, 20, button -> playSelectedSong(), ButtonStyle.PRIMARY);
        this.stopButton = addMusicStageBoxButton(Component.translatable("gui.stagebox.stop"),
                controlX, this.topPos + 66, 92, 20, button -> stopPlaying(), ButtonStyle.DANGER);
        this.nextButton = addMusicStageBoxButton(Component.translatable("gui.stagebox.next"),
                controlX, this.topPos + 90, 92, 20, button -> playNextSong(), ButtonStyle.SECONDARY);
        this.randomButton = addMusicStageBoxButton(Component.translatable("gui.stagebox.random"),
                controlX, this.topPos + 114, 92, 20, button -> playRandomSong(), ButtonStyle.SECONDARY);

        // addMusicWidget returns the widget with its own type, so the slider fields can be
        // assigned directly.
        this.volumeSlider = addMusicWidget(new VolumeSlider(controlX, this.topPos + 140, 92, 20, this.volumePercent));
        this.progressSlider = addMusicWidget(new ProgressSlider(controlX, this.topPos + 164, 92, 20));

        // Toggle buttons send the opposite of the menu's current value, 1 for on and 0 for off;
        // the label changes once the menu reports the new state.
        this.laserPowerButton = addLightStageBoxButton(Component.empty(), lightLeftX, lightTopY, 78, 20,
                button -> sendLightControl(StageLightType.LASER, StageLightControlPacket.Action.ACTIVE,
                        this.menu.isLaserActive() ? 0 : 1), ButtonStyle.PRIMARY);
        this.laserSyncButton = addLightStageBoxButton(Component.empty(), lightLeftX + 84, lightTopY, 78, 20,
                button -> sendLightControl(StageLightType.LASER, StageLightControlPacket.Action.SYNC,
                        this.menu.isLaserSynced() ? 0 : 1), ButtonStyle.SECONDARY);
        // Laser sliders stack down the left column in 22-pixel steps; the disco group repeats the
        // same layout in the right column.
        this.laserSpeedSlider = addLightWidget(new StageLightSpeedSlider(StageLightType.LASER,
                lightLeftX, lightTopY + 22, 162, 20));
        this.laserBrightnessSlider = addLightWidget(new StageLightBrightnessSlider(StageLightType.LASER,
                lightLeftX, lightTopY + 44, 162, 20));
        this.laserBeamSizeSlider = addLightWidget(new StageLightBeamSizeSlider(StageLightType.LASER,
                lightLeftX, lightTopY + 66, 162, 20));
        this.laserBeamRangeSlider = addLightWidget(new StageLightBeamRangeSlider(StageLightType.LASER,
                lightLeftX, lightTopY + 88, 162, 20));
        // Color and effect buttons send the value after the menu's current one, so repeated
        // presses step through the cycle as each new value comes back through the menu.
        this.laserColorButton = addLightStageBoxButton(Component.empty(), lightLeftX, lightTopY + 112, 78, 20,
                button -> sendLightControl(StageLightType.LASER, StageLightControlPacket.Action.COLOR,
                        nextStageLightColor(this.menu.getLaserColorRgb())), ButtonStyle.SECONDARY);
        this.laserEffectButton = addLightStageBoxButton(Component.empty(), lightLeftX + 84, lightTopY + 112, 78, 20,
                button -> sendLightControl(StageLightType.LASER, StageLightControlPacket.Action.EFFECT,
                        nextEffectMode(this.menu.getLaserEffectMode())), ButtonStyle.SECONDARY);

        this.discoPowerButton = addLightStageBoxButton(Component.empty(), lightRightX, lightTopY, 78, 20,
                button -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.ACTIVE,
                        this.menu.isDiscoBallActive() ? 0 : 1), ButtonStyle.PRIMARY);
        this.discoSyncButton = addLightStageBoxButton(Component.empty(), lightRightX + 84, lightTopY, 78, 20,
                button -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.SYNC,
                        this.menu.isDiscoBallSynced() ? 0 : 1), ButtonStyle.SECONDARY);
        this.discoSpeedSlider = addLightWidget(new StageLightSpeedSlider(StageLightType.DISCO_BALL,
                lightRightX, lightTopY + 22, 162, 20));
        this.discoBrightnessSlider = addLightWidget(new StageLightBrightnessSlider(StageLightType.DISCO_BALL,
                lightRightX, lightTopY + 44, 162, 20));
        this.discoBeamSizeSlider = addLightWidget(new StageLightBeamSizeSlider(StageLightType.DISCO_BALL,
                lightRightX, lightTopY + 66, 162, 20));
        this.discoBeamRangeSlider = addLightWidget(new StageLightBeamRangeSlider(StageLightType.DISCO_BALL,
                lightRightX, lightTopY + 88, 162, 20));
        this.discoColorButton = addLightStageBoxButton(Component.empty(), lightRightX, lightTopY + 112, 78, 20,
                button -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.COLOR,
                        nextStageLightColor(this.menu.getDiscoBallColorRgb())), ButtonStyle.SECONDARY);
        this.discoEffectButton = addLightStageBoxButton(Component.empty(), lightRightX + 84, lightTopY + 112, 78, 20,
                button -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.EFFECT,
                        nextEffectMode(this.menu.getDiscoBallEffectMode())), ButtonStyle.SECONDARY);
        // Only the disco group has a spread toggle; it spans both columns of the group.
        this.discoSpreadButton = addLightStageBoxButton(Component.empty(), lightRightX, lightTopY + 136, 162, 20,
                button -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.DISCO_SPREAD,
                        this.menu.isDiscoBallWideSpread() ? 0 : 1), ButtonStyle.SECONDARY);

        // LED rows are 18 pixels tall on a 20-pixel pitch, and their page buttons move by
        // LED_SCREEN_ROWS rather than one row.
        for (int i = 0; i < LED_SCREEN_ROWS; i++) {
            final int row = i;
            Button button = addLedStageBoxButton(Component.empty(), ledX, ledTopY + i * ledRowGap,
                    96, ledRowHeight, pressed -> selectVisibleLedScreen(row), ButtonStyle.LIST);
            this.ledScreenButtons.add(button);
        }
        this.ledPrevPageButton = addLedStageBoxButton(Component.literal("^"), ledX + 100, ledTopY,
                18, 18, pressed -> scrollLedScreens(-LED_SCREEN_ROWS), ButtonStyle.SMALL);
        this.ledNextPageButton = addLedStageBoxButton(Component.literal("v"), ledX + 100, ledTopY + ledRowGap,
                18, 18, pressed -> scrollLedScreens(LED_SCREEN_ROWS), ButtonStyle.SMALL);
        // Refresh asks the server for the list again; the reply arrives later through
        // handleLedScreenList.
        this.ledRefreshButton = addLedStageBoxButton(Component.translatable("gui.stagebox.led_screens_refresh"),
                ledX, this.topPos + 184, 96, 18, pressed -> requestLedScreenList(), ButtonStyle.SECONDARY);

        // Editor widgets share a right-hand column 206 pixels wide; their labels come from the
        // editor fields through updateLedEditorMessages.
        this.ledTextBox = new EditBox(this.font, ledDetailX, ledDetailY, ledButtonWidth, 18,
                Component.translatable("gui.stagebox.led_text"));
        // The text length limit is the LED block entity's own constant.
        this.ledTextBox.setMaxLength(StageLedScreenBlockEntity.MAX_TEXT_LENGTH);
        addLedWidget(this.ledTextBox);
        this.ledPowerButton = addLedStageBoxButton(Component.empty(), ledDetailX, ledDetailY + 22,
                104, 18, button -> toggleSelectedLedScreenPower(), ButtonStyle.PRIMARY);
        this.ledApplyButton = addLedStageBoxButton(Component.translatable("gui.stagebox.led_apply"),
                ledDetailX + 110, ledDetailY + 22, 96, 18, button -> sendLedScreenControl(), ButtonStyle.PRIMARY);
        this.ledSyncButton = addLedStageBoxButton(Component.empty(), ledDetailX, ledDetailY + 44,
                ledButtonWidth, 18, button -> toggleSelectedLedScreenSync(), ButtonStyle.SECONDARY);
        // Color and mode buttons only change the local editor fields and labels; nothing is sent
        // until Apply. The mode wraps with modulo MODE_COUNT, so the last mode returns to 0.
        this.ledColorButton = addLedStageBoxButton(Component.empty(), ledDetailX, ledDetailY + 66,
                ledButtonWidth, 18, button -> {
                    this.ledColorRgb = nextLedTextColor(this.ledColorRgb);
                    updateLedEditorMessages();
                }, ButtonStyle.SECONDARY);
        this.ledModeButton = addLedStageBoxButton(Component.empty(), ledDetailX, ledDetailY + 88,
                ledButtonWidth, 18, button -> {
                    this.ledMode = (this.ledMode + 1) % StageLedScreenBlockEntity.MODE_COUNT;
                    updateLedEditorMessages();
                }, ButtonStyle.SECONDARY);
        this.ledSpeedSlider = addLedWidget(new LedScreenSlider(ledDetailX, ledDetailY + 110,
                ledButtonWidth, 16, LedSliderKind.SPEED));
        this.ledBrightnessSlider = addLedWidget(new LedScreenSlider(ledDetailX, ledDetailY + 128,
                ledButtonWidth, 16, LedSliderKind.BRIGHTNESS));
        this.ledTextScaleSlider = addLedWidget(new LedScreenSlider(ledDetailX, ledDetailY + 146,
                ledButtonWidth, 16, LedSliderKind.TEXT_SCALE));

        // Final pass once every widget exists: fill the lists, request the LED screens from the
        // server, set each widget's state and focus the search box.
        rebuildSongList();
        requestLedScreenList();
        updateButtonState();
        setInitialFocus(this.searchBox);
    }

    /**
     * Draws the shared frame first, then returns early with tab-specific art for the lights or LED
     * tab; the music panels, vinyl, equalizer and aura are drawn only on the music tab.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int left = this.leftPos;
        int top = this.topPos;
        float visualTime = getVisualTime(partialTick);

        guiGraphics.fill(left, top, left + this.imageWidth, top + this.imageHeight, 0xF004060A);
        guiGraphics.fill(left + 1, top + 1, left + this.imageWidth - 1, top + this.imageHeight - 1, 0xF00B1018);
        // The neon border turns green while the speaker is active and stays dark grey otherwise.
        drawNeonBorder(guiGraphics, left + 3, top + 3, this.imageWidth - 6, this.imageHeight - 6,
                this.menu.isActive() ? COLOR_NEON_GREEN : 0xFF283446);

        guiGraphics.fill(left + 5, top + 5, left + this.imageWidth - 5, top + 27, 0xF0141C2A);
        guiGraphics.fill(left + 5, top + 27, left + this.imageWidth - 5, top + this.imageHeight - 5, 0xEA0A0D14);

        if (isLightTabVisible()) {
            drawStageLightsBackground(guiGraphics, left, top, visualTime);
            drawHeaderLights(guiGraphics, left, top, visualTime);
            return;
        }
        if (isLedScreensTabVisible()) {
            drawLedScreensBackground(guiGraphics, left, top, visualTime);
            drawHeaderLights(guiGraphics, left, top, visualTime);
            return;
        }

        // Music tab panels: playlist column, song column, control column and the strip behind the
        // shuffle button.
        drawPanel(guiGraphics, left + 8, top + 28, 122, 168, COLOR_PANEL_DARK, 0xFF243144);
        drawPanel(guiGraphics, left + 132, top + 28, 174, 168, COLOR_PANEL, 0xFF253246);
        drawPanel(guiGraphics, left + 308, top + 28, this.imageWidth - 316, 196, COLOR_PANEL_SOFT, 0xFF314258);
        drawPanel(guiGraphics, left + 132, top + 200, 174, 28, 0xEE111720, 0xFF253246);

        drawHeaderLights(guiGraphics, left, top, visualTime);
        drawVinyl(guiGraphics, left + 360, top + 72, 29, visualTime);
        drawEqualizer(guiGraphics, left + 320, top + 108, 80, 28, visualTime);
        drawPlaybackAura(guiGraphics, left + 312, top + 188, 100, 32, visualTime);
    }

    /**
     * Coordinates here are relative to the panel, because the container screen translates to
     * leftPos and topPos before calling this, unlike renderBg which uses absolute positions.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, this.title, 12, 10, 0xFFFFFFFF, false);
        guiGraphics.drawString(this.font, this.menu.isActive()
                        ? Component.translatable("gui.stagebox.state_on")
                        : Component.translatable("gui.stagebox.state_off"),
                326, 10, this.menu.isActive() ? COLOR_NEON_GREEN : COLOR_TEXT_MUTED, false);

        // As in renderBg, the light and LED tabs draw their own labels and skip the music labels.
        if (isLightTabVisible()) {
            renderStageLightLabels(guiGraphics);
            return;
        }
        if (isLedScreensTabVisible()) {
            renderLedScreenLabels(guiGraphics);
            return;
        }

        guiGraphics.drawString(this.font, Component.translatable("gui.stagebox.playlists"), 12, 22, COLOR_NEON_CYAN, false);
        guiGraphics.drawString(this.font, Component.translatable("gui.stagebox.songs"), 132, 22, COLOR_NEON_PINK, false);
        guiGraphics.drawString(this.font, Component.translatable("gui.stagebox.search"), 132, 31, COLOR_TEXT_MUTED, false);

        guiGraphics.drawString(this.font, Component.translatable("gui.stagebox.selected_song"), 314, 190, COLOR_TEXT_MUTED, false);
        guiGraphics.drawString(this.font, getSelectedSongLabel(), 314, 202, 0xFFFFFFFF, false);
        guiGraphics.drawString(this.font, getPlayingSongLabel(), 314, 216, getPlayingTextColor(), false);

        // A hint is drawn over the song area when the scanned library has no songs.
        if (!this.musicLibrary.hasSongs()) {
            guiGraphics.drawWordWrap(this.font, Component.translatable("gui.stagebox.music_empty"),
                    140, 72, 146, 0xFFB0B0);
        }
    }

    /**
     * Each group's heading and count appear only when the menu reports lights of that type.
     */
    private void renderStageLightLabels(GuiGraphics guiGraphics) {
        guiGraphics.drawString(this.font, Component.translatable("gui.stagebox.stage_lights"), 12, 22, COLOR_NEON_CYAN, false);
        if (this.menu.hasLaserLights()) {
            guiGraphics.drawString(this.font, Component.translatable("gui.stagebox.laser_light"), 24, 42, COLOR_NEON_CYAN, false);
            guiGraphics.drawString(this.font, Component.translatable("gui.stagebox.light_count", this.menu.getLaserCount()), 24, 54, COLOR_TEXT_MUTED, false);
        }
        if (this.menu.hasDiscoBallLights()) {
            guiGraphics.drawString(this.font, Component.translatable("gui.stagebox.disco_ball_light"), 216, 42, COLOR_NEON_PINK, false);
            guiGraphics.drawString(this.font, Component.translatable("gui.stagebox.light_count", this.menu.getDiscoBallCount()), 216, 54, COLOR_TEXT_MUTED, false);
        }
    }

    /**
     * The count comes from the received snapshot list; with no screens a message is shown and the
     * editor headings are skipped.
     */
    private void renderLedScreenLabels(GuiGraphics guiGraphics) {
        guiGraphics.drawString(this.font, Component.translatable("gui.stagebox.led_screens"), 28, 42, COLOR_NEON_CYAN, false);
        guiGraphics.drawString(this.font, Component.translatable("gui.stagebox.led_screen_count", this.ledScreens.size()), 28, 54, COLOR_TEXT_MUTED, false);
        if (this.ledScreens.isEmpty()) {
            guiGraphics.drawWordWrap(this.font, Component.translatable("gui.stagebox.led_screens_empty"),
                    28, 82, 112, 0xFFB0B0);
            return;
        }

        SpeakerLedScreenListPacket.LedScreenSnapshot selectedScreen = getSelectedLedScreen();
        if (selectedScreen != null) {
            // The entry number is the 1-based list index, matching the row button labels.
            guiGraphics.drawString(this.font, Component.translatable("gui.stagebox.led_screen_entry",
                    this.selectedLedScreenIndex + 1), 166, 42, COLOR_NEON_PINK, false);
            guiGraphics.drawString(this.font, Component.translatable("gui.stagebox.led_text"),
                    166, 54, COLOR_TEXT_MUTED, false);
        }
    }

    /**
     * Runs once per client tick: refresh the speaker state, fall back to the music tab when the
     * current tab has lost its content, advance the local progress, then refresh every widget.
     */
    @Override
    public void containerTick() {
        super.containerTick();
        syncStateFromBlockEntity();
        if (!this.menu.hasStageLights() && this.selectedTab == ScreenTab.LIGHTS) {
            this.selectedTab = ScreenTab.MUSIC;
        }
        if (!hasLedScreens() && this.selectedTab == ScreenTab.LED_SCREENS) {
            this.selectedTab = ScreenTab.MUSIC;
        }
        tickDisplayProgress();
        updateButtonState();
    }

    /**
     * Draws the darkened background first, then the container screen (renderBg, widgets,
     * renderLabels), then any hover tooltip on top.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderTooltip(guiGraphics, mouseX, mouseY);
    }

    /**
     * Wheel up (positive scrollY) moves lists toward the top. On the LED tab the wheel over the
     * list panel pages by LED_SCREEN_ROWS; on the music tab it moves the playlist or song list one
     * row depending on the panel under the pointer; everything else goes to the superclass.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (isLightTabVisible()) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        if (isLedScreensTabVisible()) {
            if (isInside(mouseX, mouseY, this.leftPos + 16, this.topPos + 34, 136, 188)) {
                scrollLedScreens(scrollY > 0.0 ? -LED_SCREEN_ROWS : LED_SCREEN_ROWS);
                return true;
            }
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        if (isInside(mouseX, mouseY, this.leftPos + 8, this.topPos + 28, 122, 168)) {
            scrollPlaylists(scrollY > 0.0 ? -1 : 1);
            return true;
        }
        if (isInside(mouseX, mouseY, this.leftPos + 132, this.topPos + 28, 174, 168)) {
            scrollSongs(scrollY > 0.0 ? -1 : 1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Called from init, so reopening or resizing the screen picks up changes to the library.
     */
    private void reloadLibrary() {
        this.musicLibrary = StageBoxMusicLibrary.scanLibrary();
    }

    /**
     * Reads the volume from the menu first, which works even without a client level, then
     * overrides it and every playback field from the speaker block entity when one is loaded at
     * the menu's position.
     */
    private void syncStateFromBlockEntity() {
        this.volumePercent = this.menu.getVolumePercent();
        // A focused volume slider keeps its value so a refresh does not move it under the player's
        // input.
        if (this.volumeSlider != null && !this.volumeSlider.isFocused()) {
            this.volumeSlider.setVolumePercent(this.volumePercent);
        }
        if (this.minecraft == null || this.minecraft.level == null) {
            return;
        }
        if (!(this.minecraft.level.getBlockEntity(this.menu.getBlockPos()) instanceof StageBoxSpeakerBlockEntity speaker)) {
            return;
        }

        this.selectedPlaylistName = speaker.getSelectedPlaylistName();
        this.selectedSongPath = speaker.getSelectedSongPath();
        this.playingPlaylistName = speaker.getPlayingPlaylistName();
        this.playingSongPath = speaker.getPlayingSongPath();
        this.volumePercent = speaker.getVolumePercent();
        this.wantsPlayback = speaker.wantsPlayback();
        this.autoPaused = speaker.isAutoPaused();
        // Duration is resolved before the playback ticks are clamped below, so the clamp uses the
        // current song's length.
        this.durationTicks = resolveDurationTicks(speaker.getPlayingDurationTicks(), this.playingSongPath);
        int syncedPlaybackTicks = speaker.getPlaybackTicks();
        // The speaker's value only replaces the local counter when it changes. Example: if the
        // speaker keeps reporting 100 while the screen has advanced to 103, the display stays at
        // 103; when it reports 120, the display jumps to 120.
        if (syncedPlaybackTicks != this.lastSyncedPlaybackTicks) {
            this.displayPlaybackTicks = clampPlaybackTicks(syncedPlaybackTicks);
            this.lastSyncedPlaybackTicks = syncedPlaybackTicks;
        }
        if (this.volumeSlider != null && !this.volumeSlider.isFocused()) {
            this.volumeSlider.setVolumePercent(this.volumePercent);
        }
        if (this.progressSlider != null && !this.progressSlider.isSeeking()) {
            this.progressSlider.setProgressTicks(this.displayPlaybackTicks, this.durationTicks);
        }
    }

    /**
     * Advances one tick per call only while the speaker is active, not auto-paused and the
     * duration is known; clampPlaybackTicks holds it at durationTicks - 1 instead of running past
     * the end.
     */
    private void tickDisplayProgress() {
        if (this.menu.isActive() && !this.autoPaused && this.durationTicks > 0 && (this.progressSlider == null || !this.progressSlider.isSeeking())) {
            this.displayPlaybackTicks = clampPlaybackTicks(this.displayPlaybackTicks + 1);
            if (this.progressSlider != null) {
                this.progressSlider.setProgressTicks(this.displayPlaybackTicks, this.durationTicks);
            }
        }
    }

    /**
     * Keeps the browse playlist if it still exists, otherwise falls back to the speaker's selected
     * playlist, then to the first playlist, and finally to an empty name when the library has
     * none.
     */
    private void ensureBrowsePlaylist() {
        if (!this.browsePlaylistName.isBlank() && this.musicLibrary.findPlaylist(this.browsePlaylistName) != null) {
            return;
        }
        if (!this.selectedPlaylistName.isBlank() && this.musicLibrary.findPlaylist(this.selectedPlaylistName) != null) {
            this.browsePlaylistName = this.selectedPlaylistName;
            return;
        }
        this.browsePlaylistName = this.musicLibrary.playlists().isEmpty() ? "" : this.musicLibrary.playlists().get(0).name();
    }

    /**
     * Refreshes the browse playlist and the playlist view first, then filters the browse
     * playlist's songs by the search text and sorts them case-insensitively by display name.
     */
    private void rebuildSongList() {
        ensureBrowsePlaylist();
        rebuildPlaylistList();

        List<StageBoxMusicLibrary.MusicSong> rebuiltSongs = new ArrayList<>();
        String search = getSearchFilter();
        for (StageBoxMusicLibrary.MusicSong song : this.musicLibrary.songsForPlaylist(this.browsePlaylistName)) {
            if (matchesSearch(song, search)) {
                rebuiltSongs.add(song);
            }
        }
        rebuiltSongs.sort(Comparator.comparing(song -> song.displayName().toLowerCase(Locale.ROOT)));
        if (this.shuffleSongs) {
            // This is a Fisher-Yates shuffle of the list that was already sorted. shuffleSongs stays
            // set until A-Z is pressed, so every rebuild reshuffles, including each search
            // keystroke and each playSong.
            for (int i = rebuiltSongs.size() - 1; i > 0; i--) {
                int swapIndex = this.random.nextInt(i + 1);
                StageBoxMusicLibrary.MusicSong current = rebuiltSongs.get(i);
                rebuiltSongs.set(i, rebuiltSongs.get(swapIndex));
                rebuiltSongs.set(swapIndex, current);
            }
        }
        // Stored as an immutable copy, and the scroll is clamped to the new size. Example: 10
        // songs with 6 rows allow offsets 0..4; with 4 songs the offset becomes 0.
        this.visibleSongs = List.copyOf(rebuiltSongs);
        this.songScroll = Mth.clamp(this.songScroll, 0, Math.max(0, this.visibleSongs.size() - SONG_ROWS));
    }

    /**
     * Keeps the library's playlist order and only filters; the scroll is clamped the same way as
     * the song list.
     */
    private void rebuildPlaylistList() {
        String search = getSearchFilter();
        List<StageBoxMusicLibrary.MusicPlaylist> rebuiltPlaylists = new ArrayList<>();
        for (StageBoxMusicLibrary.MusicPlaylist playlist : this.musicLibrary.playlists()) {
            if (matchesSearch(playlist, search)) {
                rebuiltPlaylists.add(playlist);
            }
        }
        this.visiblePlaylists = List.copyOf(rebuiltPlaylists);
        this.playlistScroll = Mth.clamp(this.playlistScroll, 0, Math.max(0, this.visiblePlaylists.size() - PLAYLIST_ROWS));
    }

    /**
     * Trimmed and lowercased once here so the matchers can use a plain contains; a null search
     * box, as before init builds it, means no filter.
     */
    private String getSearchFilter() {
        return this.searchBox == null ? "" : this.searchBox.getValue().trim().toLowerCase(Locale.ROOT);
    }

    /**
     * A playlist passes when the filter is empty, its name contains the text, or any of its songs
     * passes, so searching for a song title keeps that song's playlist listed.
     */
    private static boolean matchesSearch(StageBoxMusicLibrary.MusicPlaylist playlist, String search) {
        if (search.isEmpty() || containsSearchText(playlist.name(), search)) {
            return true;
        }
        for (StageBoxMusicLibrary.MusicSong song : playlist.songs()) {
            if (matchesSearch(song, search)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A song passes when the text appears in its display name, its playlist name or its relative
     * path, all compared in lower case.
     */
    private static boolean matchesSearch(StageBoxMusicLibrary.MusicSong song, String search) {
        return search.isEmpty()
                || containsSearchText(song.displayName(), search)
                || containsSearchText(song.playlistName(), search)
                || containsSearchText(song.relativePath(), search);
    }

    /**
     * A null field does not match; search must already be lowercased.
     */
    private static boolean containsSearchText(String value, String search) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(search);
    }

    /**
     * Central refresh called after nearly every change: it repeats the tab fallback, fills the
     * playlist and song rows, enables the playback controls, and then runs the tab, light and LED
     * updates in that order.
     */
    private void updateButtonState() {
        if (!this.menu.hasStageLights() && this.selectedTab == ScreenTab.LIGHTS) {
            this.selectedTab = ScreenTab.MUSIC;
        }
        if (!hasLedScreens() && this.selectedTab == ScreenTab.LED_SCREENS) {
            this.selectedTab = ScreenTab.MUSIC;
        }

        boolean musicTabVisible = !isLightTabVisible() && !isLedScreensTabVisible();
        // Clamped again here because the list may have shrunk since the last scroll.
        this.playlistScroll = Mth.clamp(this.playlistScroll, 0, Math.max(0, this.visiblePlaylists.size() - PLAYLIST_ROWS));
        for (int i = 0; i < this.playlistButtons.size(); i++) {
            int playlistIndex = this.playlistScroll + i;
            Button button = this.playlistButtons.get(i);
            // Rows past the end of the list, and all rows while another tab is shown, are hidden,
            // disabled and blanked.
            if (!musicTabVisible || playlistIndex >= this.visiblePlaylists.size()) {
                button.visible = false;
                button.active = false;
                button.setMessage(Component.empty());
                continue;
            }
            StageBoxMusicLibrary.MusicPlaylist playlist = this.visiblePlaylists.get(playlistIndex);
            // The current playlist is matched case-insensitively, disabled so it cannot be clicked
            // again, and marked with a '> ' prefix; names are cut to 12 characters.
            boolean selected = playlist.name().equalsIgnoreCase(this.browsePlaylistName);
            button.visible = true;
            button.active = !selected;
            button.setMessage(Component.literal((selected ? "> " : "  ") + trimText(playlist.name(), 12)));
        }

        for (int i = 0; i < this.songButtons.size(); i++) {
            int songIndex = this.songScroll + i;
            Button button = this.songButtons.get(i);
            if (!musicTabVisible || songIndex >= this.visibleSongs.size()) {
                button.visible = false;
                button.active = false;
                button.setMessage(Component.empty());
                continue;
            }
            StageBoxMusicLibrary.MusicSong song = this.visibleSongs.get(songIndex);
            // Song rows use the same scheme against selectedSongPath, with a 20-character limit.
            boolean selected = song.relativePath().equalsIgnoreCase(this.selectedSongPath);
            button.visible = true;
            button.active = !selected;
            button.setMessage(Component.literal((selected ? "> " : "  ") + trimText(song.displayName(), 20)));
        }

        boolean hasSongs = this.musicLibrary.hasSongs();
        boolean hasVisibleSongs = !this.visibleSongs.isEmpty();
        boolean hasSelectedSong = !this.selectedSongPath.isBlank();
        if (this.playButton != null) {
            // Play needs both library songs and a selected path.
            this.playButton.active = hasSongs && hasSelectedSong;
        }
        if (this.stopButton != null) {
            this.stopButton.active = this.menu.isActive();
        }
        if (this.nextButton != null) {
            // Next needs visible songs plus either an active speaker or a selected song, the two
            // paths playNextSong can start from.
            this.nextButton.active = hasVisibleSongs && (this.menu.isActive() || !this.selectedSongPath.isBlank());
        }
        if (this.randomButton != null) {
            // Random works from the visible list or, when the filter hides everything, from the
            // whole library.
            this.randomButton.active = hasVisibleSongs || hasSongs;
        }
        if (this.sortAzButton != null) {
            this.sortAzButton.active = hasSongs;
        }
        if (this.shuffleButton != null) {
            this.shuffleButton.active = hasSongs;
        }
        updateTabVisibility();
        updateLightButtonState();
        updateLedScreenButtonState();
    }

    /**
     * Requests for a tab with no content are ignored, so such a tab cannot become selected through
     * this method.
     */
    private void selectTab(ScreenTab tab) {
        if (tab == ScreenTab.LIGHTS && !this.menu.hasStageLights()) {
            return;
        }
        if (tab == ScreenTab.LED_SCREENS && !hasLedScreens()) {
            return;
        }
        this.selectedTab = tab;
        updateButtonState();
    }

    /**
     * A tab counts as visible only while it is selected and still has content; the drawing, label
     * and widget code all use these checks instead of selectedTab alone.
     */
    private boolean isLightTabVisible() {
        return this.selectedTab == ScreenTab.LIGHTS && this.menu.hasStageLights();
    }

    private boolean isLedScreensTabVisible() {
        return this.selectedTab == ScreenTab.LED_SCREENS && hasLedScreens();
    }

    private boolean hasLedScreens() {
        return !this.ledScreens.isEmpty();
    }

    /**
     * The tab strip appears only when lights or LED screens exist; with neither, the screen is
     * music only and even the music tab button is hidden. The selected tab's button is disabled.
     */
    private void updateTabVisibility() {
        boolean hasStageLights = this.menu.hasStageLights();
        boolean hasLedScreens = hasLedScreens();
        boolean showTabs = hasStageLights || hasLedScreens;
        boolean lightVisible = isLightTabVisible();
        boolean ledVisible = isLedScreensTabVisible();

        if (this.musicTabButton != null) {
            this.musicTabButton.visible = showTabs;
            this.musicTabButton.active = showTabs && this.selectedTab != ScreenTab.MUSIC;
        }
        if (this.lightsTabButton != null) {
            this.lightsTabButton.visible = hasStageLights;
            this.lightsTabButton.active = hasStageLights && this.selectedTab != ScreenTab.LIGHTS;
        }
        if (this.ledScreensTabButton != null) {
            this.ledScreensTabButton.visible = hasLedScreens;
            this.ledScreensTabButton.active = hasLedScreens && this.selectedTab != ScreenTab.LED_SCREENS;
        }
        for (AbstractWidget widget : this.musicWidgets) {
            // Playlist and song rows are skipped here because updateButtonState already sets their
            // visibility row by row; the other music widgets follow the tab.
            if (!this.playlistButtons.contains(widget) && !this.songButtons.contains(widget)) {
                widget.visible = !lightVisible && !ledVisible;
            }
        }
        for (AbstractWidget widget : this.lightWidgets) {
            widget.visible = lightVisible;
        }
        for (AbstractWidget widget : this.ledWidgets) {
            widget.visible = ledVisible;
        }
    }

    /**
     * Each group is available only on the lights tab and only when the menu reports lights of that
     * type; the menu values are passed through so updateLightGroup can set labels and slider
     * positions.
     */
    private void updateLightButtonState() {
        boolean lightTabVisible = isLightTabVisible();
        boolean hasLaser = lightTabVisible && this.menu.hasLaserLights();
        boolean hasDisco = lightTabVisible && this.menu.hasDiscoBallLights();

        updateLightGroup(hasLaser,
                this.menu.isLaserActive(),
                this.menu.isLaserSynced(),
                this.menu.getLaserSpeedPercent(),
                this.menu.getLaserColorRgb(),
                this.menu.getLaserEffectMode(),
                this.menu.getLaserBrightnessPercent(),
                this.menu.getLaserBeamSizePercent(),
                this.menu.getLaserBeamRangeBlocks(),
                StageLightType.LASER,
                this.laserPowerButton,
                this.laserSyncButton,
                this.laserColorButton,
                this.laserEffectButton,
                this.laserSpeedSlider,
                this.laserBrightnessSlider,
                this.laserBeamSizeSlider,
                this.laserBeamRangeSlider);

        updateLightGroup(hasDisco,
                this.menu.isDiscoBallActive(),
                this.menu.isDiscoBallSynced(),
                this.menu.getDiscoBallSpeedPercent(),
                this.menu.getDiscoBallColorRgb(),
                this.menu.getDiscoBallEffectMode(),
                this.menu.getDiscoBallBrightnessPercent(),
                this.menu.getDiscoBallBeamSizePercent(),
                this.menu.getDiscoBallBeamRangeBlocks(),
                StageLightType.DISCO_BALL,
                this.discoPowerButton,
                this.discoSyncButton,
                this.discoColorButton,
                this.discoEffectButton,
                this.discoSpeedSlider,
                this.discoBrightnessSlider,
                this.discoBeamSizeSlider,
                this.discoBeamRangeSlider);

        if (this.discoSpreadButton != null) {
            this.discoSpreadButton.visible = hasDisco;
            this.discoSpreadButton.active = hasDisco;
            // The spread label wraps an inner translated name for the 360 or directional setting.
            this.discoSpreadButton.setMessage(Component.translatable("gui.stagebox.light_spread",
                    Component.translatable(this.menu.isDiscoBallWideSpread()
                            ? "gui.stagebox.light_spread_360"
                            : "gui.stagebox.light_spread_directional")));
        }
    }

    /**
     * Clamps the list scroll, fills the row buttons, and shows the editor only when the LED tab is
     * visible and a screen is selected.
     */
    private void updateLedScreenButtonState() {
        boolean ledTabVisible = isLedScreensTabVisible();
        this.ledScreenScroll = Mth.clamp(this.ledScreenScroll, 0, Math.max(0, this.ledScreens.size() - LED_SCREEN_ROWS));

        boolean editorVisible = ledTabVisible && getSelectedLedScreen() != null;
        for (int i = 0; i < this.ledScreenButtons.size(); i++) {
            Button button = this.ledScreenButtons.get(i);
            int screenIndex = this.ledScreenScroll + i;
            if (!ledTabVisible || screenIndex >= this.ledScreens.size()) {
                button.visible = false;
                button.active = false;
                button.setMessage(Component.empty());
                continue;
            }
            boolean selected = screenIndex == this.selectedLedScreenIndex;
            button.visible = true;
            button.active = !selected;
            // Row labels use the 1-based index, built from a literal prefix followed by the
            // translated entry text.
            button.setMessage(Component.literal(selected ? "> " : "  ").append(Component.translatable("gui.stagebox.led_screen_entry",
                    screenIndex + 1)));
        }

        if (this.ledPrevPageButton != null) {
            this.ledPrevPageButton.visible = ledTabVisible;
            this.ledPrevPageButton.active = ledTabVisible && this.ledScreenScroll > 0;
        }
        if (this.ledNextPageButton != null) {
            this.ledNextPageButton.visible = ledTabVisible;
            // Page buttons are enabled only when rows exist beyond the current page. Example: 8
            // screens at offset 0 enable next; pressing it adds 6 but clamps to 2, after which
            // only previous is enabled.
            this.ledNextPageButton.active = ledTabVisible && this.ledScreenScroll + LED_SCREEN_ROWS < this.ledScreens.size();
        }
        if (this.ledRefreshButton != null) {
            this.ledRefreshButton.visible = ledTabVisible;
            this.ledRefreshButton.active = ledTabVisible;
        }
        // Editor labels are refreshed only while the editor is shown.
        setLedEditorVisible(editorVisible);
        if (editorVisible) {
            updateLedEditorMessages();
        }
    }

    /**
     * Visibility and enabled state change together; the text box is also made read-only while
     * hidden. The power button stays disabled while sync with the speaker is on.
     */
    private void setLedEditorVisible(boolean visible) {
        if (this.ledTextBox != null) {
            this.ledTextBox.visible = visible;
            this.ledTextBox.setEditable(visible);
        }
        if (this.ledPowerButton != null) {
            this.ledPowerButton.visible = visible;
            this.ledPowerButton.active = visible && !this.ledSyncWithSpeaker;
        }
        if (this.ledSyncButton != null) {
            this.ledSyncButton.visible = visible;
            this.ledSyncButton.active = visible;
        }
        if (this.ledColorButton != null) {
            this.ledColorButton.visible = visible;
            this.ledColorButton.active = visible;
        }
        if (this.ledModeButton != null) {
            this.ledModeButton.visible = visible;
            this.ledModeButton.active = visible;
        }
        if (this.ledApplyButton != null) {
            this.ledApplyButton.visible = visible;
            this.ledApplyButton.active = visible;
        }
        if (this.ledSpeedSlider != null) {
            this.ledSpeedSlider.visible = visible;
            this.ledSpeedSlider.active = visible;
        }
        if (this.ledBrightnessSlider != null) {
            this.ledBrightnessSlider.visible = visible;
            this.ledBrightnessSlider.active = visible;
        }
        if (this.ledTextScaleSlider != null) {
            this.ledTextScaleSlider.visible = visible;
            this.ledTextScaleSlider.active = visible;
        }
    }

    /**
     * Labels show the local, unsent editor fields. The power button's enabled state is recomputed
     * from its visibility because toggling sync changes it without a full refresh.
     */
    private void updateLedEditorMessages() {
        if (this.ledPowerButton != null) {
            this.ledPowerButton.setMessage(Component.translatable(this.ledScreenOn ? "gui.stagebox.led_screen_on" : "gui.stagebox.led_screen_off"));
            this.ledPowerButton.active = this.ledPowerButton.visible && !this.ledSyncWithSpeaker;
        }
        if (this.ledSyncButton != null) {
            this.ledSyncButton.setMessage(Component.translatable(this.ledSyncWithSpeaker ? "gui.stagebox.led_sync_on" : "gui.stagebox.led_sync_off"));
        }
        if (this.ledColorButton != null) {
            this.ledColorButton.setMessage(Component.translatable("gui.stagebox.led_color", getLedTextColorName(this.ledColorRgb)));
        }
        if (this.ledModeButton != null) {
            this.ledModeButton.setMessage(Component.translatable("gui.stagebox.led_mode", getLedModeName(this.ledMode)));
        }
        // Focused sliders are left alone so the value under the player's input is not reset.
        if (this.ledSpeedSlider != null && !this.ledSpeedSlider.isFocused()) {
            this.ledSpeedSlider.syncValue();
        }
        if (this.ledBrightnessSlider != null && !this.ledBrightnessSlider.isFocused()) {
            this.ledBrightnessSlider.syncValue();
        }
        if (this.ledTextScaleSlider != null && !this.ledTextScaleSlider.isFocused()) {
            this.ledTextScaleSlider.syncValue();
        }
    }

    /**
     * Applies one light type's state to its eight widgets: all of them follow available, the power
     * button is also disabled while synced, and sliders take the menu value unless they have
     * focus. Any widget may be null, as before init builds it.
     */
    private void updateLightGroup(boolean available,
                                  boolean active,
                                  boolean synced,
                                  int speedPercent,
                                  int colorRgb,
                                  int effectMode,
                                  int brightnessPercent,
                                  int beamSizePercent,
                                  int beamRangeBlocks,
                                  StageLightType type,
                                  Button powerButton,
                                  Button syncButton,
                                  Button colorButton,
                                  Button effectButton,
                                  StageLightSpeedSlider speedSlider,
                                  StageLightBrightnessSlider brightnessSlider,
                                  StageLightBeamSizeSlider beamSizeSlider,
                                  StageLightBeamRangeSlider beamRangeSlider) {
        if (powerButton != null) {
            powerButton.visible = available;
            powerButton.active = available && !synced;
            powerButton.setMessage(Component.translatable(active
                    ? "gui.stagebox.light_turn_off"
                    : "gui.stagebox.light_turn_on"));
        }
        if (syncButton != null) {
            syncButton.visible = available;
            syncButton.active = available;
            syncButton.setMessage(Component.translatable(synced
                    ? "gui.stagebox.light_sync_on"
                    : "gui.stagebox.light_sync_off"));
        }
        if (colorButton != null) {
            colorButton.visible = available;
            colorButton.active = available;
            colorButton.setMessage(Component.translatable("gui.stagebox.light_color", getStageLightColorName(colorRgb)));
        }
        if (effectButton != null) {
            effectButton.visible = available;
            effectButton.active = available;
            effectButton.setMessage(Component.translatable("gui.stagebox.light_effect",
                    getStageLightEffectName(type, effectMode)));
        }
        if (speedSlider != null) {
            speedSlider.visible = available;
            speedSlider.active = available;
            if (!speedSlider.isFocused()) {
                speedSlider.setSpeedPercent(speedPercent);
            }
        }
        if (brightnessSlider != null) {
            brightnessSlider.visible = available;
            brightnessSlider.active = available;
            if (!brightnessSlider.isFocused()) {
                brightnessSlider.setBrightnessPercent(brightnessPercent);
            }
        }
        if (beamSizeSlider != null) {
            beamSizeSlider.visible = available;
            beamSizeSlider.active = available;
            if (!beamSizeSlider.isFocused()) {
                beamSizeSlider.setBeamSizePercent(beamSizePercent);
            }
        }
        if (beamRangeSlider != null) {
            beamRangeSlider.visible = available;
            beamRangeSlider.active = available;
            if (!beamRangeSlider.isFocused()) {
                beamRangeSlider.setBeamRangeBlocks(beamRangeBlocks);
            }
        }
    }

    /**
     * Only changes what is browsed; the speaker is not told. The song list restarts at the top for
     * the new playlist.
     */
    private void selectVisiblePlaylist(int row) {
        int playlistIndex = this.playlistScroll + row;
        if (playlistIndex < 0 || playlistIndex >= this.visiblePlaylists.size()) {
            return;
        }
        this.browsePlaylistName = this.visiblePlaylists.get(playlistIndex).name();
        this.songScroll = 0;
        rebuildSongList();
        updateButtonState();
    }

    /**
     * When the speaker is active or wants playback, the click starts the song at once; otherwise
     * the song is only selected, locally and then on the server with a SELECT action.
     */
    private void selectVisibleSong(int row) {
        int songIndex = this.songScroll + row;
        if (songIndex < 0 || songIndex >= this.visibleSongs.size()) {
            return;
        }
        StageBoxMusicLibrary.MusicSong song = this.visibleSongs.get(songIndex);
        if (this.menu.isActive() || this.wantsPlayback) {
            playSong(song);
            return;
        }
        applyLocalSongSelection(song);
        sendSpeakerAction(SpeakerActionPacket.Action.SELECT, song, this.volumePercent);
    }

    /**
     * Falls back to the first visible song when nothing valid is selected; with no songs at all
     * playSong receives null and returns.
     */
    private void playSelectedSong() {
        StageBoxMusicLibrary.MusicSong song = getSelectedSong();
        if (song == null && !this.visibleSongs.isEmpty()) {
            song = this.visibleSongs.get(0);
        }
        playSong(song);
    }

    /**
     * Starts from the playing song while the speaker is active, otherwise from the selected song,
     * and moves one step in the visible order with wrap-around. Example: with 5 visible songs,
     * index 4 goes to 0; a path not in the list gives -1 and starts at index 0.
     */
    private void playNextSong() {
        if (this.visibleSongs.isEmpty()) {
            return;
        }
        String currentPath = this.menu.isActive() && !this.playingSongPath.isBlank()
                ? this.playingSongPath
                : this.selectedSongPath;
        int index = findSongIndex(this.visibleSongs, currentPath);
        int nextIndex = index < 0 ? 0 : (index + 1) % this.visibleSongs.size();
        playSong(this.visibleSongs.get(nextIndex));
    }

    /**
     * Picks uniformly from the visible songs, or from the whole library when the filter leaves
     * none.
     */
    private void playRandomSong() {
        List<StageBoxMusicLibrary.MusicSong> source = this.visibleSongs.isEmpty()
                ? this.musicLibrary.allSongs()
                : this.visibleSongs;
        if (source.isEmpty()) {
            return;
        }
        playSong(source.get(this.random.nextInt(source.size())));
    }

    /**
     * Updates local state first so the screen shows the new song before the server replies: browse
     * moves to the song's playlist, the list is rebuilt, the song is selected, stopSpeaker is
     * called for this speaker's position, and progress restarts at 0.
     */
    private void playSong(StageBoxMusicLibrary.MusicSong song) {
        if (song == null) {
            return;
        }
        this.browsePlaylistName = song.playlistName();
        rebuildSongList();
        applyLocalSongSelection(song);
        StageBoxSpeakerSoundManager.stopSpeaker(this.menu.getBlockPos());
        this.playingPlaylistName = song.playlistName();
        this.playingSongPath = song.relativePath();
        this.displayPlaybackTicks = 0;
        // Duration comes from the local audio cache, since no synced value exists yet for the new
        // song.
        this.durationTicks = resolveDurationTicks(0, song.relativePath());
        // Resetting to -1 makes the next value read from the speaker replace the local progress,
        // whatever it is.
        this.lastSyncedPlaybackTicks = -1;
        if (this.progressSlider != null) {
            this.progressSlider.setProgressTicks(this.displayPlaybackTicks, this.durationTicks);
        }
        sendSpeakerAction(SpeakerActionPacket.Action.PLAY, song, this.volumePercent,
                this.displayPlaybackTicks, this.durationTicks);
    }

    /**
     * Resets the local progress and calls stopSpeaker before sending STOP with empty playlist and
     * song names; the duration is kept so the slider label still shows the old length.
     */
    private void stopPlaying() {
        this.displayPlaybackTicks = 0;
        this.lastSyncedPlaybackTicks = -1;
        if (this.progressSlider != null) {
            this.progressSlider.setProgressTicks(0, this.durationTicks);
        }
        StageBoxSpeakerSoundManager.stopSpeaker(this.menu.getBlockPos());
        StageBoxNetwork.sendToServer(new SpeakerActionPacket(this.menu.getBlockPos(), SpeakerActionPacket.Action.STOP,
                "", "", this.volumePercent, 0, this.durationTicks));
    }

    /**
     * Clamps to 0..100, stores the value, and sends it together with the current progress and
     * duration.
     */
    private void sendVolumeUpdate(int volumePercent) {
        this.volumePercent = Mth.clamp(volumePercent, 0, 100);
        StageBoxNetwork.sendToServer(new SpeakerActionPacket(this.menu.getBlockPos(), SpeakerActionPacket.Action.VOLUME,
                "", "", this.volumePercent, this.displayPlaybackTicks, this.durationTicks));
    }

    /**
     * Returns without sending when no song is playing; otherwise stores the clamped position and
     * sends it with the playing names.
     */
    private void sendSeekUpdate(int playbackTicks) {
        if (this.playingSongPath.isBlank()) {
            return;
        }
        this.displayPlaybackTicks = clampPlaybackTicks(playbackTicks);
        StageBoxNetwork.sendToServer(new SpeakerActionPacket(this.menu.getBlockPos(), SpeakerActionPacket.Action.SEEK,
                this.playingPlaylistName, this.playingSongPath, this.volumePercent,
                this.displayPlaybackTicks, this.durationTicks));
    }

    /**
     * Short form for actions that start at 0, using the song's cached duration.
     */
    private void sendSpeakerAction(SpeakerActionPacket.Action action, StageBoxMusicLibrary.MusicSong song, int volumePercent) {
        sendSpeakerAction(action, song, volumePercent, 0, resolveDurationTicks(0, song.relativePath()));
    }

    /**
     * Each speaker packet carries the speaker position, the song's playlist and relative path, the
     * volume and a progress and duration pair.
     */
    private void sendSpeakerAction(SpeakerActionPacket.Action action,
                                   StageBoxMusicLibrary.MusicSong song,
                                   int volumePercent,
                                   int playbackTicks,
                                   int durationTicks) {
        StageBoxNetwork.sendToServer(new SpeakerActionPacket(this.menu.getBlockPos(), action,
                song.playlistName(), song.relativePath(), volumePercent, playbackTicks, durationTicks));
    }

    /**
     * A light command is a light type, an action and one integer: 0 or 1 for toggles, a packed
     * color, a mode or a percent.
     */
    private void sendLightControl(StageLightType lightType, StageLightControlPacket.Action action, int value) {
        StageBoxNetwork.sendToServer(new StageLightControlPacket(this.menu.getBlockPos(), lightType, action, value));
    }

    /**
     * Receives the server's LED screen list; lists for another speaker position are ignored. The
     * selected screen's root is read before the list is replaced so the same screen stays selected
     * even if its index changes.
     */
    public void handleLedScreenList(BlockPos speakerPos, List<SpeakerLedScreenListPacket.LedScreenSnapshot> screens) {
        if (!this.menu.getBlockPos().equals(speakerPos)) {
            return;
        }
        BlockPos previousRoot = getSelectedLedScreenRoot();
        this.ledScreens = List.copyOf(screens);
        this.selectedLedScreenIndex = resolveSelectedLedScreenIndex(previousRoot);
        this.ledScreenScroll = Mth.clamp(this.ledScreenScroll, 0, Math.max(0, this.ledScreens.size() - LED_SCREEN_ROWS));
        // The editor is reloaded from the chosen snapshot, which overwrites unsent edits, and the
        // LED tab is left when the list is empty.
        syncLedEditorFromSelected();
        if (this.ledScreens.isEmpty() && this.selectedTab == ScreenTab.LED_SCREENS) {
            this.selectedTab = ScreenTab.MUSIC;
        }
        updateButtonState();
    }

    /**
     * Asks the server for this speaker's LED screens; nothing changes here until the reply
     * arrives.
     */
    private void requestLedScreenList() {
        StageBoxNetwork.sendToServer(new SpeakerLedScreenListRequestPacket(this.menu.getBlockPos()));
    }

    /**
     * Selects by scroll + row and loads that screen's saved values into the editor.
     */
    private void selectVisibleLedScreen(int row) {
        int screenIndex = this.ledScreenScroll + row;
        if (screenIndex < 0 || screenIndex >= this.ledScreens.size()) {
            return;
        }
        this.selectedLedScreenIndex = screenIndex;
        syncLedEditorFromSelected();
        updateButtonState();
    }

    /**
     * Copies every editable field from the selected snapshot. With no selection only the text and
     * the sync flag are cleared; the other editor fields keep their last values.
     */
    private void syncLedEditorFromSelected() {
        SpeakerLedScreenListPacket.LedScreenSnapshot screen = getSelectedLedScreen();
        if (screen == null) {
            this.ledSyncWithSpeaker = false;
            if (this.ledTextBox != null) {
                this.ledTextBox.setValue("");
            }
            return;
        }
        this.ledColorRgb = screen.colorRgb();
        this.ledMode = screen.mode();
        this.ledSpeedPercent = screen.speedPercent();
        this.ledBrightnessPercent = screen.brightnessPercent();
        this.ledTextScalePercent = screen.textScalePercent();
        this.ledScreenOn = screen.screenOn();
        this.ledSyncWithSpeaker = screen.syncWithSpeaker();
        if (this.ledTextBox != null) {
            this.ledTextBox.setValue(screen.text());
        }
        updateLedEditorMessages();
    }

    /**
     * Sends the whole editor state for the selected screen's root position in one packet; nothing
     * is sent when no screen is selected.
     */
    private void sendLedScreenControl() {
        SpeakerLedScreenListPacket.LedScreenSnapshot screen = getSelectedLedScreen();
        if (screen == null) {
            return;
        }
        String text = this.ledTextBox == null ? "" : this.ledTextBox.getValue();
        StageBoxNetwork.sendToServer(new SpeakerLedScreenControlPacket(this.menu.getBlockPos(),
                screen.rootPos(),
                text,
                this.ledColorRgb,
                this.ledMode,
                this.ledSpeedPercent,
                this.ledBrightnessPercent,
                this.ledTextScalePercent,
                this.ledScreenOn,
                this.ledSyncWithSpeaker));
    }

    /**
     * Ignored while sync is on, matching the disabled power button.
     */
    private void toggleSelectedLedScreenPower() {
        if (this.ledSyncWithSpeaker) {
            return;
        }
        this.ledScreenOn = !this.ledScreenOn;
        updateLedEditorMessages();
    }

    /**
     * Flips the local sync flag; updateLedEditorMessages then refreshes the power button's enabled
     * state.
     */
    private void toggleSelectedLedScreenSync() {
        this.ledSyncWithSpeaker = !this.ledSyncWithSpeaker;
        updateLedEditorMessages();
    }

    /**
     * Returns null for -1 or any index outside the current list.
     */
    private SpeakerLedScreenListPacket.LedScreenSnapshot getSelectedLedScreen() {
        if (this.selectedLedScreenIndex < 0 || this.selectedLedScreenIndex >= this.ledScreens.size()) {
            return null;
        }
        return this.ledScreens.get(this.selectedLedScreenIndex);
    }

    private BlockPos getSelectedLedScreenRoot() {
        SpeakerLedScreenListPacket.LedScreenSnapshot screen = getSelectedLedScreen();
        return screen == null ? null : screen.rootPos();
    }

    /**
     * Prefers the index of the previously selected root; otherwise clamps the old index into
     * range. Example: old index 7 with 3 screens gives 2, and an old -1 gives 0, so a first list
     * selects its first screen.
     */
    private int resolveSelectedLedScreenIndex(BlockPos previousRoot) {
        if (this.ledScreens.isEmpty()) {
            return -1;
        }
        if (previousRoot != null) {
            for (int i = 0; i < this.ledScreens.size(); i++) {
                if (this.ledScreens.get(i).rootPos().equals(previousRoot)) {
                    return i;
                }
            }
        }
        return Mth.clamp(this.selectedLedScreenIndex, 0, this.ledScreens.size() - 1);
    }

    /**
     * Local only; callers send the matching packet themselves.
     */
    private void applyLocalSongSelection(StageBoxMusicLibrary.MusicSong song) {
        this.selectedPlaylistName = song.playlistName();
        this.selectedSongPath = song.relativePath();
    }

    /**
     * Looks the song up by path in the full library, so it is found even when the search filter
     * hides it; without a match it falls back to the first visible song or null.
     */
    private StageBoxMusicLibrary.MusicSong getSelectedSong() {
        StageBoxMusicLibrary.MusicSong selected = this.musicLibrary.findSong(this.selectedSongPath);
        if (selected != null) {
            return selected;
        }
        return this.visibleSongs.isEmpty() ? null : this.visibleSongs.get(0);
    }

    /**
     * Case-insensitive path search; -1 when absent.
     */
    private static int findSongIndex(List<StageBoxMusicLibrary.MusicSong> songs, String songPath) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).relativePath().equalsIgnoreCase(songPath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves by direction rows, clamped to 0..size - rows; the playlist and song arrows and wheel
     * move one row per call.
     */
    private void scrollPlaylists(int direction) {
        this.playlistScroll = Mth.clamp(this.playlistScroll + direction, 0, Math.max(0, this.visiblePlaylists.size() - PLAYLIST_ROWS));
        updateButtonState();
    }

    private void scrollSongs(int direction) {
        this.songScroll = Mth.clamp(this.songScroll + direction, 0, Math.max(0, this.visibleSongs.size() - SONG_ROWS));
        updateButtonState();
    }

    /**
     * Called with plus or minus LED_SCREEN_ROWS, so it moves by whole pages but stops at the last
     * full page.
     */
    private void scrollLedScreens(int direction) {
        this.ledScreenScroll = Mth.clamp(this.ledScreenScroll + direction, 0, Math.max(0, this.ledScreens.size() - LED_SCREEN_ROWS));
        updateButtonState();
    }

    /**
     * A dash when nothing is selected; otherwise the display name derived from the path, cut to 15
     * characters.
     */
    private String getSelectedSongLabel() {
        if (this.selectedSongPath.isBlank()) {
            return "-";
        }
        return trimText(StageBoxMusicLibrary.getSongDisplayName(this.selectedSongPath), 15);
    }

    /**
     * The prefix marks pause or play state; the name is cut to 12 characters.
     */
    private String getPlayingSongLabel() {
        if (this.playingSongPath.isBlank()) {
            return "-";
        }
        String prefix = this.autoPaused ? "|| " : "> ";
        return prefix + trimText(StageBoxMusicLibrary.getSongDisplayName(this.playingSongPath), 12);
    }

    /**
     * Yellow while auto-paused, green while active, grey otherwise.
     */
    private int getPlayingTextColor() {
        if (this.autoPaused) {
            return 0xFFD966;
        }
        return this.menu.isActive() ? 0x59FF8F : 0xBBBBBB;
    }

    /**
     * A positive synced duration wins; otherwise the duration is looked up in the local audio
     * cache by path.
     */
    private int resolveDurationTicks(int syncedDurationTicks, String songPath) {
        if (syncedDurationTicks > 0) {
            return syncedDurationTicks;
        }
        return StageBoxOggAudioCache.getDurationTicks(songPath);
    }

    /**
     * With a known duration the position stays within 0..duration - 1, so with 200 ticks 250
     * becomes 199. Without one only negative values are raised to 0.
     */
    private int clampPlaybackTicks(int playbackTicks) {
        if (this.durationTicks > 0) {
            return Mth.clamp(playbackTicks, 0, Math.max(0, this.durationTicks - 1));
        }
        return Math.max(0, playbackTicks);
    }

    /**
     * Strings longer than maxLength are cut to maxLength - 3 characters plus '...', so the result
     * is exactly maxLength long. Example: a 16-character name with limit 12 becomes its first 9
     * characters and '...'.
     */
    private static String trimText(String value, int maxLength) {
        return value.length() > maxLength ? value.substring(0, Math.max(0, maxLength - 3)) + "..." : value;
    }

    /**
     * Strips alpha bits from ordinary colors but keeps the two command values, which lie above 24
     * bits, then returns the entry after the match. Example: 0xFFFF4141 becomes 0xFF4141 at index
     * 1 and returns 0xFFD966; the cycle command at the end wraps to white, and a color not in the
     * table also returns white.
     */
    private static int nextStageLightColor(int currentColor) {
        int normalizedColor = currentColor == CYCLE_COLOR_COMMAND
                || currentColor == RAINBOW_COLOR_COMMAND
                ? currentColor
                : currentColor & 0xFFFFFF;
        for (int i = 0; i < STAGE_LIGHT_COLORS.length; i++) {
            if (STAGE_LIGHT_COLORS[i] == normalizedColor) {
                return STAGE_LIGHT_COLORS[(i + 1) % STAGE_LIGHT_COLORS.length];
            }
        }
        return STAGE_LIGHT_COLORS[0];
    }

    /**
     * Same stepping as the stage light version over the LED table; rainbow wraps to white and
     * unknown colors return white.
     */
    private static int nextLedTextColor(int currentColor) {
        int normalizedColor = currentColor == RAINBOW_COLOR_COMMAND
                ? currentColor
                : currentColor & 0xFFFFFF;
        for (int i = 0; i < LED_TEXT_COLORS.length; i++) {
            if (LED_TEXT_COLORS[i] == normalizedColor) {
                return LED_TEXT_COLORS[(i + 1) % LED_TEXT_COLORS.length];
            }
        }
        return LED_TEXT_COLORS[0];
    }

    /**
     * Rainbow is checked before masking because the mask would drop its command bit. Known colors
     * get translated names; anything else shows as a hex code, so 0x123456 reads '#123456'.
     */
    private static Component getLedTextColorName(int colorRgb) {
        if (colorRgb == RAINBOW_COLOR_COMMAND) {
            return Component.translatable("gui.stagebox.led_color_rainbow");
        }
        return switch (colorRgb & 0xFFFFFF) {
            case 0xFFFFFF -> Component.translatable("gui.stagebox.led_color_white");
            case 0xFF4141 -> Component.translatable("gui.stagebox.led_color_red");
            case 0xFFD966 -> Component.translatable("gui.stagebox.led_color_yellow");
            case 0x62FF9A -> Component.translatable("gui.stagebox.led_color_green");
            case 0x42D9FF -> Component.translatable("gui.stagebox.led_color_blue");
            case 0x32F6FF -> Component.translatable("gui.stagebox.led_color_cyan");
            case 0xB077FF -> Component.translatable("gui.stagebox.led_color_purple");
            default -> Component.literal("#" + String.format(Locale.ROOT, "%06X", colorRgb & 0xFFFFFF));
        };
    }

    /**
     * The mode is clamped through the LED block entity first; 0 and any value not listed get the
     * default right-to-left name.
     */
    private static Component getLedModeName(int mode) {
        return switch (StageLedScreenBlockEntity.clampMode(mode)) {
            case 1 -> Component.translatable("gui.stagebox.led_mode_left_to_right");
            case 2 -> Component.translatable("gui.stagebox.led_mode_still");
            case 3 -> Component.translatable("gui.stagebox.led_mode_blink");
            case 4 -> Component.translatable("gui.stagebox.led_mode_bounce");
            case 5 -> Component.translatable("gui.stagebox.led_mode_rainbow");
            case 6 -> Component.translatable("gui.stagebox.led_mode_up");
            case 7 -> Component.translatable("gui.stagebox.led_mode_down");
            case 8 -> Component.translatable("gui.stagebox.led_mode_vertical_bounce");
            case 9 -> Component.translatable("gui.stagebox.led_mode_diagonal_bounce");
            case 10 -> Component.translatable("gui.stagebox.led_mode_typewriter");
            case 11 -> Component.translatable("gui.stagebox.led_mode_wave");
            default -> Component.translatable("gui.stagebox.led_mode_right_to_left");
        };
    }

    /**
     * Clamps an out-of-range mode into 0..count - 1 before stepping, so a negative value steps to
     * 1 and the last mode wraps to 0.
     */
    private static int nextEffectMode(int currentMode) {
        return (Mth.clamp(currentMode, 0, StageLightBlockEntity.EFFECT_MODE_COUNT - 1) + 1) % StageLightBlockEntity.EFFECT_MODE_COUNT;
    }

    /**
     * 0 is named rainbow alongside the rainbow command. Each named case also accepts a second,
     * shorter value listed beside the full color; other values fall back to a hex code of the low
     * 24 bits.
     */
    private static Component getStageLightColorName(int colorRgb) {
        if (colorRgb == RAINBOW_COLOR_COMMAND || colorRgb == 0) {
            return Component.translatable("gui.stagebox.light_color_rainbow");
        }
        if (colorRgb == CYCLE_COLOR_COMMAND) {
            return Component.translatable("gui.stagebox.light_color_cycle");
        }
        return switch (colorRgb & 0xFFFFFF) {
            case 0xFFFF, 0xFFFFFF -> Component.translatable("gui.stagebox.light_color_white");
            case 0x4141, 0xFF4141 -> Component.translatable("gui.stagebox.light_color_red");
            case 0xD966, 0xFFD966 -> Component.translatable("gui.stagebox.light_color_yellow");
            case 0xFF9A, 0x62FF9A -> Component.translatable("gui.stagebox.light_color_green");
            case 0xD9FF, 0x42D9FF -> Component.translatable("gui.stagebox.light_color_blue");
            case 0xF6FF, 0x32F6FF -> Component.translatable("gui.stagebox.light_color_cyan");
            case 0x77FF, 0xB077FF -> Component.translatable("gui.stagebox.light_color_purple");
            case 0x4FA3, 0xFF4FA3 -> Component.translatable("gui.stagebox.light_color_pink");
            default -> Component.literal("#" + String.format(Locale.ROOT, "%06X", colorRgb & 0xFFFFFF));
        };
    }

    /**
     * The same mode number names a different effect for disco balls and lasers; out-of-range modes
     * are clamped first.
     */
    private static Component getStageLightEffectName(StageLightType type, int effectMode) {
        int normalizedMode = Mth.clamp(effectMode, 0, StageLightBlockEntity.EFFECT_MODE_COUNT - 1);
        if (type == StageLightType.DISCO_BALL) {
            return switch (normalizedMode) {
                case 1 -> Component.translatable("gui.stagebox.light_effect_sparkle");
                case 2 -> Component.translatable("gui.stagebox.light_effect_orbit");
                default -> Component.translatable("gui.stagebox.light_effect_spin");
            };
        }

        return switch (normalizedMode) {
            case 1 -> Component.translatable("gui.stagebox.light_effect_pulse");
            case 2 -> Component.translatable("gui.stagebox.light_effect_fan");
            default -> Component.translatable("gui.stagebox.light_effect_sweep");
        };
    }

    /**
     * Only the fractional part of value is used as the hue, so colors repeat every whole unit: 2.3
     * and 0.3 give the same hue. Alpha is removed from the result.
     */
    private static int rainbowColor(float value) {
        return Mth.hsvToRgb(value - Mth.floor(value), 0.85F, 1.0F) & 0xFFFFFF;
    }

    /**
     * Half-open bounds: points on the right and bottom edges are outside.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Maps blocks to a 0..1 slider position as (blocks - MIN) / 224 after clamping to the block
     * entity's range.
     */
    private static double beamRangeToSliderValue(int beamRangeBlocks) {
        int clamped = Mth.clamp(beamRangeBlocks, StageLightBlockEntity.MIN_BEAM_RANGE_BLOCKS, StageLightBlockEntity.MAX_BEAM_RANGE_BLOCKS);
        return (clamped - StageLightBlockEntity.MIN_BEAM_RANGE_BLOCKS) / 224.0D;
    }

    /**
     * Inverse of beamRangeToSliderValue: a slider at 0.5 gives MIN + 112 blocks, then clamped to
     * the block entity's range.
     */
    private static int sliderValueToBeamRange(double value) {
        int range = StageLightBlockEntity.MIN_BEAM_RANGE_BLOCKS + (int) Math.round(Mth.clamp(value, 0.0D, 1.0D) * 224.0D);
        return Mth.clamp(range, StageLightBlockEntity.MIN_BEAM_RANGE_BLOCKS, StageLightBlockEntity.MAX_BEAM_RANGE_BLOCKS);
    }

    /**
     * Registers the widget for rendering and input and records it for music tab visibility; the
     * typed return lets fields keep their subclass type.
     */
    private <T extends AbstractWidget> T addMusicWidget(T widget) {
        T added = addRenderableWidget(widget);
        this.musicWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addLightWidget(T widget) {
        T added = addRenderableWidget(widget);
        this.lightWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addLedWidget(T widget) {
        T added = addRenderableWidget(widget);
        this.ledWidgets.add(added);
        return added;
    }

    /**
     * Button form for the music tab; the light and LED versions below differ only in the list they
     * record into.
     */
    private Button addMusicStageBoxButton(Component message, int x, int y, int width, int height,
                                          Button.OnPress onPress, ButtonStyle style) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        this.musicWidgets.add(button);
        return button;
    }

    private Button addLightStageBoxButton(Component message, int x, int y, int width, int height,
                                          Button.OnPress onPress, ButtonStyle style) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        this.lightWidgets.add(button);
        return button;
    }

    private Button addLedStageBoxButton(Component message, int x, int y, int width, int height,
                                        Button.OnPress onPress, ButtonStyle style) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        this.ledWidgets.add(button);
        return button;
    }

    /**
     * All buttons are StageBoxButton instances so they share the custom drawing.
     */
    private Button addStageBoxButton(Component message, int x, int y, int width, int height,
                                     Button.OnPress onPress, ButtonStyle style) {
        return addRenderableWidget(new StageBoxButton(x, y, width, height, message, onPress, style));
    }

    /**
     * Animation clock in ticks: level game time plus the partial tick, or just the partial tick
     * when no level exists, which keeps the animations nearly still.
     */
    private float getVisualTime(float partialTick) {
        if (this.minecraft != null && this.minecraft.level != null) {
            return this.minecraft.level.getGameTime() + partialTick;
        }
        return partialTick;
    }

    /**
     * Each group's panel and preview are drawn only when lights of that type exist.
     */
    private void drawStageLightsBackground(GuiGraphics guiGraphics, int left, int top, float visualTime) {
        if (this.menu.hasLaserLights()) {
            drawPanel(guiGraphics, left + 16, top + 34, 178, 188, COLOR_PANEL, 0xFF253246);
            // The preview color is resolved from the menu color, including the animated commands,
            // and made opaque.
            int laserColor = 0xFF000000 | resolveGuiStageLightColor(this.menu.getLaserColorRgb(), visualTime, true);
            // The lamp disc uses the light color at about one-third alpha while active and a dim
            // grey when off.
            drawCircle(guiGraphics, left + 105, top + 159, 16, this.menu.isLaserActive() ? (0x55000000 | laserColor & 0xFFFFFF) : 0x332A3444);
            if (this.menu.isLaserActive()) {
                // Two beams swing in opposite directions by up to 28 pixels. The swing rate scales
                // with speed / 25 but never below 1, so speed 50 doubles it and speeds under 25
                // use the base rate.
                int sweep = (int) (Math.sin(visualTime * 0.08F * Math.max(1.0F, this.menu.getLaserSpeedPercent() / 25.0F)) * 28.0D);
                drawLine(guiGraphics, left + 105, top + 159, left + 50 + sweep, top + 103, laserColor);
                drawLine(guiGraphics, left + 105, top + 159, left + 160 - sweep, top + 103, laserColor);
            }
            // Passing 0 as the time keeps the bars still while the laser is off.
            drawEqualizer(guiGraphics, left + 34, top + 184, 142, 18, this.menu.isLaserActive() ? visualTime : 0.0F);
        }

        if (this.menu.hasDiscoBallLights()) {
            drawPanel(guiGraphics, left + 208, top + 34, 178, 188, COLOR_PANEL_SOFT, 0xFF314258);
            int discoColor = 0xFF000000 | resolveGuiStageLightColor(this.menu.getDiscoBallColorRgb(), visualTime, false);
            int cx = left + 297;
            int cy = top + 140;
            drawCircle(guiGraphics, cx, cy, 24, this.menu.isDiscoBallActive() ? discoColor : 0xFF384252);
            drawCircle(guiGraphics, cx, cy, 13, 0x99FFFFFF);
            if (this.menu.isDiscoBallActive()) {
                // Five rays 1.256 radians apart, about a fifth of a turn, rotate around the ball
                // on an ellipse with radii of 60 and 42 pixels; the speed factor is speed / 30
                // with a minimum of 1.
                float angle = visualTime * 0.04F * Math.max(1.0F, this.menu.getDiscoBallSpeedPercent() / 30.0F);
                for (int i = 0; i < 5; i++) {
                    double ray = angle + i * 1.256D;
                    int targetX = cx + (int) Math.round(Math.cos(ray) * 60.0D);
                    int targetY = cy + (int) Math.round(Math.sin(ray) * 42.0D);
                    drawLine(guiGraphics, cx, cy, targetX, targetY, discoColor);
                }
            }
        }
    }

    /**
     * List panel on the left, editor panel on the right with a dark inset framed by two glow
     * lines, drawn dimmer when the list is empty.
     */
    private void drawLedScreensBackground(GuiGraphics guiGraphics, int left, int top, float visualTime) {
        drawPanel(guiGraphics, left + 16, top + 34, 136, 188, COLOR_PANEL, 0xFF253246);
        drawPanel(guiGraphics, left + 158, top + 34, 226, 188, COLOR_PANEL_SOFT, 0xFF314258);
        guiGraphics.fill(left + 164, top + 58, left + 378, top + 204, 0x4405070A);
        int edgeGlow = this.ledScreens.isEmpty() ? 0x2232F6FF : 0x6632F6FF;
        guiGraphics.fill(left + 164, top + 58, left + 378, top + 60, edgeGlow);
        guiGraphics.fill(left + 164, top + 202, left + 378, top + 204, edgeGlow);
    }

    /**
     * Turns a stored color into a drawable RGB. Rainbow sweeps the hue over time, slightly faster
     * for lasers. Cycle steps through the first six table colors, every 18 ticks for lasers and 24
     * for disco balls, so at time 40 a laser shows index 2. Plain colors lose their alpha bits.
     */
    private static int resolveGuiStageLightColor(int colorRgb, float visualTime, boolean laser) {
        if (colorRgb == RAINBOW_COLOR_COMMAND) {
            return rainbowColor(visualTime * (laser ? 0.018F : 0.014F));
        }
        if (colorRgb == CYCLE_COLOR_COMMAND) {
            int index = Math.floorMod((int) (visualTime / (laser ? 18.0F : 24.0F)), 6);
            return STAGE_LIGHT_COLORS[index] & 0xFFFFFF;
        }
        return colorRgb & 0xFFFFFF;
    }

    /**
     * A panel is a border-colored rectangle, an inner fill inset by one pixel, and a faint
     * one-pixel highlight line near the top.
     */
    private void drawPanel(GuiGraphics guiGraphics, int x, int y, int width, int height, int fillColor, int borderColor) {
        guiGraphics.fill(x, y, x + width, y + height, borderColor);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fillColor);
        guiGraphics.fill(x + 2, y + 2, x + width - 2, y + 3, 0x28FFFFFF);
    }

    /**
     * Four one-pixel edges drawn just inside the given rectangle.
     */
    private void drawNeonBorder(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        guiGraphics.fill(x, y, x + width, y + 1, color);
        guiGraphics.fill(x, y + height - 1, x + width, y + height, color);
        guiGraphics.fill(x, y, x + 1, y + height, color);
        guiGraphics.fill(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Eighteen 3-pixel lights spaced 6 pixels apart; each has its own sine phase and shows cyan
     * above 0.35, pink below -0.35 and grey between, so the colors ripple along the row.
     */
    private void drawHeaderLights(GuiGraphics guiGraphics, int left, int top, float visualTime) {
        int lightX = left + 180;
        for (int i = 0; i < 18; i++) {
            float blink = (float) Math.sin(visualTime * 0.18F + i * 0.65F);
            int color = blink > 0.35F ? COLOR_NEON_CYAN : blink < -0.35F ? COLOR_NEON_PINK : 0xFF354254;
            guiGraphics.fill(lightX + i * 6, top + 13, lightX + i * 6 + 3, top + 16, color);
        }
    }

    /**
     * Concentric circles from outer glow to spindle, then three grooves 2.094 radians, a third of
     * a turn, apart that rotate with time while active and hold a fixed angle when stopped.
     */
    private void drawVinyl(GuiGraphics guiGraphics, int cx, int cy, int radius, float visualTime) {
        drawCircle(guiGraphics, cx, cy, radius + 4, this.menu.isActive() ? 0x2232F6FF : 0x182A3444);
        drawCircle(guiGraphics, cx, cy, radius, 0xFF05070A);
        drawCircle(guiGraphics, cx, cy, radius - 5, 0xFF111824);
        drawCircle(guiGraphics, cx, cy, 8, this.menu.isActive() ? 0xFF2AF2FF : 0xFF516071);
        drawCircle(guiGraphics, cx, cy, 3, 0xFF080A0E);

        float angle = this.menu.isActive() ? visualTime * 0.18F : 0.8F;
        for (int i = 0; i < 3; i++) {
            double ray = angle + i * 2.094D;
            int x1 = cx + (int) Math.round(Math.cos(ray) * 12.0D);
            int y1 = cy + (int) Math.round(Math.sin(ray) * 12.0D);
            int x2 = cx + (int) Math.round(Math.cos(ray) * 23.0D);
            int y2 = cy + (int) Math.round(Math.sin(ray) * 23.0D);
            drawLine(guiGraphics, x1, y1, x2, y2, 0xFF344456);
        }
    }

    /**
     * Twelve bars with 2-pixel gaps share the width. Example: width 80 gives (80 - 22) / 12 =
     * 4-pixel bars, and height 28 gives bar heights from 5 to 27. When inactive each wave is fixed
     * at -0.55, giving bars 9 pixels tall.
     */
    private void drawEqualizer(GuiGraphics guiGraphics, int x, int y, int width, int height, float visualTime) {
        int bars = 12;
        int gap = 2;
        int barWidth = Math.max(2, (width - gap * (bars - 1)) / bars);
        for (int i = 0; i < bars; i++) {
            float wave = this.menu.isActive() ? (float) Math.sin(visualTime * 0.32F + i * 0.9F) : -0.55F;
            int barHeight = 5 + (int) ((wave + 1.0F) * 0.5F * (height - 6));
            int barX = x + i * (barWidth + gap);
            // Colors repeat cyan, pink, green by bar index, and each bar gets a translucent white
            // cap line just above it.
            int color = i % 3 == 0 ? COLOR_NEON_CYAN : i % 3 == 1 ? COLOR_NEON_PINK : COLOR_NEON_GREEN;
            guiGraphics.fill(barX, y + height - barHeight, barX + barWidth, y + height, color);
            guiGraphics.fill(barX, y + height - barHeight - 1, barX + barWidth, y + height - barHeight, 0x66FFFFFF);
        }
    }

    /**
     * Only while active: two horizontal cyan lines whose alpha pulses between 34 and 66.
     */
    private void drawPlaybackAura(GuiGraphics guiGraphics, int x, int y, int width, int height, float visualTime) {
        if (!this.menu.isActive()) {
            return;
        }
        int pulse = 34 + (int) ((Math.sin(visualTime * 0.22F) + 1.0D) * 16.0D);
        // The pulse value goes into the alpha byte over the cyan RGB.
        int color = (pulse << 24) | 0x32F6FF;
        guiGraphics.fill(x, y, x + width, y + 1, color);
        guiGraphics.fill(x, y + height - 1, x + width, y + height, color);
    }

    /**
     * Filled circle drawn as one horizontal span per row with half-width floor(sqrt(r² - y²)).
     * Example: radius 3 gives a 7-pixel row at the centre, 5-pixel rows at y = ±2 and single
     * pixels at the top and bottom.
     */
    private void drawCircle(GuiGraphics guiGraphics, int cx, int cy, int radius, int color) {
        for (int y = -radius; y <= radius; y++) {
            int span = (int) Math.sqrt(radius * radius - y * y);
            guiGraphics.fill(cx - span, cy + y, cx + span + 1, cy + y + 1, color);
        }
    }

    /**
     * Steps along the longer axis one pixel at a time and rounds the other coordinate. Example:
     * from (0,0) to (4,2) there are 4 steps and the points are (0,0), (1,1), (2,1), (3,2), (4,2).
     * Equal endpoints draw one pixel, which also avoids dividing by zero.
     */
    private void drawLine(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int color) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps == 0) {
            guiGraphics.fill(x1, y1, x1 + 1, y1 + 1, color);
            return;
        }
        for (int i = 0; i <= steps; i++) {
            int pointX = x1 + Math.round((x2 - x1) * (i / (float) steps));
            int pointY = y1 + Math.round((y2 - y1) * (i / (float) steps));
            guiGraphics.fill(pointX, pointY, pointX + 1, pointY + 1, color);
        }
    }

    /**
     * Chooses each StageBoxButton's accent stripe color.
     */
    private enum ButtonStyle {
        PRIMARY,
        SECONDARY,
        DANGER,
        LIST,
        SMALL
    }

    /**
     * Which LED editor field a LedScreenSlider reads and writes.
     */
    private enum LedSliderKind {
        SPEED,
        BRIGHTNESS,
        TEXT_SCALE
    }

    /**
     * Screen tabs; LIGHTS and LED_SCREENS fall back to MUSIC when they have no content.
     */
    private enum ScreenTab {
        MUSIC,
        LIGHTS,
        LED_SCREENS
    }

    /**
     * Button drawn in the screen's own panel style; as an inner class it uses the screen's font,
     * drawPanel and ledScreenButtons.
     */
    private class StageBoxButton extends Button {
        private final ButtonStyle style;

        StageBoxButton(int x, int y, int width, int height, Component message, Button.OnPress onPress, ButtonStyle style) {
            super(x, y, width, height, message, onPress, Button.DEFAULT_NARRATION);
            this.style = style;
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // A selected list row is disabled, so it would normally draw dimmed. For LED list rows
            // whose label starts with '> ', this flag keeps the brighter fill, accent and white
            // text; playlist and song rows are not in ledScreenButtons and stay dimmed.
            boolean selectedListButton = this.style == ButtonStyle.LIST
                    && StageBoxSpeakerScreen.this.ledScreenButtons.contains(this)
                    && getMessage().getString().startsWith("> ");
            int accent = switch (this.style) {
                case PRIMARY -> COLOR_NEON_GREEN;
                case SECONDARY -> COLOR_NEON_PINK;
                case DANGER -> 0xFFFF5A5A;
                case LIST -> COLOR_NEON_CYAN;
                case SMALL -> 0xFF7A8CA5;
            };
            int fill = selectedListButton ? 0xF0243448 : (this.active ? 0xEE17202E : 0xAA0B0E13);
            // Hover or focus brightens only enabled buttons and adds a translucent cyan halo one
            // pixel outside the bounds.
            if (isHoveredOrFocused() && this.active) {
                fill = 0xF0212C3D;
                guiGraphics.fill(getX() - 1, getY() - 1, getX() + getWidth() + 1, getY() + getHeight() + 1, 0x5532F6FF);
            }
            drawPanel(guiGraphics, getX(), getY(), getWidth(), getHeight(), fill, this.active ? 0xFF314258 : 0xFF1A2230);
            // Accent stripe along the bottom edge, grey when disabled unless it is a selected LED
            // row.
            guiGraphics.fill(getX() + 2, getY() + getHeight() - 3, getX() + getWidth() - 2, getY() + getHeight() - 2,
                    this.active || selectedListButton ? accent : 0xFF2D3642);
            int textColor = this.active || selectedListButton ? 0xFFFFFFFF : 0xFF677384;
            // Text is centred vertically assuming an 8-pixel line height.
            guiGraphics.drawCenteredString(StageBoxSpeakerScreen.this.font, getMessage(), getX() + getWidth() / 2,
                    getY() + (getHeight() - 8) / 2, textColor);
        }
    }

    /**
     * Slider for one light type's beam range in blocks; its position uses the beam range mapping
     * helpers and starts at the block entity's default range.
     */
    private class StageLightBeamRangeSlider extends AbstractSliderButton {
        private final StageLightType lightType;

        StageLightBeamRangeSlider(StageLightType lightType, int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), beamRangeToSliderValue(StageLightBlockEntity.DEFAULT_BEAM_RANGE_BLOCKS));
            this.lightType = lightType;
            updateMessage();
        }

        void setBeamRangeBlocks(int beamRangeBlocks) {
            this.value = beamRangeToSliderValue(beamRangeBlocks);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // The label shows the block count computed back from the slider position.
            setMessage(Component.translatable("gui.stagebox.light_beam_range", sliderValueToBeamRange(this.value)));
        }

        /**
         * applyValue runs as the player changes the slider, so each change sends a light control
         * packet.
         */
        @Override
        protected void applyValue() {
            StageBoxSpeakerScreen.this.sendLightControl(this.lightType,
                    StageLightControlPacket.Action.BEAM_RANGE,
                    sliderValueToBeamRange(this.value));
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderStageBoxSlider(guiGraphics, this, this.value, 0xFF6CCBFF);
        }
    }

    /**
     * Beam size as a percent 0..100 mapped linearly onto 0..1; it starts at 0.65 until
     * updateLightGroup sets the menu value.
     */
    private class StageLightBeamSizeSlider extends AbstractSliderButton {
        private final StageLightType lightType;

        StageLightBeamSizeSlider(StageLightType lightType, int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), 0.65);
            this.lightType = lightType;
            updateMessage();
        }

        void setBeamSizePercent(int beamSizePercent) {
            this.value = Mth.clamp(beamSizePercent, 0, 100) / 100.0;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            int percent = Mth.clamp((int) Math.round(this.value * 100.0), 0, 100);
            setMessage(Component.translatable("gui.stagebox.light_beam_size", percent));
        }

        @Override
        protected void applyValue() {
            // Rounded back to a whole percent before sending, so a position of 0.653 sends 65.
            int percent = Mth.clamp((int) Math.round(this.value * 100.0), 0, 100);
            StageBoxSpeakerScreen.this.sendLightControl(this.lightType, StageLightControlPacket.Action.BEAM_SIZE,
                    percent);
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderStageBoxSlider(guiGraphics, this, this.value, 0xFFFFA64D);
        }
    }

    /**
     * Same percent mapping as beam size, starting at full brightness until the menu value arrives.
     */
    private class StageLightBrightnessSlider extends AbstractSliderButton {
        private final StageLightType lightType;

        StageLightBrightnessSlider(StageLightType lightType, int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), 1.0);
            this.lightType = lightType;
            updateMessage();
        }

        void setBrightnessPercent(int brightnessPercent) {
            this.value = Mth.clamp(brightnessPercent, 0, 100) / 100.0;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            int percent = Mth.clamp((int) Math.round(this.value * 100.0), 0, 100);
            setMessage(Component.translatable("gui.stagebox.light_brightness", percent));
        }

        @Override
        protected void applyValue() {
            int percent = Mth.clamp((int) Math.round(this.value * 100.0), 0, 100);
            StageBoxSpeakerScreen.this.sendLightControl(this.lightType, StageLightControlPacket.Action.BRIGHTNESS,
                    percent);
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderStageBoxSlider(guiGraphics, this, this.value, COLOR_NEON_GREEN);
        }
    }

    /**
     * Speed percent divided by 100 gives the slider position, clamped to the block entity's speed
     * limits both when set and when read back; it starts at 0.5 until the menu value arrives.
     */
    private class StageLightSpeedSlider extends AbstractSliderButton {
        private final StageLightType lightType;

        StageLightSpeedSlider(StageLightType lightType, int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), 0.5D);
            this.lightType = lightType;
            updateMessage();
        }

        void setSpeedPercent(int speedPercent) {
            this.value = Mth.clamp(speedPercent, StageLightBlockEntity.MIN_SPEED, StageLightBlockEntity.MAX_SPEED) / 100.0;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            int percent = Mth.clamp((int) Math.round(this.value * 100.0), StageLightBlockEntity.MIN_SPEED, StageLightBlockEntity.MAX_SPEED);
            setMessage(Component.translatable("gui.stagebox.light_speed", percent));
        }

        @Override
        protected void applyValue() {
            int percent = Mth.clamp((int) Math.round(this.value * 100.0), StageLightBlockEntity.MIN_SPEED, StageLightBlockEntity.MAX_SPEED);
            StageBoxSpeakerScreen.this.sendLightControl(this.lightType, StageLightControlPacket.Action.SPEED, percent);
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // The accent follows the light type: pink for disco balls, cyan for lasers.
            renderStageBoxSlider(guiGraphics, this, this.value, this.lightType == StageLightType.DISCO_BALL
                    ? COLOR_NEON_PINK
                    : COLOR_NEON_CYAN);
        }
    }

    /**
     * Edits one local LED editor field chosen by kind; unlike the light sliders it sends nothing,
     * and Apply carries the value to the server.
     */
    private class LedScreenSlider extends AbstractSliderButton {
        private final LedSliderKind kind;

        LedScreenSlider(int x, int y, int width, int height, LedSliderKind kind) {
            super(x, y, width, height, Component.empty(), 0.0);
            this.kind = kind;
            // The starting position is read from the screen's editor fields.
            syncValue();
        }

        void syncValue() {
            // Text scale maps 50..2000 percent onto the slider range
            this.value = switch (this.kind) {
                case SPEED -> StageBoxSpeakerScreen.this.ledSpeedPercent / 100.0;
                case BRIGHTNESS -> StageBoxSpeakerScreen.this.ledBrightnessPercent / 100.0;
                case TEXT_SCALE -> (StageBoxSpeakerScreen.this.ledTextScalePercent - 50) / 1950.0;
            };
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Labels show the stored editor field rather than the raw slider position, so they
            // match what Apply will send.
            switch (this.kind) {
                case SPEED -> setMessage(Component.translatable("gui.stagebox.led_speed", StageBoxSpeakerScreen.this.ledSpeedPercent));
                case BRIGHTNESS -> setMessage(Component.translatable("gui.stagebox.led_brightness", StageBoxSpeakerScreen.this.ledBrightnessPercent));
                case TEXT_SCALE -> setMessage(Component.translatable("gui.stagebox.led_text_scale", StageBoxSpeakerScreen.this.ledTextScalePercent));
            }
        }

        @Override
        protected void applyValue() {
            // Writes the rounded, block-entity-clamped value into the editor field. Example: text
            // scale at 0.5 gives 50 + 975 = 1025 percent before clamping.
            switch (this.kind) {
                case SPEED -> StageBoxSpeakerScreen.this.ledSpeedPercent = StageLedScreenBlockEntity.clampSpeed((int) Math.round(this.value * 100.0));
                case BRIGHTNESS -> StageBoxSpeakerScreen.this.ledBrightnessPercent = StageLedScreenBlockEntity.clampBrightness((int) Math.round(this.value * 100.0));
                case TEXT_SCALE -> StageBoxSpeakerScreen.this.ledTextScalePercent = StageLedScreenBlockEntity.clampTextScale(
                        50 + (int) Math.round(Mth.clamp(this.value, 0.0, 1.0) * 1950.0));
            }
            updateMessage();
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int accent = switch (this.kind) {
                case SPEED -> COLOR_NEON_CYAN;
                case BRIGHTNESS -> COLOR_NEON_GREEN;
                case TEXT_SCALE -> COLOR_NEON_PINK;
            };
            renderStageBoxSlider(guiGraphics, this, this.value, accent);
        }
    }

    /**
     * Volume percent as value / 100; each change sends a volume update through the screen.
     */
    private class VolumeSlider extends AbstractSliderButton {
        VolumeSlider(int x, int y, int width, int height, int volumePercent) {
            super(x, y, width, height, Component.empty(), Mth.clamp(volumePercent, 0, 100) / 100.0);
            updateMessage();
        }

        void setVolumePercent(int volumePercent) {
            this.value = Mth.clamp(volumePercent, 0, 100) / 100.0;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            int percent = Mth.clamp((int) Math.round(this.value * 100.0), 0, 100);
            setMessage(Component.translatable("gui.stagebox.volume", percent));
        }

        @Override
        protected void applyValue() {
            int percent = Mth.clamp((int) Math.round(this.value * 100.0), 0, 100);
            StageBoxSpeakerScreen.this.sendVolumeUpdate(percent);
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderStageBoxSlider(guiGraphics, this, this.value, COLOR_NEON_CYAN);
        }
    }

    /**
     * Shows playback position as playback / duration and seeks on click.
     */
    private class ProgressSlider extends AbstractSliderButton {
        ProgressSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), 0.0);
            updateMessage();
        }

        /**
         * Reports false in every case, so the sync and tick code move this slider each time they
         * run.
         */
        boolean isSeeking() {
            return false;
        }

        /**
         * Example: 60 of 240 ticks sets 0.25; an unknown duration resets the position to 0.
         */
        void setProgressTicks(int playbackTicks, int durationTicks) {
            if (durationTicks > 0) {
                this.value = Mth.clamp((double) playbackTicks / durationTicks, 0.0, 1.0);
            } else {
                this.value = 0.0;
            }
            updateMessage();
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            // super.onClick moves the value to the click point and runs applyValue first, so the
            // seek below sends the clicked position.
            super.onClick(mouseX, mouseY);
            StageBoxSpeakerScreen.this.sendSeekUpdate(ticksFromValue());
        }

        /**
         * Dragging is overridden with no action, so only clicks change the position.
         */
        @Override
        protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        }

        /**
         * Release is overridden with no action.
         */
        @Override
        public void onRelease(double mouseX, double mouseY) {
        }

        @Override
        protected void updateMessage() {
            // The label is position / total, both formatted by the audio cache.
            setMessage(Component.literal(StageBoxOggAudioCache.formatTicks(ticksFromValue())
                    + " / "
                    + StageBoxOggAudioCache.formatTicks(StageBoxSpeakerScreen.this.durationTicks)));
        }

        @Override
        protected void applyValue() {
            // Updates only the local progress; the click handler sends the seek.
            StageBoxSpeakerScreen.this.displayPlaybackTicks = ticksFromValue();
            updateMessage();
        }

        /**
         * Converts the slider position to ticks, capped at duration - 1: with 240 ticks, 1.0 gives
         * 239 and 0.5 gives 120; the result is 0 when the duration is unknown.
         */
        private int ticksFromValue() {
            if (StageBoxSpeakerScreen.this.durationTicks <= 0) {
                return 0;
            }
            return Mth.clamp((int) Math.round(this.value * StageBoxSpeakerScreen.this.durationTicks),
                    0, Math.max(0, StageBoxSpeakerScreen.this.durationTicks - 1));
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderStageBoxSlider(guiGraphics, this, this.value, COLOR_NEON_PINK);
        }
    }

    /**
     * Shared slider drawing: a panel, a 3-pixel track inset 6 pixels at each side, a filled part
     * proportional to value, a white knob 5 pixels wide at the fill end, and the label near the
     * top. Example: width 92 gives an 80-pixel track, and 0.25 fills 20 pixels of it.
     */
    private void renderStageBoxSlider(GuiGraphics guiGraphics, AbstractSliderButton button, double value, int accent) {
        int x = button.getX();
        int y = button.getY();
        int width = button.getWidth();
        int height = button.getHeight();
        drawPanel(guiGraphics, x, y, width, height, COLOR_PANEL, button.active ? 0xFF314258 : 0xFF1A2230);
        int barX = x + 6;
        int barY = y + height - 6;
        int barWidth = width - 12;
        guiGraphics.fill(barX, barY, barX + barWidth, barY + 3, 0xFF253246);
        int filled = (int) Math.round(barWidth * Mth.clamp(value, 0.0, 1.0));
        guiGraphics.fill(barX, barY, barX + filled, barY + 3, accent);
        int knobX = barX + filled;
        guiGraphics.fill(knobX - 2, barY - 2, knobX + 3, barY + 5, 0xFFFFFFFF);
        guiGraphics.drawCenteredString(this.font, button.getMessage(), x + width / 2, y + 4,
                button.active ? 0xFFFFFFFF : 0xFF677384);
    }
}
