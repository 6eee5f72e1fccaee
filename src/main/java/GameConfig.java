/*
 * Holds the program's shared state as static fields: screen and scroll values, slot counts, tuning
 * values, game flags, colours, and references to the single instances of the main game objects.
 * Constructors such as those of GameState and DirectionTable store themselves here, and other
 * classes reach each other through these references. Field initialisers set the defaults, and the
 * static block at the end assigns most of the remaining fields. ampe.loadSettings later overwrites
 * several counts and tuning values from a resource.
 */
import javax.microedition.lcdui.Font;

class GameConfig {
    static boolean isEnabled = false;
    static final byte DIR_NONE = 0;
    static final byte NO_VALUE = -1;

    static int viewWidth = 128;
    static int viewHeight = 128;
    static int scrollX = 0;
    static int scrollY = 0;

    /**
     * These counts size arrays elsewhere. spriteCount sizes CharImageCache's arrays, entityCount
     * bounds its scan of board entries, and animCount and triggerSlots size each new LevelData.
     * Because they are bytes, none can exceed 127.
     */
    static byte triggerSlots = 16;
    static byte animCount = 16;
    static byte entityCount = 40;
    static byte spriteCount = 40;
    static byte maxSprites = 40;
    static byte pageSize = 14;

    /**
     * Computed at class load from the default slot counts; loadSettings recomputes it after
     * reading new counts.
     */
    static int recordSize = triggerSlots * 9 + animCount * 6 + 25;

    static byte frameRate = 10;
    static byte keyState;
    static int timer;
    /**
     * Four entries that loadSettings fills from consecutive settings bytes, each sign-extended
     * from a byte.
     */
    static int[] rgbLevels;
    static int hits;
    static byte sfxVolume;

    static byte levelCount;
    static byte fps = 30;
    /**
     * Milliseconds per frame. loadSettings replaces it with 1000 / fps, for example 50 for an fps
     * of 20.
     */
    static long frameMillis = 50L;
    static byte soundFlags;
    static byte musicMode;

    static byte lastKey;
    static boolean isLoading;
    static int bossHp;
    static int coinCount;
    static int[] pointBuffer;
    static boolean isGameOver;

    static byte lifeCount;
    static byte itemCount;
    static byte bonusTimer;
    static byte blinkCounter;

    static byte playerStartX;
    static byte stageIndex;
    static byte difficultyBase = 1;
    static byte speedBase = 2;
    static byte cooldown = 1;
    static byte lifeLimit = 2;
    static byte startDelay;
    static byte menuIndex;

    static int lastScore;
    static byte lives = 3;

    static byte menuMode;
    static byte currentMode;
    static byte selectedItem;
    static byte pendingLevel;
    static byte shotCount;

    static final byte MENU_MAIN = 0;
    static final byte MENU_PLAY = 1;
    static final byte MENU_OPTIONS = 2;

    static byte stateIndex;
    static byte currentLevel;
    static boolean isReady;

    static int fireCount;
    static int weaponLevel;
    static int tickCount;
    static int frameCounter;

    static boolean hasSave;
    static boolean isSoundOn;
    static boolean isVibrating;
    static boolean isMusicOn;
    static int idleTime;

    static Font smallFont;
    static Font largeFont;
    static int hudX;
    static int hudY;
    static int hudAlpha;

    static boolean isDirty;
    static boolean isBoss;
    static boolean isRunning;
    static boolean isTrail;
    static boolean isTransition;
    static boolean isDead;
    static boolean isWin;

    /**
     * Single-instance references shared by all classes. GameState and DirectionTable assign theirs
     * in their constructors, and GameState's constructor needs scriptLoader and levelManager to be
     * set already.
     */
    static GameState gameState;
    static Level levelSet;
    static Board levelManager;
    static ScriptLoader scriptLoader;
    static DirectionTable directionTable;
    static Hero hero;
    static Enemies enemies;
    static GameCanvas gameController;
    static InputHandler inputHandler;

    /**
     * Colours are 0xRRGGBB ints assigned in the static block; for example 16711680 is 0xFF0000 and
     * 6579300 is 0x646464.
     */
    static int COLOR_RED;
    static int COLOR_GREEN;
    static int COLOR_YELLOW;
    static int COLOR_BLUE;
    static int COLOR_WHITE;
    static int COLOR_GRAY;
    static int COLOR_BLACK;
    static int COLOR_LIGHT;
    static int COLOR_DARK;
    static int COLOR_BAR;
    static int colorAccent;

    static final byte TYPE_A = 0;
    static final byte TYPE_B = 1;
    static final byte TYPE_C = 2;
    static final byte TYPE_D = 3;

    static boolean isNewLevel;
    static boolean isPending;

    static int tickTimer;

    static {
        // Static code runs in textual order, so this block runs after all the field initialisers
        // above and its values win. loadSettings later overwrites playerStartX.
        rgbLevels = new int[4];
        hits = 0;
        isLoading = false;
        bossHp = 0;
        coinCount = 0;
        pointBuffer = new int[2];
        isGameOver = false;
        playerStartX = 48;
        stageIndex = 0;
        lastScore = 0;
        menuMode = 0;
        currentMode = 0;
        stateIndex = 0;
        currentLevel = 0;
        isReady = false;
        fireCount = 0;
        weaponLevel = 0;
        hasSave = false;
        isSoundOn = false;
        isVibrating = false;
        isMusicOn = true;
        idleTime = 0;
        hudX = 0;
        hudY = 0;
        hudAlpha = 0;
        isDirty = false;
        isBoss = false;
        isRunning = false;
        isTrail = false;
        isTransition = false;
        isDead = false;
        isWin = false;
        COLOR_RED = 16711680;
        COLOR_GREEN = 0xFF00;
        COLOR_YELLOW = 16776960;
        COLOR_BLUE = 255;
        COLOR_WHITE = 16777215;
        COLOR_GRAY = 6579300;
        COLOR_BLACK = 0;
        COLOR_LIGHT = 10526880;
        COLOR_DARK = 5921370;
        COLOR_BAR = 0;
        colorAccent = 0;
        isNewLevel = false;
        isPending = false;
        tickTimer = 0;
    }

}
