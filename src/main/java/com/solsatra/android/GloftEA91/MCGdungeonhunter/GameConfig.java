package com.solsatra.android.GloftEA91.MCGdungeonhunter;

/**
 * The game's build switches and sizes, read by GameLoop and PathFinder. The drawing goes through
 * the runtime's Graphics (no software frame buffer), keys are counted per key, strings and
 * resources are read plain, and saves are split into records of RECORD_CHUNK_SIZE bytes.
 */
final class GameConfig {
    static final boolean SOFTWARE_RENDERING = false;
    static final boolean USE_BACK_BUFFER = false;
    static final boolean KEY_COUNTERS = true;
    static final boolean SWAP_SOFT_KEYS = false;
    static final boolean CHUNKED_STRINGS = false;
    static final boolean CACHE_STRINGS = false;
    static final boolean COMPRESSED_RESOURCES = false;
    static final boolean CUSTOM_UTF8_DECODER = false;
    static final boolean CLAMP_IMAGE_REGION = true;
    static final boolean OUTLINE_TRIANGLES = false;
    static final boolean REPAINT_ON_SHOW = true;
    static final boolean TRACK_FRAME_TIME = true;
    static final boolean SLEEP_BETWEEN_FRAMES = true;
    static final boolean FIXED_SLEEP = false;
    static final boolean ENABLE_ADDITIVE_BLEND = false;
    static final boolean ENABLE_LIGHTEN_BLEND = false;
    static final boolean ENABLE_OVERLAY_BLEND = false;
    static final boolean ENABLE_GRAYSCALE = false;
    static final boolean ENABLE_SHINE = false;
    static final boolean ENABLE_ALPHA = true;
    static final boolean ENABLE_SCALING = false;
    static final boolean ENABLE_EFFECT_SLOT_0 = false;
    static final boolean ENABLE_EFFECT_SLOT_1 = false;
    static final boolean ENABLE_EFFECT_SLOT_11 = false;
    static final int SCREEN_WIDTH = 240;
    static final int SCREEN_HEIGHT = 320;
    static final int FRAME_RATE = 20;
    static final int PAUSED_SLEEP_TIME = 100;
    static final int FIXED_SHIFT = 16;
    static final int FILL_TILE_SIZE = 16;
    static final int ORDER_SHIFT = 4;
    static final int SKIP_BUFFER_SIZE = 256;
    static final int STRING_CHUNK_COUNT = 1;
    static final int STRING_CHUNK_SHIFT = 10;
    static final int RECORD_CHUNK_SIZE = 1024;
    /**
     * -1: the transparent colour is asked of the display.
     */
    static final int TRANSPARENT_COLOR = -1;
    // MIDP key codes of the device keys.
    static final int KEY_CODE_UP = -1;
    static final int KEY_CODE_DOWN = -2;
    static final int KEY_CODE_LEFT = -3;
    static final int KEY_CODE_RIGHT = -4;
    static final int KEY_CODE_FIRE = -5;
    static final int KEY_CODE_SOFT_LEFT = -6;
    static final int KEY_CODE_SOFT_RIGHT = -7;
    static final int KEY_CODE_CLEAR = -8;
    /**
     * Cells of the largest map PathFinder searches.
     */
    static final int maxMapCells = 64 * 64;
}
