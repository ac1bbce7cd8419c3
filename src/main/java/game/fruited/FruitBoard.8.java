package game.fruited;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.FloatMath;
import java.util.Random;

public final class FruitBoard {
    private static int screenState;
    private static int gameMode;
    private static Random random;
    private static int refillPoints;
    private static int refillScore;
    private static int elapsedTime;
    private static SpriteDrawer renderer;
    private static int levelTarget;
    public static boolean restartRequested;
    private static int longestRally;
    private static int submittedRally;
    private static int squirrelCount;
    private static int monkeyCount;
    private static int stoneCount;
    private static int wormCount;
    private static int progress;
    private static int progressBarWidth;
    private static int panicScore;
    private static int score;
    private static int fruitTypeCount;
    private static int livesLeft;
    private static long lastFrameTime;
    private static long dropStartTime;
    private static boolean settled;
    private static Particle[] particles;
    private static Bundle messageData;
    private static int submittedMonkey;
    private static int submittedSquirrel;
    private static int submittedStone;
    private static int submittedWorm;
    private static int specialChance;
    private static int timeLimit;
    private static boolean spawnedType15;
    private static boolean spawnedType17;
    private static boolean spawnedType33;
    private static boolean spawnedBonus;
    private static int refillMode;
    private static int lastProgress;
    public static boolean boardLocked;
    public static boolean refillDone;
    public static boolean needsRedraw;
    public static long lastMoveTime;
    public static long lastUpdateTime;
    public static long now;
    public static boolean inputLocked;
    public static boolean hintVisible;
    public static boolean hintRequested;
    public static boolean swapping;
    public static boolean matching;
    public static int comboCount;
    public static long hintTime;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static boolean musicEnabled;
    public static boolean backgroundReady;
    public static boolean levelComplete;
    static boolean scoreEntryActive;
    private static String shareText;
    private static Context context;
    private static long lastRefillTime = 0L;
    private static int[] backgroundIds = new int[9];
    private static Tile[][] activeTiles;
    private static Tile[][] settledTiles;
    private static Difficulty[] difficulties;
    private static int moveCount;
    private static int[] spriteIds;
    private static int matchCount;
    private static int[][] grid;
    private static int[] fruitTypes;
    private static int difficultyIndex;
    private static int[] specialThresholds;
    static Bitmap background2;
    private static Bitmap backgroundAlt;
    private static boolean backgroundCached;

