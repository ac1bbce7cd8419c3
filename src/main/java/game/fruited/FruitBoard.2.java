package game.fruited;
import android.content.SharedPreferences;
import android.util.FloatMath;
import java.util.Random;

public final class FruitBoard {
    private static final int CELL_EMPTY = -1;
    private static final int CELL_SPECIAL_LOCKED = 30;
    private static final int CELL_SPECIAL_ACTIVE = 31;
    private static final int CELL_RESERVED_32 = 32;
    private static final int CELL_SPECIAL_LOCKED_2 = 33;
    private static final int CELL_SPLASH_LOCKED = 16;
    private static final int CELL_SPLASH_ACTIVE = 17;
    private static final int GRID_SIZE = 8;

    private static int state;
    private static int gameMode;
    private static Random random;
    private static int roundCount;
    private static SpriteDrawer renderer;
    public static boolean started;
    private static int altScore;
    private static int score;
    private static int lifeCount;
    private static long gameStart;
    public static boolean paused;
    private static float fireworkY;
    private static float beamX;
    private static float beamY;
    private static int beamLine;
    private static Particle[] particles;
    private static float[][] directions;
    private static SharedPreferences prefs;
    private static long fireworkTime;
    private static int timeLimit;
    private static float fireworkFrame;
    private static float beamFrame;
    private static float fireworkX;
    public static boolean hintShown;
    private static int direction;
    private static long animStartTime;
    private static long animEndTime;
    private static long beamMoveTime;
    private static boolean beamSoundPending;
    private static boolean fireworkSoundPending;
    private static boolean recordChecked;
    private static int rank;
    private static SharedPreferences.Editor editor;
    public static boolean gameOver;
    public static boolean effectActive;
    public static boolean newRecord;
    public static long pauseTime;
    public static long currentTime;
    public static boolean beamActive;
    public static boolean fireworkActive;
    public static int comboLevel;
    public static boolean soundOn;
    public static boolean effectsOn;
    static boolean rankReady;
    private static int[] fruitTally = new int[9];
    private static Cell[][] cells;
    private static int hintRow;
    private static int hintColumn;
    private static int[] spriteIds;
    private static int moveCount;
    private static int comboCount;
    private static int bonusCount;
    private static int[][] fruitGrid;
    private static int[] levelGoals;
    private static int lastHitType;

