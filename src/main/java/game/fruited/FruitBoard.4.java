package game.fruited;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tszmso.eatfruit.R;

import java.util.Random;

public final class FruitBoard {
    private static int state;
    private static int gameMode;
    private static Random diceMaker;
    private static int quakeTimer;
    private static int pendingCount;
    private static int level;
    private static int comboTime;
    private static SpriteDrawer renderer;
    private static int maxMoveTime;
    private static int comboTimeLimit;
    public static boolean busy;
    private static boolean animating2;
    private static boolean gameOver;
    private static int bonusPoints;
    private static int comboTimer;
    private static long lastMoveTime;
    private static int monkeyTimer;
    private static int frameSkip;
    private static int score;
    private static boolean isWon;
    private static boolean isMusicOn;
    private static boolean isVibrating;
    private static boolean hasMatches;
    private static int comboCount;
    private static int moveCount;
    private static int freezeCount;
    private static int lifeCount;
    private static int lives;
    private static long nextDeadline;
    private static boolean bombEffect;
    private static long elapsedMs;
    private static long elapsedTime2;
    private static int comboCountdown;
    private static boolean firstRun;
    private static SensorData[] particles;
    private static float[][] directions;
    private static Bundle messageData;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor preferencesEditor;
    private static String message;
    private static Resources resources;
    private static GameView activityRef;
    private static BitmapFactory.Options decodeOptions;
    private static boolean debugMode;
    private static int bonusCount;
    private static boolean showingReward;
    private static boolean hintRequested;
    private static boolean shuffling;
    private static boolean showingLevelUp;
    private static int extraState;
    private static boolean bigMatch;
    private static float animProgress;
    private static float cellAlpha;
    public static boolean isLoaded;
    private static SharedPreferences.Editor stateEditor;
    private static int majorVersion;
    private static int levelMax;
    private static int difficulty;
    public static boolean hasMoves;
    public static boolean animating3;
    public static boolean dropping;
    public static boolean paused;
    public static boolean bonusEnabled2;
    public static boolean bonusEnabled;
    public static int averageCount;
    public static long pauseStartTime;
    public static boolean bonusPending;
    public static boolean firstLaunch;
    private static Context context;
    private static int[] backgroundIds = new int[9];
    private static GameState[][] cells;
    private static GameState[][] activeTiles;
    private static Sprite[] effects;
    private static int[] spriteIds;
    private static int frameIndex;
    private static int fruitCount;
    private static int[][] grid;
    private static int[] counts;
    static Bitmap background2;
    private static SharedPreferences gameStatePrefs;