    /**
     * Turns the current board into a settled board: copies activeTiles into settledTiles, drops
     * the remaining fruits down, fills the gaps from above and makes sure at least one move
     * exists. settledTiles is fully rewritten here, while activeTiles keeps the pre-refill board
     * that the retry loop starts from.
     */
    private static void refillBoard() {
        settled = false;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                activeTiles[row][col].fromX = col * 40;
                activeTiles[row][col].fromY = row * 40 + 80;
                // fromY runs from 80 (row 0) to 360 (row 7), so percent runs from 20 to 90.
                float percent = activeTiles[row][col].fromY / 400.0F * 100.0F;
                // The start speed grows with depth: row 0 gives 20 * 7 / 100 + 4 = 5.4, and row 7
                // gives 90 * 7 / 100 + 4 = 10.3.
                activeTiles[row][col].speed = percent * 7.0F / 100.0F + 4.0F;
                settledTiles[row][col].type = activeTiles[row][col].type;
                settledTiles[row][col].tagged = activeTiles[row][col].tagged;
                settledTiles[row][col].tagValue = activeTiles[row][col].tagValue;
                settledTiles[row][col].hasBonus = activeTiles[row][col].hasBonus;
                settledTiles[row][col].bonusValue = activeTiles[row][col].bonusValue;
                settledTiles[row][col].destX = activeTiles[row][col].destX;
                settledTiles[row][col].destY = activeTiles[row][col].destY;
                settledTiles[row][col].fromX = col * 40;
                settledTiles[row][col].fromY = row * 40 + 80;
                settledTiles[row][col].matched = activeTiles[row][col].matched;
                settledTiles[row][col].swapped = activeTiles[row][col].swapped;
                settledTiles[row][col].isNew = activeTiles[row][col].isNew;
                settledTiles[row][col].shiftX = activeTiles[row][col].shiftX;
                settledTiles[row][col].shiftY = activeTiles[row][col].shiftY;
                settledTiles[row][col].speed = activeTiles[row][col].speed;
                settledTiles[row][col].animTime = activeTiles[row][col].animTime;
                settledTiles[row][col].animFrames = activeTiles[row][col].animFrames;
            }
        }
        // Let the remaining fruits fall down so the empty cells end up at the top of each column.
        for (int col = 0; col < 8; col++) {
            // Empty cells above the first fruit in a column are already at the top and are
            // skipped. Only empty cells below that fruit need moving.
            int row = 0;
            while (row < 8) {
                int found = 0;
                if (settledTiles[row][col].type >= 0) {
                    found = 1;
                }
                if (found == 0) {
                    row++;
                    continue;
                }
                for (; row < 8; row++) {
                    // Each pass rotates the cells above this one down by one step, so the empty
                    // cell rises towards row 0. The pass repeats until a fruit lands here.
                    while (settledTiles[row][col].type < 0) {
                        for (int above = row - 1; above >= 0; above--) {
                            boolean hasBonus = settledTiles[above][col].hasBonus;
                            boolean tagged = settledTiles[above][col].tagged;
                            double tagValue = settledTiles[above][col].tagValue;
                            int type = settledTiles[above][col].type;
                            int bonusValue = settledTiles[above][col].bonusValue;
                            settledTiles[above][col].type = settledTiles[above + 1][col].type;
                            settledTiles[above][col].hasBonus = settledTiles[above + 1][col].hasBonus;
                            settledTiles[above][col].tagged = settledTiles[above + 1][col].tagged;
                            settledTiles[above][col].tagValue = settledTiles[above + 1][col].tagValue;
                            settledTiles[above + 1][col].bonusValue = bonusValue;
                            settledTiles[above + 1][col].type = type;
                            settledTiles[above + 1][col].hasBonus = hasBonus;
                            settledTiles[above + 1][col].tagged = tagged;
                            settledTiles[above + 1][col].tagValue = tagValue;
                        }
                    }
                }
                // One pass from the first fruit down to row 7 settles the whole column, so the
                // outer scan stops.
                break;
            }
        }
        // Fill the empty cells with new fruits that drop in from above the board.
        for (int col = 0; col < 8; col++) {
            // emptyAtTop is set only when row 0 is empty. emptyCount counts the run of empty cells
            // from the top down to the first fruit.
            int emptyAtTop = 0;
            int emptyCount = 0;
            for (int row = 0; row < 8; row++) {
                if (settledTiles[row][col].type < 0 && row == 0) {
                    emptyAtTop = 1;
                }
                if (settledTiles[row][col].type < 0) {
                    emptyCount++;
                }
                if (settledTiles[row][col].type >= 0) {
                    break;
                }
            }
            int previousIndex = -1;
            int row = 0;
            int dropCount = -1;
            while (row < 8) {
                settledTiles[row][col].fromX = col * 40;
                settledTiles[row][col].fromY = row * 40 + 80;
                int fruitIndex;
                if (settledTiles[row][col].type < 0) {
                    if (emptyAtTop != 0) {
                        // Every tile dropping into the same column gets the same dropCount, taken
                        // from the number of empty cells at the moment the first one is filled.
                        if (dropCount == -1) {
                            dropCount = emptyCount;
                        }
                        settledTiles[row][col].dropping = true;
                        settledTiles[row][col].dropCount = dropCount;
                    }
                    settledTiles[row][col].fromX = col * 40;
                    if (emptyCount > 0) {
                        // New fruits start above the board and each falls emptyCount rows. With 3
                        // empty cells, row 0 starts at -40, row 1 at 0 and row 2 at 40, and each
                        // lands 120 pixels lower at row * 40 + 80.
                        settledTiles[row][col].fromY = 80 - emptyCount * 40;
                    }
                    // Pick a weighted fruit that differs from the one placed just before it.
                    fruitIndex = previousIndex;
                    // previousIndex is -1 for the first cell, so the first pick is always
                    // accepted. Later picks are redrawn until they differ from the fruit placed
                    // just above.
                    while (fruitIndex == previousIndex) {
                        int roll = nextRandom() % 100;
                        int sum = 0;
                        // fruitChances are cumulative weights against a roll of 0 to 99. The first
                        // index whose running sum exceeds the roll wins.
                        for (fruitIndex = 0; fruitIndex < 8; fruitIndex++) {
                            sum += difficulties[difficultyIndex].fruitChances[fruitIndex];
                            if (sum > roll) {
                                break;
                            }
                        }
                    }
                    settledTiles[row][col].type = fruitTypes[fruitIndex];
                    refillScore += refillPoints;
                    if (refillMode == 0) {
                        // Three random values are combined into a roll from 0 to 99. A roll of 0
                        // never makes a special tile.
                        int roll = (nextRandom() % 999 + nextRandom() % 456 + nextRandom() % 379) % 100;
                        if (roll <= specialChance && roll != 0) {
                            // specialThresholds form rising bands: up to [0] gives a bonus, then
                            // up to [1] gives type 33, up to [2] gives type 17 and up to [3] gives
                            // type 15. Rolls above specialChance make nothing special.
                            if (roll <= specialThresholds[0]) {
                                spawnedBonus = true;
                                // Types 30 to 33, 16 and 17 never get a bonus, even though
                                // spawnedBonus is still set.
                                if (settledTiles[row][col].type != 30 && settledTiles[row][col].type != 31
                                        && settledTiles[row][col].type != 32 && settledTiles[row][col].type != 33
                                        && settledTiles[row][col].type != 16 && settledTiles[row][col].type != 17) {
                                    settledTiles[row][col].hasBonus = true;
                                    int bonus = nextRandom() % 7;
                                    // bonusValue falls in the range 2 to 8.
                                    settledTiles[row][col].bonusValue = bonus + 2;
                                    settledTiles[row][col].animTime = 0.0F;
                                    settledTiles[row][col].animFrames = 4;
                                    settledTiles[row][col].bonusStart = now;
                                }
                            } else if (roll > specialThresholds[0] && roll <= specialThresholds[1]) {
                                spawnedType33 = true;
                                settledTiles[row][col].type = 33;
                                settledTiles[row][col].strength = 3;
                            } else if (roll > specialThresholds[1] && roll <= specialThresholds[2]) {
                                spawnedType17 = true;
                                settledTiles[row][col].type = 17;
                                settledTiles[row][col].strength = 2;
                            } else if (roll > specialThresholds[2] && roll <= specialThresholds[3]) {
                                spawnedType15 = true;
                                settledTiles[row][col].type = 15;
                            }
                        }
                    }
                    lastProgress = progress;
                    settledTiles[row][col].refilled = true;
                    settledTiles[row][col].isNew = true;
                    settledTiles[row][col].destX = col * 40;
                    settledTiles[row][col].destY = row * 40 + 80;
                    settledTiles[row][col].speed = 1.0F;
                    emptyCount--;
                } else {
                    // A cell that already holds a fruit keeps the last picked index, so the
                    // no-repeat rule compares with the most recently placed new fruit in this
                    // column.
                    fruitIndex = previousIndex;
                }
                row++;
                previousIndex = fruitIndex;
            }
        }
        // Without any possible move, refill again from the previous board until one appears.
        if (!findHint()) {
            // Each attempt starts again from the board saved in activeTiles. The loop gives up
            // after 1001 attempts and keeps the last result even if no move exists.
            int attempts = 0;
            while (attempts <= 1000) {
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 8; col++) {
                        settledTiles[row][col].type = activeTiles[row][col].type;
                        settledTiles[row][col].hasBonus = activeTiles[row][col].hasBonus;
                        settledTiles[row][col].bonusValue = activeTiles[row][col].bonusValue;
                        // An empty cell cannot carry a bonus into the retry.
                        if (settledTiles[row][col].type < 0) {
                            settledTiles[row][col].hasBonus = false;
                        }
                        settledTiles[row][col].tagged = activeTiles[row][col].tagged;
                        settledTiles[row][col].tagValue = activeTiles[row][col].tagValue;
                        settledTiles[row][col].matched = activeTiles[row][col].matched;
                        settledTiles[row][col].swapped = activeTiles[row][col].swapped;
                        settledTiles[row][col].isNew = activeTiles[row][col].isNew;
                        settledTiles[row][col].shiftX = activeTiles[row][col].shiftX;
                        settledTiles[row][col].shiftY = activeTiles[row][col].shiftY;
                        settledTiles[row][col].speed = activeTiles[row][col].speed;
                        settledTiles[row][col].animTime = activeTiles[row][col].animTime;
                        settledTiles[row][col].animFrames = activeTiles[row][col].animFrames;
                    }
                }
                attempts++;
                for (int col = 0; col < 8; col++) {
                    int row = 0;
                    while (row < 8) {
                        int found = 0;
                        if (settledTiles[row][col].type >= 0) {
                            found = 1;
                        }
                        if (found == 0) {
                            row++;
                            continue;
                        }
                        for (; row < 8; row++) {
                            while (settledTiles[row][col].type < 0) {
                                for (int above = row - 1; above >= 0; above--) {
                                    boolean hasBonus = settledTiles[above][col].hasBonus;
                                    int type = settledTiles[above][col].type;
                                    int bonusValue = settledTiles[above][col].bonusValue;
                                    settledTiles[above][col].type = settledTiles[above + 1][col].type;
                                    settledTiles[above][col].hasBonus = settledTiles[above + 1][col].hasBonus;
                                    settledTiles[above + 1][col].bonusValue = bonusValue;
                                    settledTiles[above + 1][col].type = type;
                                    settledTiles[above + 1][col].hasBonus = hasBonus;
                                }
                            }
                        }
                        break;
                    }
                }
                // filled counts new cells across the whole board, not per column. So only the
                // second new cell on the board becomes a special 31 or 17.
                int filled = 0;
                for (int col = 0; col < 8; col++) {
                    int previousIndex = -1;
                    int row = 0;
                    while (row < 8) {
                        int fruitIndex;
                        if (settledTiles[row][col].type < 0) {
                            filled++;
                            // A retry fill picks uniformly from the first fruitTypeCount types
                            // instead of using the difficulty weights. It still avoids repeating
                            // the previous pick.
                            for (fruitIndex = previousIndex; fruitIndex == previousIndex; fruitIndex = nextRandom() % fruitTypeCount) {}
                            if (filled == 2 && refillMode == 0) {
                                if (nextRandom() % 100 < 50) {
                                    settledTiles[row][col].type = 31;
                                    settledTiles[row][col].strength = 3;
                                } else {
                                    settledTiles[row][col].type = 17;
                                    settledTiles[row][col].strength = 2;
                                }
                            } else {
                                settledTiles[row][col].type = fruitTypes[fruitIndex];
                            }
                        } else {
                            fruitIndex = previousIndex;
                        }
                        row++;
                        previousIndex = fruitIndex;
                    }
                }
                if (findHint()) {
                    break;
                }
            }
        }
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                // Cleared cells on the old board that are not sliding show an explosion (type 28,
                // 8 frames) while the new fruits drop in.
                if (activeTiles[row][col].type < 0) {
                    if (!activeTiles[row][col].sliding) {
                        activeTiles[row][col].type = 28;
                        activeTiles[row][col].exploding = true;
                        activeTiles[row][col].animTime = 0.0F;
                        activeTiles[row][col].animFrames = 8;
                    }
                    if (activeTiles[row][col].hasBonus) {
                        activeTiles[row][col].hasBonus = false;
                    }
                }
            }
        }
        updateProgressBar();
        lastRefillTime = now;
        needsRedraw = true;
        refillDone = true;
        if (soundEnabled) {
            GameSounds.play(1);
        }
    }

    /**
     * Sets the bar width from 0 to 138 pixels. In mode 12 it shows the time left, and otherwise it
     * shows progress towards levelTarget. For example, progress 50 of target 100 gives 69.
     */
    private static void updateProgressBar() {
        if (gameMode == 12) {
            progressBarWidth = (timeLimit - elapsedTime) * 138 / timeLimit;
        } else {
            progressBarWidth = progress * 138 / levelTarget;
        }
        // Only the upper bound is clamped.
        if (progressBarWidth >= 138) {
            progressBarWidth = 138;
        }
    }

    /**
     * Moves every sliding tile towards its destination, draws all tiles and, once nothing is
     * moving, carries out a pending restart.
     */
    private static void animateTiles() {
        // The step is 3.5 pixels per 20 ms since the drop started, capped at 10. For example, 40
        // ms gives 7 pixels.
        float step = (now - dropStartTime) / 20.0F * 3.5F;
        if (step > 10.0) {
            step = 10.0F;
        }
        // All 300 particles are switched off on every frame.
        for (int index = 0; index < 300; index++) {
            if (particles[index].active) {
                particles[index].active = false;
            }
        }
        int allSettled = 1;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (activeTiles[row][col].sliding) {
                    float destX = activeTiles[row][col].destX;
                    float destY = activeTiles[row][col].destY;
                    float fromX = activeTiles[row][col].fromX;
                    float fromY = activeTiles[row][col].fromY;
                    float distance = FloatMath.sqrt((fromX - destX) * (fromX - destX) + (fromY - destY) * (fromY - destY));
                    float deltaX = activeTiles[row][col].destX - activeTiles[row][col].fromX;
                    float deltaY = activeTiles[row][col].destY - activeTiles[row][col].fromY;
                    // The tile moves along the unit vector from its start to its destination,
                    // scaled by step.
                    activeTiles[row][col].posX = deltaX / distance * step + activeTiles[row][col].posX;
                    activeTiles[row][col].posY = deltaY / distance * step + activeTiles[row][col].posY;
                    float destXNow = activeTiles[row][col].destX;
                    float destYNow = activeTiles[row][col].destY;
                    float posX = activeTiles[row][col].posX;
                    float posY = activeTiles[row][col].posY;
                    float remaining = FloatMath.sqrt((posX - destXNow) * (posX - destXNow) + (posY - destYNow) * (posY - destYNow));
                    float travelled = activeTiles[row][col].travelDistance - remaining;
                    // This is cos(remaining / distance * 90 degrees) * 40. A tile is near size 0
                    // at its start and grows to 40 as remaining reaches 0.
                    float size = FloatMath.cos(remaining * 90.0F / distance * 3.14F / 180.0F) * 40.0F;
                    if (size > 40.0F) {
                        size = 40.0F;
                    }
                    activeTiles[row][col].drawSize = (int) size;
                    // The slide ends within 5 pixels of travelDistance, or once travelled becomes
                    // negative, and the tile snaps to full size.
                    if (travelled >= activeTiles[row][col].travelDistance - 5.0F && travelled <= activeTiles[row][col].travelDistance + 5.0F || travelled < 0.0F) {
                        activeTiles[row][col].drawSize = 40.0F;
                        activeTiles[row][col].sliding = false;
                    }
                    // Any tile still sliding this frame blocks the restart below.
                    allSettled = 0;
                }
                drawSpriteWithFlag(activeTiles[row][col].type, activeTiles[row][col].posX - 20.0F, activeTiles[row][col].posY - 20.0F, activeTiles[row][col].drawSize, activeTiles[row][col].drawSize, false);
            }
        }
        if (now - lastFrameTime > 0.001) {
            lastFrameTime = System.currentTimeMillis();
        }
        // Once every tile has stopped moving, a requested restart resets the whole board.
        if (restartRequested && allSettled != 0) {
            restartRequested = false;
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    activeTiles[row][col].hasBonus = false;
                    int bonus = nextRandom() % 7;
                    activeTiles[row][col].bonusValue = bonus + 2;
                    activeTiles[row][col].swapped = false;
                    activeTiles[row][col].destX = 0.0F;
                    activeTiles[row][col].destY = 0.0F;
                    activeTiles[row][col].fromX = row * 40;
                    activeTiles[row][col].fromY = col * 40 + 80;
                    activeTiles[row][col].shiftX = 0;
                    activeTiles[row][col].shiftY = 0;
                    activeTiles[row][col].refilled = false;
                    activeTiles[row][col].dropping = false;
                    activeTiles[row][col].dropCount = 0;
                    activeTiles[row][col].animTime = -1.0F;
                    activeTiles[row][col].exploding = false;
                    activeTiles[row][col].animFrames = 8;
                    activeTiles[row][col].bonusStart = 0.0;
                    activeTiles[row][col].strength = 0;
                    activeTiles[row][col].highlighted = false;
                    activeTiles[row][col].hinted = false;
                    activeTiles[row][col].sliding = false;
                    activeTiles[row][col].cleared = false;
                }
            }
            // Modes 10, 11 and 12 save on restart. Mode 13 also saves and resets elapsedTime.
            // Other modes do not save.
            if (gameMode != 10 && gameMode != 12 && gameMode != 11) {
                if (gameMode == 13) {
                    saveGame();
                    elapsedTime = 0;
                }
            } else {
                saveGame();
            }
        }
        lastMoveTime = now;
        lastUpdateTime = now;
    }

    /**
     * Draws the end-of-level or game-over panel. On screens 3 and 4 it also releases the cached
     * background bitmaps so they are reloaded later.
     */
    private static void drawScoreScreen() {
        int labelColor = Color.argb(255, 254, 179, 95);
        int scoreColor = Color.argb(255, 192, 102, 1);
        int shadowColor = Color.argb(180, 0, 0, 0);
        if (!GameActivity.altBackground) {
            renderer.drawImage(com.tszmso.eatfruit.R.drawable.fr2_optionbg, 0.0F, 0.0F, 320.0F, 480.0F);
        } else {
            renderer.drawImage(com.tszmso.eatfruit.R.drawable.aboutbgf_256x256, 0.0F, 0.0F, 320.0F, 480.0F);
        }
        if (screenState == 3 || screenState == 4) {
            backgroundCached = false;
            if (background2 != null) {
                background2.recycle();
                background2 = null;
            }
            if (backgroundAlt != null) {
                backgroundAlt.recycle();
                backgroundAlt = null;
            }
            backgroundReady = false;
            if (livesLeft > 0) {
                renderer.drawImage(com.tszmso.eatfruit.R.drawable.score_head, 40.0F, 86.0F, 256.0F, 128.0F);
                renderer.drawImage(spriteIds[25], 75.0F, 25.0F, 256.0F, 64.0F);
                int length = String.valueOf(score).length();
                // The score is roughly centred on x = 155, using about 10 pixels per digit. Each
                // text is drawn first in shadowColor, offset 1 pixel, and then in its colour on
                // top.
                renderer.drawText("" + score, 155 - length * 10 / 2 + 1, 159, 24, shadowColor);
                renderer.drawText("" + score, 155 - length * 10 / 2, 157, 24, scoreColor);
                renderer.drawText("Longest Rally        " + longestRally, 90 - length / 2 + 1, 217, 16, shadowColor);
                renderer.drawText("Longest Rally        " + longestRally, 90 - length / 2, 215, 16, labelColor);
                renderer.drawText("Monkey                 " + monkeyCount, 90 - length / 2 + 1, 242, 16, shadowColor);
                renderer.drawText("Monkey                 " + monkeyCount, 90 - length / 2, 240, 16, labelColor);
                renderer.drawText("Squirrel                  " + squirrelCount, 90 - length / 2 + 1, 267, 16, shadowColor);
                renderer.drawText("Squirrel                  " + squirrelCount, 90 - length / 2, 265, 16, labelColor);
                renderer.drawText("Stone                     " + stoneCount, 90 - length / 2 + 1, 292, 16, shadowColor);
                renderer.drawText("Stone                     " + stoneCount, 90 - length / 2, 290, 16, labelColor);
                renderer.drawText("Worm                    " + wormCount, 90 - length / 2 + 1, 317, 16, shadowColor);
                renderer.drawText("Worm                    " + wormCount, 90 - length / 2, 315, 16, labelColor);
            }
            // With no lives left, the share text is posted to the activity handler on every call
            // of this method, reusing the same messageData bundle.
            if (livesLeft <= 0) {
                if (gameMode == 11) {
                    shareText = "I just scored " + panicScore + " in Scorepanic mode of Fruited Android game . Its pretty cool !!!";
                } else if (gameMode == 10) {
                    shareText = "I just scored " + score + " in Classic mode of Fruited Android game . Its pretty cool !!!";
                } else if (gameMode == 12) {
                    shareText = "I just scored " + score + " in Time Attack mode of Fruited Android game . Its pretty cool !!!";
                }
                Message message = ((GameActivity) context).getHandler().obtainMessage();
                messageData.putString("decide", "game");
                messageData.putString("hzText", shareText);
                message.setData(messageData);
                ((GameActivity) context).getHandler().sendMessage(message);
                // Mode 11 shows panicScore, while the other modes show score.
                if (gameMode != 11) {
                    int length = String.valueOf(score).length();
                    renderer.drawImage(com.tszmso.eatfruit.R.drawable.score_head, 40.0F, 86.0F, 256.0F, 128.0F);
                    renderer.drawImage(spriteIds[26], 75.0F, 25.0F, 256.0F, 64.0F);
                    renderer.drawText("" + score, 155 - length * 10 / 2 + 1, 159, 24, shadowColor);
                    renderer.drawText("" + score, 155 - length * 10 / 2, 157, 24, scoreColor);
                } else {
                    int length = String.valueOf(panicScore).length();
                    renderer.drawImage(com.tszmso.eatfruit.R.drawable.score_head, 40.0F, 86.0F, 256.0F, 128.0F);
                    renderer.drawImage(spriteIds[26], 75.0F, 25.0F, 256.0F, 64.0F);
                    renderer.drawText("" + panicScore, 155 - length * 10 / 2 + 1, 159, 24, shadowColor);
                    renderer.drawText("" + panicScore, 155 - length * 10 / 2, 157, 24, scoreColor);
                }
                if (!GameActivity.scoreSubmitted) {
                    renderer.drawImage(com.tszmso.eatfruit.R.drawable.playername_frame, 80.0F, 219.0F, 160.0F, 40.0F);
                }
                // submitStatus 0 while scoreSubmitted is set means the submission is still
                // pending. Any other status hides the entry and shows the submitted statistics.
                if (GameActivity.submitStatus == 0 && GameActivity.scoreSubmitted) {
                    int length = "Submitting ,Please wait...".length();
                    renderer.drawText("Submitting ,Please wait...", 174 - length * 8 / 2 + 1, 277, 16, shadowColor);
                    renderer.drawText("Submitting ,Please wait...", 174 - length * 8 / 2, 275, 16, labelColor);
                } else if (GameActivity.submitStatus != 0) {
                    scoreEntryActive = false;
                    if (GameActivity.scoreSubmitted) {
                        renderer.drawText("Longest Rally        " + submittedRally, 91, 217, 16, shadowColor);
                        renderer.drawText("Longest Rally        " + submittedRally, 90, 215, 16, labelColor);
                        renderer.drawText("Monkey                 " + submittedMonkey, 91, 242, 16, shadowColor);
                        renderer.drawText("Monkey                 " + submittedMonkey, 90, 240, 16, labelColor);
                        renderer.drawText("Squirrel                  " + submittedSquirrel, 91, 267, 16, shadowColor);
                        renderer.drawText("Squirrel                  " + submittedSquirrel, 90, 265, 16, labelColor);
                        renderer.drawText("Stone                     " + submittedStone, 91, 292, 16, shadowColor);
                        renderer.drawText("Stone                     " + submittedStone, 90, 290, 16, labelColor);
                        renderer.drawText("Worm                    " + submittedWorm, 91, 317, 16, shadowColor);
                        renderer.drawText("Worm                    " + submittedWorm, 90, 315, 16, labelColor);
                    }
                }
            }
        }
    }

    // Checks the board for a run of three or more equal fruits in a row or a column.
    // Types 30 to 33, 16 and 17 match any fruit.
    private static boolean hasMatches() {
        // found is never changed, so each early return yields true.
        boolean found = true;
        for (int row = 0; row < 8; row++) {
            // A run of three needs at least three cells, so starts stop at index 5.
            for (int start = 0; start < 6; start++) {
                int first = activeTiles[row][start].type;
                if (first >= 0) {
                    for (int next = start + 1; next < 8; next++) {
                        int other = activeTiles[row][next].type;
                        // A wildcard takes on the type of the other tile. Once first has taken on
                        // a type, it keeps that type for the rest of the scan from this start.
                        if (other == 30 || other == 31 || other == 32 || other == 33 || other == 16 || other == 17) {
                            other = first;
                        }
                        if (first == 30 || first == 31 || first == 32 || first == 33 || first == 16 || first == 17) {
                            first = other;
                        }
                        // A run is confirmed when a differing tile appears beyond start + 2, or
                        // when equal tiles reach the last cell with at least three in the run.
                        if (first != other && next > start + 2 || first == other && next == 7 && next >= start + 2) {
                            return found;
                        }
                        // Two tiles of type 15 never continue a run, even though they are equal.
                        if (first != other || first == 15 && other == 15) {
                            break;
                        }
                    }
                }
            }
        }
        for (int col = 0; col < 8; col++) {
            for (int start = 0; start < 6; start++) {
                int first = activeTiles[start][col].type;
                if (first >= 0) {
                    for (int next = start + 1; next < 8; next++) {
                        int other = activeTiles[next][col].type;
                        if (other == 30 || other == 31 || other == 32 || other == 33 || other == 16 || other == 17) {
                            other = first;
                        }
                        if (first == 30 || first == 31 || first == 32 || first == 33 || first == 16 || first == 17) {
                            first = other;
                        }
                        if (first != other && next > start + 2 || first == other && next == 7 && next >= start + 2) {
                            return found;
                        }
                        if (first != other || first == 15 && other == 15) {
                            break;
                        }
                    }
                }
            }
        }
        return false;
    }
}