    // Draws the sweeping beam, marks the cells it crosses and ends the effect once it reaches its line.
    private static void updateBoard() {
        float time = currentTime - gameStart;
        float frame = time / 800.0f * 16.0f;
        boolean lineDone = false;
        for (int i = 0; i < GRID_SIZE; i++) {
            for (int j = 0; j < GRID_SIZE; j++) {
                if (cells[i][j].flying && cells[i][j].type >= 0 && cells[i][j].glowFrame >= 0.0f && cells[i][j].glowFrame < 1.0f && cells[i][j].type < 16) {
                    drawSpriteWithFlag(cells[i][j].type, cells[i][j].drawX + -1.0f, cells[i][j].drawY + 1.0f, 38.0f, 38.0f, false);
                }
                if (cells[i][j].beamHit && cells[i][j].glowFrame >= 0.0f && cells[i][j].glowFrame < 16.0f) {
                    // Rounding to the nearest whole frame picks one of 16 cells of a 4x4 sheet;
                    // frames 0-3 use the first row, 4-7 the second and so on, each cell 0.25 wide
                    // and tall. Frame 5 maps to s 0.25-0.5, t 0.25-0.5.
                    float fruitFrame = (int) (0.5 + cells[i][j].glowFrame);
                    float offset = 0.0f;
                    float di = 0.25f;
                    float dj = fruitFrame / 4.0f;
                    float dk = dj + 0.25f;
                    if (fruitFrame >= 4.0f) {
                        offset = 0.25f;
                        di = 0.5f;
                        dj = (fruitFrame - 4.0f) / 4.0f;
                        dk = dj + 0.25f;
                    }
                    if (fruitFrame >= 8.0f) {
                        offset = 0.5f;
                        di = 0.75f;
                        dj = (fruitFrame - 8.0f) / 4.0f;
                        dk = dj + 0.25f;
                    }
                    if (fruitFrame >= 12.0f) {
                        offset = 0.75f;
                        di = 1.0f;
                        dj = (fruitFrame - 12.0f) / 4.0f;
                        dk = dj + 0.25f;
                    }
                    // The glow is drawn 180 px wide, centred on the 40 px cell by shifting 70 px
                    // up and left.
                    renderer.drawBitmapRegion(spriteIds[23], cells[i][j].drawX - 70.0f, cells[i][j].drawY - 70.0f, 180.0f, 180.0f, dj, offset, dk, di);
                    cells[i][j].glowFrame = cells[i][j].glowFrame + frame;
                }
            }
        }
        if (currentTime - animStartTime > 60L) {
            animStartTime = currentTime;
        }
        float frame2 = time / 800.0f * 8.0f;
        if (beamFrame <= 7.0f) {
            // The beam sheet has 8 frames of width 0.125; frame 3 maps to s 0.375-0.5.
            float fi = (int) beamFrame / 8.0f;
            float fj = fi + 0.125f;
            if (direction == 0) {
                drawSpriteRegion(21, beamX - 5.0f, beamY - 10.0f, 50.0f, 50.0f, fi, 0.0f, fj, 1.0f);
            }
            if (direction == 1) {
                drawSpriteRegion(22, beamX - 8.0f, beamY - 24.0f, 64.0f, 64.0f, fi, 0.0f, fj, 1.0f);
            }
            beamFrame += frame2;
            animEndTime = currentTime;
        }
        // Resetting after frame 7 loops the beam animation so it plays for as long as the sweep
        // lasts.
        if (beamFrame > 7.0f) {
            beamFrame = 0.0f;
        }
        float frame3 = time / 20.0f * 3.0f;
        if (direction == 0) {
            // Each column is 40 px wide, so dividing the moved x by 40 gives the grid column the
            // beam is over; the x position decreases every frame, so a horizontal beam always
            // travels right to left.
            int column = (int) ((beamX -= frame3) / 40.0f);
            int endColumn = beamLine + 2;
            if (endColumn == 8) {
                endColumn = 0;
            }
            // The beam stops at beamLine + 2, wrapping 8 to column 0; since endColumn can never be
            // 9 here, the ternary always yields endColumn itself. Example: beamLine 6 gives end
            // column 0, beamLine 3 gives column 5.
            lineDone = column == (endColumn == 9 ? 2 : endColumn);
            // Wrapping to 320 (eight 40 px columns) restarts the sweep from the right edge, so a
            // beam that misses its end column keeps cycling.
            if (beamX <= 0.0f) {
                beamX = 320.0f;
            }
        } else {
            // The board starts 80 px from the top, so subtracting 80 before dividing by 40 maps y
            // to a row; y 200 gives row 3.
            if ((int) (((beamY = frame3 + beamY) - 80.0f) / 40.0f) == beamLine) {
                lineDone = true;
            }
            // Vertical sweeps wrap at 400 (80 + 8 rows of 40) back to the board top at 80.
            if (beamY >= 400.0f) {
                beamY = 80.0f;
            }
        }
        beamMoveTime = currentTime;
        int targetX = (int) (beamX / 40.0f);
        int targetY = (int) ((beamY - 80.0f) / 40.0f);
        // Only the first pass over a cell records it, so lastHitType keeps the type of the most
        // recently newly hit cell and revisits during a wrap do not overwrite it.
        if (targetY >= 0 && targetY < 8 && targetX >= 0 && targetX < 8 && !cells[targetY][targetX].beamHit) {
            cells[targetY][targetX].beamHit = true;
            lastHitType = cells[targetY][targetX].type;
        }
        if (soundOn && effectsOn && beamSoundPending) {
            GameView.playSound(4);
            beamSoundPending = false;
        }
        // Ending clears only the flying cells, empties them while keeping their old type in
        // lastType, and then refills; fillGrid has to run before placeFruits.
        if (lineDone) {
            effectActive = false;
            beamActive = false;
            for (int i2 = 0; i2 < 8; i2++) {
                for (int j = 0; j < 8; j++) {
                    if (cells[i2][j].flying) {
                        cells[i2][j].beamHit = false;
                        cells[i2][j].flying = false;
                        cells[i2][j].lastType = cells[i2][j].type;
                        cells[i2][j].type = CELL_EMPTY;
                        cells[i2][j].selected = false;
                    }
                }
            }
            fillGrid();
            placeFruits();
            return;
        }
    }

