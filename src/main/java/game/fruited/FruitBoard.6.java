package game.fruited;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.FloatMath;
import com.tszmso.eatfruit.R;
import java.util.Random;

// Board state of the fruit game: starting a level, revealing neighbouring
// cells and drawing the board each frame.
public final class FruitBoard {
    private static int boardState;
    private static int gameMode;
    private static Random random;
    private static int backgroundIndex;
    private static int scoreUnit;
    private static int remainingScoreUnit;
    private static int level;
    private static int timeLeft;
    private static Renderer renderer;
    private static int levelTarget;
    private static int levelTime;
    public static boolean introPlaying;
    private static boolean bonusShown;
    private static int chainCount;
    private static int comboCount;
    private static int bestCombo;
    private static int levelMoves;
    private static int levelCleared;
    private static int levelBonuses;
    private static int levelSpecials;
    private static float dragX;
    private static float dragY;
    private static boolean dragging;
    private static int pendingScore;
    private static int progress;
    private static int peakScore;
    private static int score;
    private static boolean levelComplete;
    private static boolean inputEnabled;
    private static boolean paused;
    private static boolean hintShown;
    private static int goalScore;
    private static int boardLeft;
    private static int boardTop;
    private static int collected;
    private static int fruitKinds;
    private static int firstGoal;
    private static int secondGoal;
    private static int thirdGoal;
    private static int fourthGoal;
    private static long levelStartTime;
    private static long deadline;
    private static long lastFrameTime;
    private static boolean firstFrame;
    private static long lastTickTime;
    private static long monkeyFrameTime;
    private static long lastHintTime;
    private static long lastMoveTime;
    private static long lastSoundTime;
    private static long secondsLeft;
    private static int dropCount;
    private static int selectedRow;
    private static int selectedCol;
    private static int swapRow;
    private static int swapCol;
    public static boolean finishing;
    private static float messageY;
    private static float messageX;
    private static int messageIndex;
    private static int messageStopY;
    private static boolean expireLocked;
    private static boolean boardReady;
    private static String pauseMessage;
    private static Resources resources;
    private static GameView activityRef;
    private static BitmapFactory.Options bitmapDecodeOptions;
    private static int totalCleared;
    private static int totalMoves;
    private static int totalBonuses;
    private static int totalSpecials;
    private static boolean shuffling;
    private static int popupIndex;
    private static long lastUpdateTime;
    private static long lastInputTime;
    private static int scoreThreshold;
    private static int timeLimit;
    private static int moveCount;
    private static boolean swapActive;
    private static boolean fallActive;
    private static boolean clearActive;
    private static boolean refillActive;
    private static int tutorialStep;
    private static int tutorialTarget;
    private static boolean expireRequested;
    private static float shakeOffset;
    public static boolean gameOver;
    private static boolean popupGrowing;
    private static float popupScale;
    private static float popupWidth;
    private static float popupHeight;
    private static long popupTime;
    private static boolean levelUpShown;
    public static boolean dropping;
    public static boolean collapsing;
    public static boolean settling;
    public static long lastSwapTime;
    public static long lastTouchTime;
    public static long now;
    public static boolean hintRequested;
    public static boolean boardUpdating;
    public static boolean tilesMoving;
    public static boolean soundPending;
    public static boolean vibratePending;
    public static int combo;
    public static long pauseTime;
    public static boolean soundOn;
    public static boolean showOverlay;
    public static boolean musicOn;
    public static boolean backgroundLoaded;
    public static boolean vibrateOn;
    static boolean timeUp;
    private static String statusText;
    private static Context context;
    private static long totalTime = 0L;
    private static int[] bgResIds = new int[9];
    private static GameState[][] gameStateMatrix;
    private static GameState[][] oldCells;
    private static Sprite[] spritesList;
    private static int touchX;
    private static int touchY;
    private static int[] spriteIds;
    private static int hintRow;
    private static int hintCol;
    private static int selectedScene;
    private static int[][] cellIds;
    private static int[] cellCounts;
    private static int[] levelFruits;
    private static int configIndex;
    private static int[][] swapCells;
    private static int[][] targetStateMatrix;
    static Bitmap boardBitmap;
    private static Bitmap backgroundBitmap;
    private static int monkeyFrame;
    private static int loadingAlpha;
    private static int hintIndex;
    private static boolean selectionHidden;
    private static int timeColor;
    private static int levelColor;
    private static int scoreColor;
    private static int scoreShadowColor;
    private static int peakScoreColor;
    private static int peakLabelColor;
    private static int clockColor;