    /**
     * Sets up every static field of the board for a new session. It must run once before anything
     * else reads these fields, because they all start out empty or zero. The particle pool, the
     * preference editors, the sprite tables and the per-level tables are all built here, and later
     * code only reads or changes them.
     */
    public static void init(GameView gameView, Context context) {
        activityRef = gameView;
        resources = gameView.getResources();
        background2 = null;

        // These decode settings are kept in a static field, so every later decode that uses them
        // gets the same options.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;
        decodeOptions.inSampleSize = 1;
        // inScaled false keeps bitmaps at their file's pixel size instead of scaling them to the
        // screen density.
        decodeOptions.inScaled = false;
        decodeOptions.inDensity = 0;
        decodeOptions.inDither = false;
        // RGB_565 stores 2 bytes per pixel with no alpha channel. That halves memory against
        // ARGB_8888, e.g. a 512x64 strip takes 64 KB instead of 128 KB, but transparency in the
        // source is lost.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        FruitBoard.context = context;
        // A fixed pool of 300 particles is created up front so that effects reuse objects rather
        // than allocating during play. Any loop over particles must stay within 300.
        particles = new SensorData[300];
        // Eight x,y pairs, filled further down.
        directions = new float[8][2];
        bonusPending = false;
        frameIndex = 0;
        while (frameIndex < 300) {
            particles[frameIndex] = new SensorData();
            frameIndex++;
        }

        // Game state and scores are kept in separate private preference files, each with its own
        // editor. Changes go through the matching editor.
        gameStatePrefs = context.getSharedPreferences("gameStatePref",
                Context.MODE_PRIVATE);
        stateEditor = gameStatePrefs.edit();
        prefs = context.getSharedPreferences("scorePref", Context.MODE_PRIVATE);
        preferencesEditor = prefs.edit();
        // Both state and gameMode are set here before any sprite is loaded.
        state = 1;
        gameMode = 10;
        diceMaker = new Random();
        messageData = new Bundle();
        // Entries 0 to 14 are the fruits and 15 is the stone. The rest are extras at scattered
        // slots, up to 33. The load loop below runs up to 34, so every index it does not skip must
        // hold a drawable id by then.
        spriteIds[0] = R.drawable.apple3_512x64;
        spriteIds[1] = R.drawable.banana_512x64;
        spriteIds[2] = R.drawable.blackberry_512x64;
        spriteIds[3] = R.drawable.cherry_512x64;
        spriteIds[4] = R.drawable.guava_512x64;
        spriteIds[5] = R.drawable.grapes_512x64;
        spriteIds[6] = R.drawable.kiwi_512x64;
        spriteIds[7] = R.drawable.lemon_512x64;
        spriteIds[8] = R.drawable.orange_512x64;
        spriteIds[9] = R.drawable.papaya_512x64;
        spriteIds[10] = R.drawable.pear_512x64;
        spriteIds[11] = R.drawable.pinapple_512x64;
        spriteIds[12] = R.drawable.starfruit_512x64;
        spriteIds[13] = R.drawable.strawberry512x64;
        spriteIds[14] = R.drawable.watermelon_512x64;
        spriteIds[15] = R.drawable.stone_512x64;
        spriteIds[28] = R.drawable.stareffec_pink_512x64;
        spriteIds[29] = R.drawable.worm_fr2_8frm;
        spriteIds[18] = R.drawable.hint_256x64;
        // Slots 30 and 31 hold the same drawable, as do slots 16 and 17 further down. The loop
        // below loads each of these slots in turn.
        spriteIds[30] = R.drawable.monkeyclimbing_512x64;
        spriteIds[31] = R.drawable.monkeyclimbing_512x64;
        spriteIds[32] = R.drawable.monkeyeating_512x64;
        spriteIds[33] = R.drawable.pointingmonkey_256x64;
        spriteIds[27] = R.drawable.life_64x64;
        spriteIds[16] = R.drawable.squirrelstatic512x64;
        spriteIds[17] = R.drawable.squirrelstatic512x64;
        spriteIds[20] = R.drawable.nmonk_1024x128;
        spriteIds[21] = R.drawable.squirrelrun_512x64;
        spriteIds[22] = R.drawable.squirrelvrtl_512x64;
        spriteIds[23] = R.drawable.jmburst_512x512;
        spriteIds[24] = R.drawable.reward_titles;
        spriteIds[25] = R.drawable.levelup_head;
        spriteIds[26] = R.drawable.gameover_head;
        spriteIds[19] = R.drawable.frtselection;

        backgroundIds[0] = R.drawable.bg5h_fr2;
        backgroundIds[1] = R.drawable.bg2h_fr2;
        backgroundIds[2] = R.drawable.bg3k_fr2;
        backgroundIds[3] = R.drawable.bg9h_fr2;
        backgroundIds[4] = R.drawable.bg8k_fr2;
        backgroundIds[5] = R.drawable.bg1h_fr2;
        backgroundIds[6] = R.drawable.bg7k_fr2;
        backgroundIds[7] = R.drawable.bg4k_fr2;
        backgroundIds[8] = R.drawable.bg6h_fr2;

        renderer = GameView.getRenderer();
        // sprites loaded separately below are skipped here
        for (int idt = 0; idt < 34; idt++) {
            // Skips every index from 18 to 27. These slots are loaded after the loop with their
            // own calls: some with scale 4 or 8, some without scaling. If you add a slot in this
            // range, it also needs its own load call below.
            if (idt == 20 || idt == 27 || idt == 19
                    || idt == 18 || idt == 23 || idt == 24
                    || idt == 25 || idt == 26
                    || idt == 21 || idt == 22)
                continue;
            // Indices 0 to 17 and 28 to 33 are loaded with a scale of 8.
            renderer.loadScaledBitmap(spriteIds[idt], 8);
        }
        // The hint sheet uses a scale of 4, unlike the 8 used for the other strips.
        renderer.loadScaledBitmap(spriteIds[18], 4);
        renderer.loadBitmap(spriteIds[24]);
        renderer.loadBitmap(spriteIds[27]);
        renderer.loadBitmap(spriteIds[19]);
        renderer.loadBitmap(spriteIds[23]);
        renderer.loadBitmap(spriteIds[20]);
        renderer.loadBitmap(spriteIds[25]);
        renderer.loadBitmap(spriteIds[26]);
        renderer.loadScaledBitmap(spriteIds[21], 8);
        renderer.loadScaledBitmap(spriteIds[22], 8);
        // These drawables have no spriteIds slot and are loaded directly by resource id.
        renderer.loadBitmap(R.drawable.arrow_128x128);
        renderer.loadBitmap(R.drawable.playername_frame);
        renderer.loadScaledBitmap(R.drawable.brokenworms_256x32, 8);
        renderer.loadBitmap(R.drawable.tilebar);
        renderer.loadBitmap(R.drawable.tile_end);
        renderer.loadScaledBitmap(R.drawable.pbar_monkey, 4);
        renderer.loadScaledBitmap(R.drawable.fr2_optionbg, 1);
        renderer.loadBitmap(R.drawable.score_head);

        // Both 8x8 tables get a fresh GameState in every cell, so later code can index any x,y
        // from 0 to 7 without a null check.
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                cells[x][y] = new GameState();
                activeTiles[x][y] = new GameState();
            }
        }

        // Nine rows, one per background entry and per counts entry, each with 13 values. Every row
        // has -1 at index 12, so a row must keep at least 13 slots and end with that value.
        grid[0][0] = 3;
        grid[0][1] = 1;
        grid[0][2] = 2;
        grid[0][3] = 4;
        grid[0][4] = 6;
        grid[0][5] = 8;
        grid[0][6] = 12;
        grid[0][7] = 13;
        grid[0][8] = 9;
        grid[0][9] = 3;
        grid[0][10] = 3;
        grid[0][11] = 0;
        grid[0][12] = -1;

        grid[1][0] = 0;
        grid[1][1] = 1;
        grid[1][2] = 3;
        grid[1][3] = 6;
        grid[1][4] = 5;
        grid[1][5] = 8;
        grid[1][6] = 11;
        grid[1][7] = 10;
        grid[1][8] = 9;
        grid[1][9] = 3;
        grid[1][10] = 3;
        grid[1][11] = 0;
        grid[1][12] = -1;
        grid[2][0] = 3;
        grid[2][1] = 5;
        grid[2][2] = 7;
        grid[2][3] = 6;
        grid[2][4] = 9;
        grid[2][5] = 10;
        grid[2][6] = 11;
        grid[2][7] = 13;
        grid[2][8] = 7;
        grid[2][9] = 0;
        grid[2][10] = 0;
        grid[2][11] = 2;
        grid[2][12] = -1;
        grid[3][0] = 0;
        grid[3][1] = 1;
        grid[3][2] = 2;
        grid[3][3] = 5;
        grid[3][4] = 4;
        grid[3][5] = 8;
        grid[3][6] = 10;
        grid[3][7] = 12;
        grid[3][8] = 9;
        grid[3][9] = 11;
        grid[3][10] = 11;
        grid[3][11] = 0;
        grid[3][12] = -1;
        grid[4][0] = 3;
        grid[4][1] = 2;
        grid[4][2] = 6;
        grid[4][3] = 7;
        grid[4][4] = 9;
        grid[4][5] = 11;
        grid[4][6] = 13;
        grid[4][7] = 14;
        grid[4][8] = 12;
        grid[4][9] = 3;
        grid[4][10] = 3;
        grid[4][11] = 0;
        grid[4][12] = -1;
        grid[5][0] = 0;
        grid[5][1] = 2;
        grid[5][2] = 3;
        grid[5][3] = 5;
        grid[5][4] = 8;
        grid[5][5] = 6;
        grid[5][6] = 12;
        grid[5][7] = 14;
        grid[5][8] = 9;
        grid[5][9] = 3;
        grid[5][10] = 3;
        grid[5][11] = 0;
        grid[5][12] = -1;
        grid[6][0] = 1;
        grid[6][1] = 5;
        grid[6][2] = 6;
        grid[6][3] = 4;
        grid[6][4] = 7;
        grid[6][5] = 8;
        grid[6][6] = 11;
        grid[6][7] = 13;
        grid[6][8] = 9;
        grid[6][9] = 0;
        grid[6][10] = 0;
        grid[6][11] = 3;
        grid[6][12] = -1;
        grid[7][0] = 1;
        grid[7][1] = 3;
        grid[7][2] = 4;
        grid[7][3] = 6;
        grid[7][4] = 7;
        grid[7][5] = 8;
        grid[7][6] = 9;
        grid[7][7] = 11;
        grid[7][8] = 5;
        grid[7][9] = 0;
        grid[7][10] = 0;
        grid[7][11] = 3;
        grid[7][12] = -1;
        grid[8][0] = 0;
        grid[8][1] = 1;
        grid[8][2] = 5;
        grid[8][3] = 10;
        grid[8][4] = 8;
        grid[8][5] = 9;
        grid[8][6] = 12;
        grid[8][7] = 14;
        grid[8][8] = 9;
        grid[8][9] = 3;
        grid[8][10] = 0;
        grid[8][11] = 3;
        grid[8][12] = -1;

        // Every one of the nine entries is 8, which matches the 8x8 board size.
        counts[0] = 8;
        counts[1] = 8;
        counts[2] = 8;
        counts[3] = 8;
        counts[4] = 8;
        counts[5] = 8;
        counts[6] = 8;
        counts[7] = 8;
        counts[8] = 8;
        // Fifteen entries, indices 0 to 14, one per fruit slot in spriteIds. Each gets eight
        // setFrames values, which mostly descend and pad with zeros where an entry uses fewer.
        effects[0] = new Sprite(20, 6, 3, 2, 1);
        effects[0].setFrames(25, 20, 17, 15, 13, 10, 0, 0);
        effects[1] = new Sprite(20, 6, 2, 3, 1);
        effects[1].setFrames(22, 19, 18, 15, 13, 13, 0, 0);
        effects[2] = new Sprite(20, 7, 2, 2, 1);
        effects[2].setFrames(20, 19, 17, 16, 12, 10, 6, 0);
        effects[3] = new Sprite(18, 7, 2, 2, 1);
        effects[3].setFrames(19, 17, 16, 14, 12, 12, 10, 0);
        effects[4] = new Sprite(18, 8, 2, 2, 2);
        effects[4].setFrames(18, 17, 16, 13, 12, 10, 7, 7);
        effects[5] = new Sprite(15, 8, 2, 2, 2);
        effects[5].setFrames(17, 16, 14, 13, 12, 11, 9, 8);
        effects[6] = new Sprite(15, 8, 2, 2, 2);
        effects[6].setFrames(17, 16, 13, 12, 12, 11, 6, 9);
        effects[7] = new Sprite(13, 8, 2, 2, 2);
        effects[7].setFrames(17, 16, 13, 12, 12, 11, 10, 9);
        effects[8] = new Sprite(13, 8, 3, 2, 2);
        effects[8].setFrames(17, 16, 13, 12, 12, 11, 10, 9);
        effects[9] = new Sprite(11, 8, 3, 2, 2);
        effects[9].setFrames(17, 16, 13, 12, 12, 11, 10, 9);
        effects[10] = new Sprite(9, 8, 3, 2, 2);
        effects[10].setFrames(17, 16, 13, 12, 12, 11, 10, 9);
        effects[11] = new Sprite(9, 8, 3, 2, 2);
        effects[11].setFrames(17, 16, 13, 12, 12, 11, 10, 9);
        effects[12] = new Sprite(8, 8, 3, 2, 2);
        effects[12].setFrames(17, 16, 13, 12, 12, 11, 10, 9);
        effects[13] = new Sprite(6, 8, 3, 2, 2);
        effects[13].setFrames(17, 16, 13, 12, 12, 11, 10, 9);
        effects[14] = new Sprite(5, 8, 3, 2, 2);
        effects[14].setFrames(17, 16, 13, 12, 12, 11, 10, 9);

        // Every particle starts inactive, so nothing is drawn until an effect switches particles
        // on.
        for (int i = 0; i < 300; i++) {
            particles[i].active = false;
        }

        // unit vectors for eight directions
        directions[0][0] = -0.5f;
        // Each pair has a length of about 1, e.g. 0.5² + 0.866² ≈ 1.0. The pairs sit 30° off the
        // axes in all four quadrants, and none points straight along an axis.
        directions[0][1] = -0.866f;
        directions[1][0] = -0.866f;
        directions[1][1] = -0.5f;
        directions[2][0] = -0.866f;
        directions[2][1] = 0.5f;
        directions[3][0] = -0.5f;
        directions[3][1] = 0.866f;
        directions[4][0] = 0.5f;
        directions[4][1] = -0.866f;
        directions[5][0] = 0.866f;
        directions[5][1] = -0.5f;
        directions[6][0] = 0.866f;
        directions[6][1] = 0.5f;
        directions[7][0] = 0.5f;
        directions[7][1] = 0.866f;

        // From here on, session values are reset to their starting values, e.g. score 0, level 0
        // and 3 lives.
        score = 0;
        bonusCount = 0;
        level = 0;
        lives = 3;

        comboCount = 100;
        gameOver = false;
        hasMoves = false;
        animating2 = false;
        animating3 = false;
        isWon = true;
        hasMatches = false;
        isMusicOn = false;
        isVibrating = false;
        majorVersion = 1;
        levelMax = 1;
        difficulty = 0;
        firstLaunch = true;
        extraState = 0;
        shuffling = false;
        hintRequested = false;
        showingLevelUp = false;
        showingReward = false;
        firstRun = true;
        debugMode = false;
        paused = false;
        dropping = false;
        bombEffect = false;
        bonusEnabled = false;
        bonusEnabled2 = false;
        busy = false;
        bigMatch = false;
        animProgress = 0.0f;
        cellAlpha = 0.0f;
        pendingCount = 0;
        bonusPoints = 0;
        maxMoveTime = 100;
        comboTimer = 0;
        // The combo limit and the current combo time both start at 30 and must be changed
        // together.
        comboTimeLimit = 30;
        comboTime = 30;
        averageCount = 0;
        message = "";
        moveCount = 0;
        // Unlike the other counters, freezeCount starts at 80 rather than 0.
        freezeCount = 80;
        comboCountdown = 0;
        lastMoveTime = 0L;
        quakeTimer = 0;
        monkeyTimer = 0;
        pauseStartTime = 0L;
        lifeCount = 0;
        elapsedTime2 = 0L;
        elapsedMs = 0L;
        fruitCount = 0;
        frameSkip = 0;
        // Set last so the deadline starts from the moment setup finishes, after all the bitmap
        // loading above. Taking the time earlier would count the loading against it.
        nextDeadline = System.currentTimeMillis();

    }
}