    // Draws the firework and moves the flying fruits towards their targets, shrinking them on the way.
    private static void moveTiles() {
        if (fireworkFrame <= 47.0f) {
            float y2 = 0.5f;
            float x1 = fireworkFrame / 16.0f;
            float x2 = x1 + 0.0625f;
            float y1;
            // The firework sheet has two rows of 16 frames; frames 16 and above read the lower
            // half. Frames 32-47 pass the row test but compute x beyond 1.0.
            if (fireworkFrame >= 16.0f) {
                y1 = 0.5f;
                y2 = 1.0f;
                x1 = (fireworkFrame - 16.0f) / 16.0f;
                x2 = x1 + 0.0625f;
            } else {
                y1 = 0.0f;
            }
            drawSpriteRegion(20, fireworkX - 12.0f, fireworkY - 24.0f, 64.0f, 64.0f, x1, y1, x2, y2);
            if (currentTime - fireworkTime >= 2L) {
                // The frame advances by whole 30 ms steps of elapsed time, so gaps under 30 ms add
                // nothing until fireworkTime is reset.
                fireworkFrame += (float) ((currentTime - fireworkTime) / 30L);
            }
        }
        if (soundOn && effectsOn && fireworkSoundPending) {
            GameView.playSound(2);
            fireworkSoundPending = false;
        }
        // The per-frame travel step is capped at 4 so a long frame gap cannot overshoot the
        // target.
        float time = (currentTime - gameStart) / 300.0f * 16.0f;
        if (time > 4.0f) {
            time = 4.0f;
        }
        boolean allDone = true;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (cells[i][j].flying && cells[i][j].type >= 0) {
                    float destX = cells[i][j].targetX;
                    float destY = cells[i][j].targetY + 40.0f;
                    float x0 = cells[i][j].targetX;
                    float y0 = cells[i][j].targetY + 40.0f;
                    float flyX = cells[i][j].flyX;
                    float flyY = cells[i][j].flyY;
                    float dist = FloatMath.sqrt((flyX - destX) * (flyX - destX) + (flyY - destY) * (flyY - destY));
                    float startX = cells[i][j].targetX;
                    float startY = cells[i][j].targetY + 40.0f;
                    float drawX = cells[i][j].drawX;
                    float drawY = cells[i][j].drawY;
                    float distToDest = FloatMath.sqrt((drawX - startX) * (drawX - startX) + (drawY - startY) * (drawY - startY));
                    float dx = cells[i][j].targetX - cells[i][j].drawX;
                    float dy = cells[i][j].targetY + 40.0f - cells[i][j].drawY;
                    cells[i][j].flyX = dx / distToDest * time + cells[i][j].flyX;
                    cells[i][j].flyY = dy / distToDest * time + cells[i][j].flyY;
                    if (cells[i][j].lastDistance == 0.0f) {
                        cells[i][j].lastDistance = distToDest;
                    }
                    float size;
                    // A distance that grows compared with the last frame means the fruit passed
                    // its target, so it is drawn tiny and ends on the next check.
                    if (dist <= cells[i][j].lastDistance) {
                        // The size follows a sine of the remaining fraction of the path, scaled to
                        // 40 px: full size at the start, shrinking toward zero near the target.
                        // The sin argument converts degrees using 3.14 rather than an exact pi.
                        size = (float) (Math.sin(dist * 90.0 / distToDest * 3.14 / 180.0) * 40.0);
                    } else {
                        size = 1.0f;
                    }
                    cells[i][j].flySize = size;
                    // Under 2 px the fruit counts as arrived: its size is reset for reuse and the
                    // cell emptied, keeping the old type in lastType.
                    if (size < 2.0f) {
                        cells[i][j].flySize = 40.0f;
                        cells[i][j].lastType = cells[i][j].type;
                        cells[i][j].type = CELL_EMPTY;
                        allDone = false;
                    } else {
                        cells[i][j].lastDistance = dist;
                        int type = cells[i][j].type;
                        // Special and splash types are skipped here because animateSpecial and
                        // animateSplash draw them.
                        if (type != 15 && type != CELL_SPECIAL_LOCKED && type != CELL_SPECIAL_ACTIVE && type != CELL_RESERVED_32 && type != CELL_SPECIAL_LOCKED_2 && type != CELL_SPLASH_LOCKED && type != CELL_SPLASH_ACTIVE) {
                            if (cells[i][j].flyX == x0 && cells[i][j].flyY == y0) {
                                cells[i][j].flying = false;
                            }
                            drawSpriteWithFlag(cells[i][j].type, cells[i][j].flyX, cells[i][j].flyY, cells[i][j].flySize, cells[i][j].flySize, false);
                        }
                        allDone = false;
                    }
                }
            }
        }
        if (currentTime - fireworkTime > 40L) {
            fireworkTime = System.currentTimeMillis();
        }
        // The effect ends only after at least 32 firework frames and once no flying fruit is still
        // moving.
        if (fireworkFrame >= 32.0f && allDone) {
            effectActive = false;
            fireworkActive = false;
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    if (cells[i][j].flying) {
                        cells[i][j].lastDistance = 0.0f;
                        cells[i][j].flying = false;
                        cells[i][j].lastType = cells[i][j].type;
                        cells[i][j].type = CELL_EMPTY;
                    }
                }
            }
            fillGrid();
            placeFruits();
            return;
        }
    }

    /**
     * Cycles special cells through types 31-33: a locked cell (30) becomes active and plays an
     * 8-frame sheet.
     */
    private static void animateSpecial() {
        float frame = (currentTime - gameStart) / 800.0f * 8.0f;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (cells[i][j].type == CELL_SPECIAL_LOCKED || cells[i][j].type == CELL_SPECIAL_ACTIVE || cells[i][j].type == CELL_RESERVED_32 || cells[i][j].type == CELL_SPECIAL_LOCKED_2) {
                    cells[i][j].frameCount = 8;
                    if (cells[i][j].type == CELL_SPECIAL_LOCKED) {
                        cells[i][j].type = CELL_SPECIAL_ACTIVE;
                        cells[i][j].frame = 0.0f;
                        cells[i][j].frameTime = currentTime;
                    }
                    if (cells[i][j].frame >= 0.0f && cells[i][j].frame < cells[i][j].frameCount) {
                        float fi = (float) (int) cells[i][j].frame / cells[i][j].frameCount;
                        float fj = fi + 1.0f / cells[i][j].frameCount;
                        float tempSize = 40.0f;
                        int y;
                        if (cells[i][j].type == CELL_SPECIAL_ACTIVE) {
                            tempSize = 40.0f;
                            y = 0;
                        } else if (cells[i][j].type == CELL_SPECIAL_LOCKED_2) {
                            // Type 33 uses a larger 49 px sprite lifted 5 px so it stays centred
                            // over the 40 px cell.
                            tempSize = 49.0f;
                            y = -5;
                        } else {
                            y = 0;
                        }
                        drawSpriteRegion(cells[i][j].type, cells[i][j].drawX, y + cells[i][j].drawY, tempSize, tempSize, fi, 0.0f, fj, 1.0f);
                    }
                    cells[i][j].frame = cells[i][j].frame + frame;
                    cells[i][j].frameTime = currentTime;
                    if (cells[i][j].frame < 0.0f) {
                        cells[i][j].frame = 0.0f;
                    }
                    if (cells[i][j].frame >= cells[i][j].frameCount) {
                        // The first cycle repeats once before the sprite moves on to a random next one.
                        if (cells[i][j].type == CELL_SPECIAL_ACTIVE && cells[i][j].loopCount == 0) {
                            cells[i][j].type = CELL_SPECIAL_ACTIVE;
                            cells[i][j].loopCount = 1;
                        } else {
                            // Adds 1 or 2 to the type; anything past 33 falls back to active with
                            // the loop counter cleared, so types stay within 31-33.
                            int step = nextRandom() % 2 + 1;
                            cells[i][j].type = step + cells[i][j].type;
                        }
                        cells[i][j].frame = 0.0f;
                        cells[i][j].frameTime = currentTime;
                        if (cells[i][j].type < CELL_SPECIAL_ACTIVE || cells[i][j].type > CELL_SPECIAL_LOCKED_2) {
                            cells[i][j].type = CELL_SPECIAL_ACTIVE;
                            cells[i][j].loopCount = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Splash cells turn active on first sight and loop their 8-frame sheet without changing type.
     */
    private static void animateSplash() {
        float frame = (currentTime - gameStart) / 800.0f * 8.0f;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (cells[i][j].type == CELL_SPLASH_LOCKED || cells[i][j].type == CELL_SPLASH_ACTIVE) {
                    cells[i][j].frameCount = 8;
                    if (cells[i][j].type == CELL_SPLASH_LOCKED) {
                        cells[i][j].type = CELL_SPLASH_ACTIVE;
                        cells[i][j].frame = 0.0f;
                        cells[i][j].frameTime = currentTime;
                    }
                    if (cells[i][j].frame >= 0.0f && cells[i][j].frame < cells[i][j].frameCount) {
                        float fi = (float) (int) cells[i][j].frame / cells[i][j].frameCount;
                        float fj = fi + 1.0f / cells[i][j].frameCount;
                        drawSpriteRegion(cells[i][j].type, cells[i][j].drawX - 5.0f, cells[i][j].drawY, 42.0f, 42.0f, fi, 0.0f, fj, 1.0f);
                    }
                    cells[i][j].frame = cells[i][j].frame + frame;
                    cells[i][j].frameTime = currentTime;
                    if (cells[i][j].frame < 0.0f) {
                        cells[i][j].frame = 0.0f;
                    }
                    if (cells[i][j].frame >= cells[i][j].frameCount) {
                        cells[i][j].frame = 0.0f;
                        cells[i][j].frameTime = currentTime;
                    }
                }
            }
        }
    }

    private static void drawLives() {
        int i = 0;
        int posX = 10;
        while (i < lifeCount) {
            renderer.drawBitmap(spriteIds[27], posX, 50.0f, 20.0f, 20.0f);
            i++;
            posX += 25;
        }
    }

    private static void updateParticles() {
        if (!paused) {
            float time = currentTime - gameStart;
            float frame = time / 600.0f * 8.0f;
            // Scans the fixed pool of 300 particles; inactive slots are skipped and reused by
            // spawnParticles.
            for (int i = 0; i < 300; i++) {
                if (particles[i].active) {
                    float fi = particles[i].frameIndex / 8.0f;
                    float fj = fi + 0.125f;
                    float tempSize = particles[i].scale * 24.0f;
                    if (fi > 7.0f) {
                        fi = 0.0f;
                    }
                    renderer.drawBitmapRegion(com.tszmso.eatfruit.R.drawable.brokenworms_256x32, particles[i].position[0], particles[i].position[1], tempSize, tempSize, fi, 0.0f,
                            fj, 1.0f);
                    particles[i].position[0] += particles[i].velocity[0] * (time / 1000.0f) * particles[i].speed;
                    particles[i].position[1] += particles[i].velocity[1] * (time / 1000.0f) * particles[i].speed;
                    particles[i].velocity[0] = particles[i].velocity[0] * particles[i].speed;
                    // Adds a downward pull proportional to elapsed time before the direction is
                    // normalised back into a unit vector and a speed.
                    particles[i].velocity[1] = particles[i].velocity[1] * particles[i].speed + particles[i].speed * (time / 1000.0f) * 3.0f;
                    float speed = FloatMath.sqrt(particles[i].velocity[0] * particles[i].velocity[0] + particles[i].velocity[1] * particles[i].velocity[1]);
                    if (speed > 0.0f) {
                        particles[i].speed = speed;
                        particles[i].velocity[0] = particles[i].velocity[0] / speed;
                        particles[i].velocity[1] = particles[i].velocity[1] / speed;
                    }
                    // The scale grows each frame but is clamped to maxScale.
                    particles[i].scale = particles[i].scale * (1.6f + time / 1000.0f / 4.0f);
                    if (particles[i].scale > particles[i].maxScale) {
                        particles[i].scale = particles[i].maxScale;
                    }
                    // Particles leave the pool once outside the 320 x 480 play area.
                    if (particles[i].position[0] < 0.0f || particles[i].position[0] > 320.0f || particles[i].position[1] < 0.0f || particles[i].position[1] > 480.0f) {
                        particles[i].active = false;
                    }
                }
            }
            for (int i2 = 0; i2 < 8; i2++) {
                for (int j = 0; j < 8; j++) {
                    if (cells[i2][j].popping) {
                        cells[i2][j].popFrame = cells[i2][j].popFrame + frame;
                        cells[i2][j].selected = false;
                        if (cells[i2][j].popFrame >= 8.0f) {
                            cells[i2][j].popping = false;
                        }
                        // Neighbours are revealed once a pop has lasted over 300 ms, on every
                        // later update while popping is still set.
                        if (currentTime - cells[i2][j].popStartTime > 300.0) {
                            revealNeighbors(i2, j);
                        }
                    }
                }
            }
            return;
        }
    }

    private static void finishGame() {
        comboLevel = 2;
        if (lifeCount > 0) {
            state = 3;
        } else if (lifeCount <= 0) {
            state = 4;
            if (!recordChecked) {
                long[] trend = new long[10];
                int currentScore = score;
                String base = null;
                if (gameMode == 10) {
                    base = "fruited2v1.0.0_cl";
                } else if (gameMode == 12) {
                    if (timeLimit == 5) {
                        base = "fruited2v1.0.0_ta5";
                    } else if (timeLimit == 10) {
                        base = "fruited2v1.0.0_ta10";
                    } else if (timeLimit == 30) {
                        base = "fruited2v1.0.0_ta30";
                    }
                } else if (gameMode == 11) {
                    // Mode 11 ranks by altScore rather than score.
                    currentScore = altScore;
                    base = "fruited2v1.0.0_sp";
                }
                // Finds the first stored high score this result beats.
                int k = 0;
                int topIndex;
                while (true) {
                    if (k >= 10) {
                        // With a fixed 10-entry array the condition is always false, so a score
                        // beating none of the 10 entries gives rank -1.
                        topIndex = trend.length < 10 ? k + 1 : -1;
                        break;
                    }
                    // Stored scores are read from keys made of the mode prefix, a fixed label and
                    // the slot index 0-9; a missing entry counts as 0. Rank is 1-based: beating
                    // slot 0 gives rank 1.
                    if (currentScore > prefs.getLong(new StringBuilder(String.valueOf(base)).append("得分").append(k)
                            .toString(), 0L)) {
                        topIndex = k + 1;
                        break;
                    }
                    k++;
                }
                rank = topIndex;
                rankReady = true;
                return;
            }
        }
    }

    private static int nextRandom() {
        int r = random.nextInt();
        // Negating keeps the result non-negative except for Integer.MIN_VALUE, which stays
        // negative.
        return r < 0 ? -r : r;
    }

    private static void resetSavedState() {
        if (gameMode == 10) {
            editor.putInt("fruited2v1.0.0_cl_gamestate", 0);
        }
        if (gameMode == 11) {
            editor.putInt("fruited2v1.0.0_sp_gamestate", 0);
        }
        if (gameMode == 12) {
            editor.putInt("fruited2v1.0.0_tm_gamestate", 0);
        }
        if (gameMode == 13) {
            editor.putInt("fruited2v1.0.0_cn_gamestate", 0);
        }
        editor.putInt("fruited2v1.0.0_gameexit", 0);
        editor.commit();
    }

    public static int getState() {
        return state;
    }

    /**
     * Spawns up to 8 particles, one per entry of directions; it stops early once the pool has no
     * free slot.
     */
    private static void spawnParticles(float x, float y) {
        for (int i = 0; i < 8; i++) {
            int j = 0;
            while (true) {
                if (j >= 300) {
                    j = -1;
                    break;
                }
                if (!particles[j].active) {
                    break;
                }
                j++;
            }
            if (j < 0) {
                return;
            }
            particles[j].active = true;
            particles[j].frameIndex = i;
            particles[j].speed = 130.0f;
            // Spawn points are shifted 20 px right and up from the given position.
            particles[j].position[0] = 20.0f + x;
            particles[j].position[1] = y - 20.0f;
            particles[j].position[2] = 0.0f;
            particles[j].velocity[0] = directions[i][0];
            particles[j].velocity[1] = directions[i][1];
            particles[j].velocity[2] = 0.0f;
            particles[j].scale = 0.4f;
            particles[j].maxScale = 0.8f;
            particles[j].color[0] = 0.0f;
            particles[j].color[1] = 1.0f;
            particles[j].color[2] = 0.2f;
            particles[j].color[3] = 1.0f;
            float speed = FloatMath.sqrt(particles[j].velocity[0] * particles[j].velocity[0] + particles[j].velocity[1] * particles[j].velocity[1]);
            if (speed > 0.0f) {
                particles[j].velocity[0] = particles[j].velocity[0] / speed;
                particles[j].velocity[1] = particles[j].velocity[1] / speed;
            }
        }
    }

    public static void setState(int gameState) {
        state = gameState;
    }

    private static void drawSprite(int spriteId, float x, float y, float width, float height) {
        drawSpriteWithFlag(spriteId, x, y, width, height, true);
    }

    private static void drawSpriteRegion(int spriteId, float x, float y, float width, float height, float s0, float t0, float s1, float t1) {
        SpriteDrawer spriteDrawer = renderer;
        int identifier = spriteIds[spriteId];
        spriteDrawer.drawBitmapRegion(identifier, x, y, width, height, s0, t0, s1, t1);
    }

    private static void drawSpriteWithFlag(int spriteId, float x, float y, float width, float height, boolean clip) {
        // Only the first 1/8 of the sheet width is drawn, meaning frame 0 of an 8-frame strip.
        renderer.drawBitmapRegionOpt(spriteIds[spriteId], x, y, width, height, 0.0f, 0.0f, 0.125f, 1.0f, clip);
    }
}