    /**
     * Starts a fresh level: picks the per-level parameters for the game mode,
     * resets the board and animation state, chooses the fruit set and deals a new board.
     */
    static void startLevel() {
        now = System.currentTimeMillis();
        levelTarget = 100;
        // The target is computed from level before the increment below, so it belongs to the level
        // just finished. For example, level 2 gives 2 * 10 + 100 = 120. The assignment of 100
        // above it is always overwritten.
        levelTarget = level * 10 + 100;
        level++;
        progress = 0;
        pauseMessage = "";
        collected = 0;
        moveCount = 0;
        timeLimit = GameActivity.getTimeLimit();
        if (gameMode == 10) {
            timeLeft = levelTime;
            goalScore = level * 100;
        }
        if (gameMode == 13) {
            timeLeft = 0;
            goalScore = level * 5;
        }
        if (gameMode == 11) {
            timeLeft = 0;
            goalScore = level * 50;
            // level has already been incremented here. Level 1 gives (int)(70 * 1.4) = 98 and
            // level 3 gives (int)(70 * 2.744) = 192.
            scoreThreshold = (int) (70.0 * Math.pow(1.4, level));
        }
        if (gameMode == 12) {
            selectedScene = GameView.getSelectedScene();
            // Mode 12 always plays as level 5, so the configuration loop below always picks index
            // 4.
            level = 5;
            timeLeft = timeLimit;
            goalScore = 1;
        }
        levelComplete = false;
        pendingScore = 0;
        combo = 0;
        boardLeft = 0;
        boardTop = 80;
        dropCount = 0;
        tutorialTarget = -1;
        hintIndex = -1;
        dragX = 0.0F;
        dragY = 0.0F;
        timeUp = false;

        // Add the finished level's counters to the running totals
        totalCleared += levelCleared;
        totalMoves += levelMoves;
        totalBonuses += levelBonuses;
        totalSpecials += levelSpecials;
        if (comboCount > bestCombo) {
            bestCombo = comboCount;
        }
        levelCleared = 0;
        levelMoves = 0;
        levelBonuses = 0;
        levelSpecials = 0;
        comboCount = 0;
        chainCount = 0;

        popupIndex = -1;
        swapCells[0][0] = -1;
        swapCells[0][1] = -1;
        swapCells[1][0] = -1;
        swapCells[1][1] = -1;
        selectedRow = -1;
        selectedCol = -1;
        swapRow = -1;
        swapCol = -1;
        messageIndex = 0;
        messageX = 100.0F;
        messageY = 80.0F;
        popupScale = 1.0F;
        if (GameActivity.isSoundOn())
            soundOn = true;
        else
            soundOn = false;
        if (GameActivity.isMusicOn())
            musicOn = true;
        else
            musicOn = false;
        if (GameActivity.isVibrateOn())
            vibrateOn = true;
        else
            vibrateOn = false;
        if (GameActivity.isTutorialOn())
            tutorialStep = 1;
        else
            tutorialStep = 0;

        // Restore the remaining goals of every level configuration
        for (int i = 0; i < 15; i++) {
            spritesList[i].firstLeft = spritesList[i].firstGoal;
            spritesList[i].secondLeft = spritesList[i].secondGoal;
            spritesList[i].thirdLeft = spritesList[i].thirdGoal;
            spritesList[i].fourthLeft = spritesList[i].fourthGoal;
            spritesList[i].firstDone = false;
            spritesList[i].secondDone = false;
            spritesList[i].thirdDone = false;
            spritesList[i].fourthDone = false;
        }

        // The configuration of the highest reached level (at most the 15th) applies
        for (int i = 0; i < level && i < 15; i++) {
            levelTime = spritesList[i].time;
            fruitKinds = spritesList[i].fruitKinds;
            firstGoal = spritesList[i].firstGoal;
            secondGoal = spritesList[i].secondGoal;
            thirdGoal = spritesList[i].thirdGoal;
            fourthGoal = spritesList[i].fourthGoal;
            configIndex = i;
        }

        // The + 1 keeps the divisor at least 1 even when all four goals are 0. For example,
        // levelTarget 120 with goals 3, 2, 1 and 0 gives 120 / 7 = 17, with the remainder dropped.
        int goalSum = firstGoal + secondGoal + thirdGoal + fourthGoal + 1;
        remainingScoreUnit = scoreUnit = levelTarget / goalSum;

        for (int i = 0; i < 8; i++) {
            levelFruits[i] = -1;
        }

        // Choose the fruit set and background for this level
        int fruitSet;
        if (gameMode == 10 || gameMode == 13) {
            // Scenes repeat every 9 levels: level 10 uses index 0 again.
            backgroundIndex = (level - 1) % 9;
            fruitSet = (level - 1) % 9;
        } else if (gameMode == 12) {
            // Out-of-range scenes fall back to 0 so the index into bgResIds and cellIds stays
            // within 0..8.
            if (selectedScene < 0 || selectedScene > 8) {
                selectedScene = 0;
            }
            backgroundIndex = selectedScene;
            fruitSet = selectedScene;
        } else {
            // Other modes walk the scenes in reverse: level 1 uses 8, level 2 uses 7, and level 10
            // uses 8 again.
            fruitSet = 8 - (level - 1) % 9;
            backgroundIndex = fruitSet;
        }

        // Pick distinct fruits from the chosen set
        for (int kind = 0; kind < fruitKinds; kind++) {
            if (levelFruits[kind] < 0) {
                int candidate = -1;
                while (true) {
                    // A negative random value leaves candidate at -1. That still matches an
                    // unfilled slot of levelFruits, so it counts as used and the loop draws again.
                    int idx = nextRandom() % cellCounts[fruitSet];
                    if (idx >= 0) {
                        candidate = cellIds[fruitSet][idx];
                    }

                    boolean alreadyUsed = false;
                    for (int j = 0; j < 8; j++) {
                        if (levelFruits[j] == candidate) {
                            alreadyUsed = true;
                            break;
                        }
                    }
                    // Retry until a fruit not yet in the set is found
                    if (!alreadyUsed) {
                        levelFruits[kind] = candidate;
                        break;
                    }
                }
            }
        }

        shakeOffset = 0.0F;
        dragging = false;
        dropping = false;
        bonusShown = false;
        collapsing = false;
        inputEnabled = true;
        hintShown = false;
        paused = false;
        levelUpShown = false;
        clearActive = false;
        fallActive = false;
        refillActive = false;
        swapActive = false;
        boardReady = true;
        shuffling = false;
        hintRequested = false;
        settling = false;
        firstFrame = true;
        showOverlay = false;
        soundPending = false;
        vibratePending = false;
        finishing = false;
        gameOver = false;
        tilesMoving = false;
        boardUpdating = false;
        expireRequested = false;
        expireLocked = false;

        // Reset every cell of the board
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                gameStateMatrix[row][col].frame = 8;
                gameStateMatrix[row][col].fade = -1.0F;
                gameStateMatrix[row][col].gridX = 0.0F;
                gameStateMatrix[row][col].gridY = 0.0F;
                gameStateMatrix[row][col].posX = 0.0F;
                gameStateMatrix[row][col].posY = 0.0F;
                gameStateMatrix[row][col].shiftX = 0;
                gameStateMatrix[row][col].shiftY = 0;
                gameStateMatrix[row][col].covered = false;

                // Variants land in the range 2..8.
                int variant = nextRandom() % 7;
                gameStateMatrix[row][col].variant = variant + 2;
                gameStateMatrix[row][col].moving = false;
                gameStateMatrix[row][col].matched = false;
                gameStateMatrix[row][col].exploding = false;
                gameStateMatrix[row][col].bonusLevel = 0;
                gameStateMatrix[row][col].selected = false;
                gameStateMatrix[row][col].highlighted = false;
                gameStateMatrix[row][col].swapping = false;
                gameStateMatrix[row][col].entering = false;
                gameStateMatrix[row][col].angle = 0.0;
                gameStateMatrix[row][col].hits = 0;
                gameStateMatrix[row][col].expiring = false;
                gameStateMatrix[row][col].revealing = false;
                targetStateMatrix[row][col] = -1;
            }
        }

        // Every cell must be reset before the board is filled, so that fillBoard starts from
        // cleared flags and a -1 cache.
        fillBoard();

        // Entry animation: every fruit flies from the screen centre to its grid cell
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                gameStateMatrix[row][col].entering = true;
                // The grid is 40 px cells with the board starting 80 px down, and positions are
                // cell centres. For example, row 3, col 2 gives (100, 220).
                gameStateMatrix[row][col].gridX = col * 40 + 20;
                gameStateMatrix[row][col].gridY = row * 40 + 80 + 20;
                // Every fruit starts at the screen centre (160, 240) of the 320x480 layout.
                gameStateMatrix[row][col].posX = 160.0F;
                gameStateMatrix[row][col].posY = 240.0F;
                gameStateMatrix[row][col].originX = 160.0F;
                gameStateMatrix[row][col].originY = 240.0F;
                gameStateMatrix[row][col].scale = 1.0F;

                // Distance from the centre to the grid cell, used to pace the animation
                float gridX = gameStateMatrix[row][col].gridX;
                float gridY = gameStateMatrix[row][col].gridY;
                float originX = gameStateMatrix[row][col].originX;
                float originY = gameStateMatrix[row][col].originY;
                // For example, cell (0, 0) at (20, 100) is sqrt(140² + 140²) ≈ 198 px from the
                // centre.
                float dist = FloatMath.sqrt((originX - gridX) * (originX - gridX) + (originY - gridY) * (originY - gridY));
                gameStateMatrix[row][col].travelDistance = dist;
            }
        }

        lastUpdateTime = System.currentTimeMillis();
        levelStartTime = System.currentTimeMillis();
        lastInputTime = System.currentTimeMillis();

        if (soundOn) {
            GameView.playSound(0);
        }
        introPlaying = true;
        monkeyFrameTime = now;
        lastSwapTime = now;
        lastTickTime = now;
        lastTouchTime = now;
        lastHintTime = now;
        lastMoveTime = now;
        lastSoundTime = now;
        collected = 0;

        updateBounds();

        // Bitmaps are decoded only when none exists yet, so later levels keep the background of
        // the first one even when backgroundIndex changes.
        if (boardBitmap == null) {
            boardBitmap = Bitmap.createScaledBitmap(boardBitmap = BitmapFactory.decodeResource(resources, bgResIds[backgroundIndex], bitmapDecodeOptions), activityRef.getWidth(), activityRef.getHeight(),
                    true);
            backgroundLoaded = true;
        }
        if (backgroundBitmap == null) {
            // This copy is scaled from boardBitmap before anything is drawn on it. It is painted
            // back under the fruits each time the cached layer is rebuilt.
            backgroundBitmap = Bitmap.createScaledBitmap(boardBitmap, activityRef.getWidth(), activityRef.getHeight(), true);
        }
    }

    private static void expireTiles(int val) {
        if (expireLocked == true) return;
        else {
            expireRequested = false;
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    // Nothing changes while expireLocked is set. Otherwise the request flag is
                    // cleared, even if no tile qualifies.
                    if (oldCells[x][y].covered == false && oldCells[x][y].expiring == false && oldCells[x][y].type == val && now - oldCells[x][y].expireTime > 11.0) {
                        oldCells[x][y].expireTime = now;
                        oldCells[x][y].expiring = true;
                    }
                }
            }
        }
    }

    private static void revealNeighbors(int row, int col) {
        // Off-board origins are ignored. The per-neighbour checks below keep the edges of the 8x8
        // grid in range.
        if (row < 0 || row > 7 || col < 0 || col > 7) return;

        boolean hasReveal = false;

        int nr, nc;
        // Up
        nr = row - 1; nc = col;
        if (nr >= 0 && nr <= 7 && nc >= 0 && nc <= 7 && gameStateMatrix[nr][nc].covered) {
            gameStateMatrix[nr][nc].revealing = true;
            gameStateMatrix[nr][nc].revealProgress = 0f;
            gameStateMatrix[nr][nc].revealTime = now;
            gameStateMatrix[nr][nc].covered = false;
            spawnParticles(gameStateMatrix[nr][nc].posX, gameStateMatrix[nr][nc].posY);
            hasReveal = true;
        }
        // Left
        nr = row; nc = col - 1;
        if (nr >= 0 && nr <= 7 && nc >= 0 && nc <= 7 && gameStateMatrix[nr][nc].covered) {
            gameStateMatrix[nr][nc].revealing = true;
            gameStateMatrix[nr][nc].revealProgress = 0f;
            gameStateMatrix[nr][nc].revealTime = now;
            gameStateMatrix[nr][nc].covered = false;
            spawnParticles(gameStateMatrix[nr][nc].posX, gameStateMatrix[nr][nc].posY);
            hasReveal = true;
        }
        // Right
        nr = row; nc = col + 1;
        if (nr >= 0 && nr <= 7 && nc >= 0 && nc <= 7 && gameStateMatrix[nr][nc].covered) {
            gameStateMatrix[nr][nc].revealing = true;
            gameStateMatrix[nr][nc].revealProgress = 0f;
            gameStateMatrix[nr][nc].revealTime = now;
            gameStateMatrix[nr][nc].covered = false;
            spawnParticles(gameStateMatrix[nr][nc].posX, gameStateMatrix[nr][nc].posY);
            hasReveal = true;
        }
        // Down
        nr = row + 1; nc = col;
        if (nr >= 0 && nr <= 7 && nc >= 0 && nc <= 7 && gameStateMatrix[nr][nc].covered) {
            gameStateMatrix[nr][nc].revealing = true;
            gameStateMatrix[nr][nc].revealProgress = 0f;
            gameStateMatrix[nr][nc].revealTime = now;
            gameStateMatrix[nr][nc].covered = false;
            spawnParticles(gameStateMatrix[nr][nc].posX, gameStateMatrix[nr][nc].posY);
            hasReveal = true;
        }
        // Up-left
        nr = row - 1; nc = col - 1;
        // Diagonal neighbours are also skipped when already marked revealing. The four straight
        // neighbours check only covered.
        if (nr >= 0 && nr <= 7 && nc >= 0 && nc <= 7 && gameStateMatrix[nr][nc].covered && !gameStateMatrix[nr][nc].revealing) {
            gameStateMatrix[nr][nc].revealing = true;
            gameStateMatrix[nr][nc].revealProgress = 0f;
            gameStateMatrix[nr][nc].revealTime = now;
            gameStateMatrix[nr][nc].covered = false;
            spawnParticles(gameStateMatrix[nr][nc].posX, gameStateMatrix[nr][nc].posY);
            hasReveal = true;
        }
        // Down-right
        nr = row + 1; nc = col + 1;
        if (nr >= 0 && nr <= 7 && nc >= 0 && nc <= 7 && gameStateMatrix[nr][nc].covered && !gameStateMatrix[nr][nc].revealing) {
            gameStateMatrix[nr][nc].revealing = true;
            gameStateMatrix[nr][nc].revealProgress = 0f;
            gameStateMatrix[nr][nc].revealTime = now;
            gameStateMatrix[nr][nc].covered = false;
            spawnParticles(gameStateMatrix[nr][nc].posX, gameStateMatrix[nr][nc].posY);
            hasReveal = true;
        }
        // Down-left
        nr = row + 1; nc = col - 1;
        if (nr >= 0 && nr <= 7 && nc >= 0 && nc <= 7 && gameStateMatrix[nr][nc].covered && !gameStateMatrix[nr][nc].revealing) {
            gameStateMatrix[nr][nc].revealing = true;
            gameStateMatrix[nr][nc].revealProgress = 0f;
            gameStateMatrix[nr][nc].revealTime = now;
            gameStateMatrix[nr][nc].covered = false;
            spawnParticles(gameStateMatrix[nr][nc].posX, gameStateMatrix[nr][nc].posY);
            hasReveal = true;
        }
        // Up-right
        nr = row - 1; nc = col + 1;
        if (nr >= 0 && nr <= 7 && nc >= 0 && nc <= 7 && gameStateMatrix[nr][nc].covered && !gameStateMatrix[nr][nc].revealing) {
            gameStateMatrix[nr][nc].revealing = true;
            gameStateMatrix[nr][nc].revealProgress = 0f;
            gameStateMatrix[nr][nc].revealTime = now;
            gameStateMatrix[nr][nc].covered = false;
            spawnParticles(gameStateMatrix[nr][nc].posX, gameStateMatrix[nr][nc].posY);
            hasReveal = true;
        }

        // The reveal sound plays once per call however many cells opened, and only if both soundOn
        // and musicOn are set.
        if (hasReveal && soundOn && musicOn) {
            GameView.playSound(11);
        }
    }

    /**
     * Main render dispatcher: draws the screen for the current board state.
     * State 1 = loading screen or gameplay, states 2 to 4 = game-over screen.
     */
    public static void render() {
        switch (boardState) {
            case 1: {
                if (!backgroundLoaded) {
                    // Loading screen
                    renderer.drawImage(R.drawable.fr2_optionbg, 0.0F, 0.0F, 320.0F, 480.0F);
                    renderer.drawLoadingText("加载等级信息……", loadingAlpha);
                    // The loading text fades in 10 alpha steps per frame and caps at 255. It
                    // resumes from 100 on the next load because of the reset below.
                    if ((loadingAlpha += 10) > 255) {
                        loadingAlpha = 255;
                    }
                    break;
                }
                loadingAlpha = 100;

                // Compare the fruits that belong in the cached board layer with what was
                // drawn into it last time. Types 15, 16, 17 and 30 to 33 are never cached.
                boolean boardChanged = false;
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 8; col++) {
                        int drawnType = -1;
                        if (!introPlaying && !finishing && !gameOver && !dropping
                                && !gameStateMatrix[row][col].expiring && gameStateMatrix[row][col].type >= 0
                                && !gameStateMatrix[row][col].entering && !gameStateMatrix[row][col].moving
                                && !gameStateMatrix[row][col].dirty
                                && gameStateMatrix[row][col].type != 30 && gameStateMatrix[row][col].type != 31
                                && gameStateMatrix[row][col].type != 32 && gameStateMatrix[row][col].type != 33
                                && gameStateMatrix[row][col].type != 16 && gameStateMatrix[row][col].type != 17
                                && gameStateMatrix[row][col].type != 15) {
                            drawnType = gameStateMatrix[row][col].type;
                        }
                        if (!introPlaying && !finishing && !gameOver && dropping && !collapsing
                                && gameStateMatrix[row][col].type >= 0 && !gameStateMatrix[row][col].expiring
                                && !gameStateMatrix[row][col].falling && !gameStateMatrix[row][col].entering
                                && gameStateMatrix[row][col].type != 30 && gameStateMatrix[row][col].type != 31
                                && gameStateMatrix[row][col].type != 32 && gameStateMatrix[row][col].type != 33
                                && gameStateMatrix[row][col].type != 16 && gameStateMatrix[row][col].type != 17
                                && gameStateMatrix[row][col].type != 15) {
                            drawnType = gameStateMatrix[row][col].type;
                        }
                        // The break leaves only the current row. Later rows are still scanned, but
                        // dirty flags after the first mismatch in a row stay set until the
                        // rebuild.
                        if (targetStateMatrix[row][col] != drawnType) {
                            boardChanged = true;
                            break;
                        }
                        gameStateMatrix[row][col].dirty = false;
                    }
                }

                // If the board changed, redraw the cached board bitmap
                if (boardChanged && boardBitmap != null && backgroundBitmap != null) {
                    Canvas canvas = new Canvas(boardBitmap);
                    renderer.drawBitmap(canvas, backgroundBitmap);

                    int drawX = boardLeft;
                    int drawY = boardTop;
                    for (int row = 0; row < 8; row++, drawY += 40) {
                        for (int col = 0; col < 8; col++) {
                            int drawnType = -1;
                            if (!introPlaying && !finishing && !gameOver && !dropping
                                    && !gameStateMatrix[row][col].expiring && gameStateMatrix[row][col].type >= 0
                                    && !gameStateMatrix[row][col].entering && !gameStateMatrix[row][col].moving
                                    && !gameStateMatrix[row][col].dirty
                                    && gameStateMatrix[row][col].type != 30 && gameStateMatrix[row][col].type != 31
                                    && gameStateMatrix[row][col].type != 32 && gameStateMatrix[row][col].type != 33
                                    && gameStateMatrix[row][col].type != 16 && gameStateMatrix[row][col].type != 17
                                    && gameStateMatrix[row][col].type != 15) {
                                renderer.drawOnCanvas(canvas, spriteIds[gameStateMatrix[row][col].type], drawX - 1, drawY + 1);
                                drawnType = gameStateMatrix[row][col].type;
                            }
                            if (!introPlaying && !finishing && !gameOver && dropping && !collapsing
                                    && gameStateMatrix[row][col].type >= 0 && !gameStateMatrix[row][col].expiring
                                    && !gameStateMatrix[row][col].falling && !gameStateMatrix[row][col].entering
                                    && gameStateMatrix[row][col].type != 30 && gameStateMatrix[row][col].type != 31
                                    && gameStateMatrix[row][col].type != 32 && gameStateMatrix[row][col].type != 33
                                    && gameStateMatrix[row][col].type != 16 && gameStateMatrix[row][col].type != 17
                                    && gameStateMatrix[row][col].type != 15) {
                                // While dropping, settled fruits are drawn at their live position
                                // instead of the grid slot, with the same 1 px offset.
                                renderer.drawOnCanvas(canvas, spriteIds[gameStateMatrix[row][col].type],
                                        gameStateMatrix[row][col].posX + -1.0F, gameStateMatrix[row][col].posY + 1.0F);
                                drawnType = gameStateMatrix[row][col].type;
                            }
                            drawX += 40;
                            // This records what was baked into the layer, with -1 for nothing, so
                            // the next frame's comparison matches unless something changed.
                            targetStateMatrix[row][col] = drawnType;
                            gameStateMatrix[row][col].dirty = false;
                        }
                        drawX = boardLeft;
                    }
                }

                drawBoard(false);
                drawSelectedCells();
                animateGrowth();

                if (gameMode == 10) {
                    drawLives();
                }

                int scoreDigitCount = String.valueOf(score).length();

                // On-screen HUD
                if (boardState == 1 && backgroundLoaded) {
                    // The score is roughly right-aligned at 10 px per digit. Three digits start at
                    // x = 225. The shadow is drawn first, 1 px right and down.
                    renderer.drawText("" + score, 255 - scoreDigitCount * 10 + 1, 67, 24, scoreShadowColor);
                    renderer.drawText("" + score, 255 - scoreDigitCount * 10, 66, 24, scoreColor);

                    if (gameMode == 11) {
                        renderer.drawText("PeakScore", 5, 53, 13, peakLabelColor);
                        renderer.drawText("" + peakScore, 5, 70, 20, peakScoreColor);
                    }

                    if (gameMode != 12) {
                        renderer.drawText("等级 " + level, 10, 30, 15, levelColor);
                        renderer.drawText("" + timeLeft, 145, 34, 24, timeColor);
                    } else {
                        renderer.drawText("" + collected, 145, 34, 24, timeColor);

                        // The minute figure is timeLeft - 1. A negative value shows as 00:00.
                        int minutes = timeLeft - 1;
                        if (minutes < 0) {
                            secondsLeft = 0L;
                            minutes = 0;
                        }

                        // Format: mm:ss
                        if (boardState == 1 && backgroundLoaded) {
                            if (minutes >= 10 && secondsLeft >= 10L) {
                                renderer.drawText(minutes + ":" + secondsLeft, 10, 65, 20, clockColor);
                            } else if (minutes < 10 && secondsLeft < 10L) {
                                renderer.drawText("0" + minutes + ":0" + secondsLeft, 10, 65, 20, clockColor);
                            } else if (minutes >= 10 && secondsLeft < 10L) {
                                renderer.drawText(minutes + ":0" + secondsLeft, 10, 65, 20, clockColor);
                            } else if (minutes < 10 && secondsLeft >= 10L) {
                                renderer.drawText("0" + minutes + ":" + secondsLeft, 10, 65, 20, clockColor);
                            }
                        }
                    }
                }

                // Board logic while no intro, finish or game-over animation runs
                if (!introPlaying && !finishing && !gameOver) {
                    if (settling && !dropping) {
                        settleBoard();
                    }
                    if (dropping && !collapsing) {
                        // The deadline keeps moving while fruits drop or clear, so the time limit
                        // is not hit mid-cascade. It is always levelTime seconds plus 1 s from
                        // now.
                        deadline = now + levelTime * 1000 + 1000L;
                        dropCells();
                    }
                    if (collapsing) {
                        deadline = now + levelTime * 1000 + 1000L;
                        animateClearing();
                    }
                    animateSpecial();
                    animateSplash();
                    updateFruits();
                    updateParticles();
                }

                if (!selectionHidden) {
                    drawSelection();
                }

                // Progress bar
                renderer.drawImage(R.drawable.tile_end, 75.0F, 387.0F, 46.0F, 46.0F);
                // Each progress band uses its own x and extra width. For example, progress 60
                // draws at x 78 with width 85.
                if (progress <= 50) {
                    renderer.drawImage(R.drawable.tilebar, 82.0F, 410.0F, progress + 15, 23.0F);
                }
                if (progress > 50 && progress <= 70) {
                    renderer.drawImage(R.drawable.tilebar, 78.0F, 410.0F, progress + 25, 23.0F);
                }
                if (progress > 70 && progress <= 120) {
                    renderer.drawImage(R.drawable.tilebar, 76.0F, 410.0F, progress + 35, 23.0F);
                }
                if (progress > 120) {
                    renderer.drawImage(R.drawable.tilebar, 75.0F, 410.0F, progress + 55, 23.0F);
                }

                // Monkey animation on the progress bar, 4 frames of 400 ms
                if (now - monkeyFrameTime > 400.0F) {
                    monkeyFrameTime = now;
                    if (monkeyFrame < 3) {
                        monkeyFrame++;
                    } else {
                        monkeyFrame = 0;
                    }
                }
                // The sheet holds 4 frames side by side. Frame 2 uses u 0.5 to 0.75.
                float uOffset = monkeyFrame / 4.0F;
                float uEnd = uOffset + 0.25F;
                // Below progress 7 the monkey stays at the bar start.
                int monkeyDrawX = progress < 7 ? 75 : progress + 75;
                renderer.drawImageRegion(R.drawable.pbar_monkey, monkeyDrawX, 397.0F, 36.0F, 36.0F, uOffset, 0.0F, uEnd, 1.0F);

                if (tilesMoving) {
                    moveTiles();
                }
                if (boardUpdating) {
                    updateBoard();
                }
                if (introPlaying) {
                    animateTiles();
                }
                if (finishing) {
                    updateFlyingItems();
                }
                if (showOverlay) {
                    drawBoard(true);
                }

                // Floating message text rising up to its stop position
                int dominantColor = Color.argb(255, 240, 220, 10);
                int shadowColor = Color.argb(255, 0, 0, 0);
                if (pauseMessage.length() > 0) {
                    // The scroll rate is 2 px per 100 ms of frame time. For example, 50 ms moves
                    // the text 1 px. Text is drawn only while above its stop row.
                    float scrollVelocity = (now - lastFrameTime) / 100.0F * 2.0F;
                    if (messageY > messageStopY) {
                        messageY -= scrollVelocity;
                        // Shadow 1px right and 2px down
                        renderer.drawText(pauseMessage, (int) messageX - 20 + 1, (int) (messageY + 20.0F + 2.0F), 30, shadowColor);
                        renderer.drawText(pauseMessage, (int) messageX - 20, (int) (messageY + 20.0F), 30, dominantColor);
                    }
                }

                // Popup: grows to 1.6 scale with a sound, then shrinks away
                if (popupIndex >= 0) {
                    // The speed is capped at 4 so a long frame gap cannot jump the popup. For
                    // example, 100 ms gives 5, capped to 4, so the scale step is 0.6.
                    float speed = (now - lastFrameTime) / 200.0F * 10.0F;
                    if (speed > 4.0F) {
                        speed = 4.0F;
                    }

                    float scaleStep = 0.15F * speed;
                    if (popupGrowing) {
                        popupScale = scaleStep + popupScale;
                        popupWidth += 7.0F * speed;
                        popupHeight = speed * 1.6F + popupHeight;
                    } else {
                        popupScale -= scaleStep;
                        popupWidth -= 1.75F * speed;
                        popupHeight -= speed * 0.4F;
                    }
                    popupTime = now;

                    // When a shrink reaches 0 the popup ends, popupIndex is set to -1, and the
                    // grow flag is primed for the next popup.
                    if (!popupGrowing && popupScale <= 0.0) {
                        popupGrowing = true;
                        popupIndex = -1;
                        popupScale = 0.0F;
                    }
                    // The sound plays once, at the moment the growth reaches 1.6 scale, and then
                    // the popup turns to shrinking.
                    if (popupGrowing && popupScale >= 1.6) {
                        if (soundOn && musicOn) {
                            switch (popupIndex) {
                                case 0:
                                    GameView.playSound(7);
                                    break;
                                case 1:
                                    GameView.playSound(6);
                                    break;
                                case 2:
                                    GameView.playSound(9);
                                    break;
                                case 3:
                                    GameView.playSound(10);
                                    break;
                                case 4:
                                    GameView.playSound(8);
                                    break;
                                default:
                                    break;
                            }
                        }
                        popupGrowing = false;
                    }

                    // Each popup is one eighth of the sprite sheet
                    float vOffset = popupIndex % 8 * 0.125F;
                    renderer.drawImageRegion(spriteIds[24], 160.0F - popupWidth / 2.0F, 240.0F - popupHeight / 2.0F, popupWidth, popupHeight, 0.0F, vOffset, 1.0F, vOffset + 0.125F);
                }

                drawArrows();
                break;
            }
            case 2:
                drawGameOver();
                break;
            case 3:
                // This case falls through into case 4 after setting the game-over and overlay
                // flags.
                gameOver = true;
                showOverlay = true;
            case 4:
                drawGameOver();
                break;
            default:
                break;
        }
    }
}
