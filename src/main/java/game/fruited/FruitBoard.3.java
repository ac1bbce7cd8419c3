package game.fruited;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import java.util.Random;

public final class FruitBoard {
    private static int state;
    /** 游戏模式：10, 11, 12, 13 */
    private static int gameMode;
    private static Random random;
    /** 当前关卡编号 */
    private static int level;
    private static int hintTimer;
    private static int autoMoveDelay;
    private static int timeLimit;
    public static boolean busy;
    private static long fallStartTime;
    private static long lastSwapTime;
    private static int bestMatchCount;
    private static int bestStreak;
    private static int bonusC;
    private static int bonusA;
    private static int bonusD;
    private static int boardBonus;
    private static int bonusPoints;
    private static long lastMoveTime;
    private static int lifeCount;
    private static int score;
    private static boolean isGameOver;
    private static boolean isWon;
    private static boolean isMusicOn;
    private static boolean isVibrating;
    private static int touchSlop;
    private static boolean hasMatches;
    private static int elapsedSeconds;
    private static int lives;
    private static long nextDeadline;
    private static long startTime;
    private static boolean timerStarted;
    private static long hintStartTime;
    private static long lastAutoTime;
    private static long elapsedTime;
    private static int comboCountdown;
    public static boolean isLevelWon;
    private static Bundle messageData;
    private static long lastSpawnTime;
    private static int bonusCount;
    private static int bombCount;
    private static int cellPadding;
    private static int boardWidth;
    private static boolean debugMode;
    private static int background;
    private static int lastTouchRow;
    public static boolean bonusEnabled;
    public static boolean animating2;
    public static boolean animating3;
    public static boolean bonusEnabled2;
    public static long gameStart;
    public static long lastDrawTime;
    public static long currentTime;
    public static boolean paused;
    public static boolean dropping;
    public static boolean bombEffect;
    public static boolean combo;
    public static boolean suspended;
    public static int comboLevel;
    public static long elapsedTime2;
    public static boolean bonusMode;
    public static boolean awaitingInput;
    public static boolean isSoundOn;
    public static boolean isVibrateOn;
    static boolean ready;
    private static String label;
    private static Context context;
    private static long lastTick = 0L;
    private static int[] backgroundIds = new int[9];
    /** 游戏棋盘数据 */
    private static GameState[][] grid;
    private static Sprite[] sprites;
    private static int challengeStage;
    /** 每关的界面颜色表 */
    private static int[][] levelColors;
    private static int[] counts;
    /** 玩家选中的两个格子 selected[0] / selected[1] */
    private static int[][] selected;
    static Bitmap backgroundImage;
    private static boolean isHintVisible;
    /** 正在交换的两个格子 */
    private static int[][] hintMap;
    private static int timerColor;
    private static int timerAltColor;
    private static int scoreColor;
    private static int scoreAltColor;
    private static int secondaryColor;
    private static int secondaryAltColor;
    private static int challengeAltColor;

    // ================== 逻辑函数 ==================

    public static void selectTile(int i, int j)
    {
        // Taps are ignored while any swap, fall, bomb, combo or end-of-level sequence is running,
        // so selection state never changes mid-animation.
        if(busy || isLevelWon || bonusEnabled || bonusEnabled2 || animating3 || animating2 || bombEffect || dropping || combo || suspended)
            return;
        // A tap outside the 8x8 board cancels any half-made selection and clears the swap flag.
        if(i < 0 || i >= 8 || j < 0 || j >= 8)
        {
            bonusEnabled2 = false;
            comboCountdown = 0;
            selected[0][0] = -1;
            selected[0][1] = -1;
            selected[1][0] = -1;
            selected[1][1] = -1;
            return;
        }
        if(i < 0 || i >= 8 || j < 0 || j >= 8)
            return;
        // Tiles already marked won, or whose level is 15, 16, 17 or 30 to 33, cannot be picked;
        // tapping one also drops the first pick.
        if(grid[i][j].won || grid[i][j].level == 15 || grid[i][j].level == 30 || grid[i][j].level == 31 || grid[i][j].level == 32 || grid[i][j].level == 33 ||
           grid[i][j].level == 16 || grid[i][j].level == 17)
        {
            comboCountdown = 0;
            selected[0][0] = -1;
            selected[0][1] = -1;
            selected[1][0] = -1;
            selected[1][1] = -1;
            return;
        }
        // A non-zero count means one tile is already picked, so this tap is taken as the second
        // tile of a swap.
        if(comboCountdown != 0)
        {
            // Tapping the first tile again, or a tile with a negative level, is ignored and keeps
            // the first pick.
            if(grid[i][j].level < 0 || i == selected[0][0] && j == selected[0][1])
                return;
            int firstRow = selected[0][0];
            int firstCol = selected[0][1];
            // Walks the 3x3 block around the first tile in row-major order; index 0, 2, 6 and 8
            // are its four corners, so a diagonal neighbour cancels the selection.
            int cellIndex = 0;
            // 对角线上的格子不能交换
            for(int row = firstRow - 1; row <= firstRow + 1; row++)
            {
                for(int col = firstCol - 1; col <= firstCol + 1; col++)
                {
                    if(col == j && row == i && (cellIndex == 0 || cellIndex == 2 || cellIndex == 6 || cellIndex == 8))
                    {
                        bonusEnabled2 = false;
                        comboCountdown = 0;
                        selected[0][0] = -1;
                        selected[0][1] = -1;
                        selected[1][0] = -1;
                        selected[1][1] = -1;
                        return;
                    }
                    cellIndex++;
                }

            }

            // After the corner check, the second tile must be within one row and one column, which
            // leaves only the four orthogonal neighbours.
            boolean rowAdjacent = i == firstRow || i == firstRow - 1 || i == firstRow + 1;
            boolean colAdjacent = j == firstCol || j == firstCol - 1 || j == firstCol + 1;
            if(!rowAdjacent || !colAdjacent)
            {
                bonusEnabled2 = false;
                comboCountdown = 0;
                selected[0][0] = -1;
                selected[0][1] = -1;
                selected[1][0] = -1;
                selected[1][1] = -1;
                return;
            } else
            {
                selected[1][0] = i;
                selected[1][1] = j;
            }
        } else
        {
        	// A first pick on a tile with a negative level is refused and the count stays at zero.
        	if (grid[i][j].level < 0) {
        		return;
        	} else {
        		selected[0][0] = i;
        		selected[0][1] = j;
        		// Marks when the first pick was made, using the time set by the last update call.
        		fallStartTime = currentTime;
        	}
        }
        // The count goes 0 to 1 on the first pick and 1 to 2 on a valid second pick; only at 2
        // does the swap start.
        comboCountdown++;
        if(comboCountdown != 2)
            return;
        bonusEnabled2 = false;
        comboCountdown = 0;
        hintMap[0][0] = selected[0][0];
        hintMap[0][1] = selected[0][1];
        hintMap[1][0] = selected[1][0];
        hintMap[1][1] = selected[1][1];
        // Both picked cells are checked again, so a -1 left from an earlier reset can never index
        // the grid.
        if(hintMap[0][0] < 0 || hintMap[0][1] < 0 || hintMap[1][0] < 0 || hintMap[1][1] < 0 || hintMap[0][0] >= 8 || hintMap[0][1] >= 8 || hintMap[1][0] >= 8 || hintMap[1][1] >= 8)
        {
            selected[0][0] = -1;
            selected[0][1] = -1;
            selected[1][0] = -1;
            selected[1][1] = -1;
            return;
        }
        // From here the swap animation is running; selectTile refuses further taps until it is
        // cleared.
        bonusEnabled2 = true;
        for(int row = 0; row < 8; row++)
        {
            for(int col = 0; col < 8; col++)
            {
                grid[row][col].visible = false;
                grid[row][col].active = false;
            }

        }

        // Each tile gets the other's level in colorA, and moves from its own cell to the partner's
        // cell at speed 2.
        lastSwapTime = currentTime;
        grid[hintMap[0][0]][hintMap[0][1]].running = true;
        grid[hintMap[1][0]][hintMap[1][1]].running = true;
        grid[hintMap[0][0]][hintMap[0][1]].colorA = grid[hintMap[1][0]][hintMap[1][1]].level;
        grid[hintMap[1][0]][hintMap[1][1]].colorA = grid[hintMap[0][0]][hintMap[0][1]].level;
        grid[hintMap[0][0]][hintMap[0][1]].velocityX = 2.0F;
        grid[hintMap[1][0]][hintMap[1][1]].velocityX = 2.0F;
        // Screen positions are 40 pixels per cell, with the board starting 80 pixels down; for
        // example cell (2, 3) starts at x = 120, y = 160.
        grid[hintMap[0][0]][hintMap[0][1]].accelX = hintMap[0][1] * 40;
        grid[hintMap[0][0]][hintMap[0][1]].accelY = hintMap[0][0] * 40 + 80;
        grid[hintMap[0][0]][hintMap[0][1]].scrollX = hintMap[1][1] * 40;
        grid[hintMap[0][0]][hintMap[0][1]].scrollY = hintMap[1][0] * 40 + 80;
        grid[hintMap[1][0]][hintMap[1][1]].accelX = hintMap[1][1] * 40;
        grid[hintMap[1][0]][hintMap[1][1]].accelY = hintMap[1][0] * 40 + 80;
        grid[hintMap[1][0]][hintMap[1][1]].scrollX = hintMap[0][1] * 40;
        grid[hintMap[1][0]][hintMap[1][1]].scrollY = hintMap[0][0] * 40 + 80;
        // A swap within one row moves along x, shown by bottomLeftColor 1; a swap within one
        // column moves along y, shown by 0.
        if(hintMap[0][0] == hintMap[1][0])
        {
            grid[hintMap[0][0]][hintMap[0][1]].bottomLeftColor = 1;
            grid[hintMap[1][0]][hintMap[1][1]].bottomLeftColor = 1;
            // The hit flag goes to whichever tile moves toward larger x or y. Falling through to
            // the end gives it to the second tile, which covers a first tile moving left or up.
            if(grid[hintMap[0][0]][hintMap[0][1]].scrollX > grid[hintMap[0][0]][hintMap[0][1]].accelX)
            {
                grid[hintMap[0][0]][hintMap[0][1]].hit = true;
                grid[hintMap[1][0]][hintMap[1][1]].hit = false;
                return;
            }
        } else
        if(hintMap[0][1] == hintMap[1][1])
        {
            grid[hintMap[0][0]][hintMap[0][1]].bottomLeftColor = 0;
            grid[hintMap[1][0]][hintMap[1][1]].bottomLeftColor = 0;
            if(grid[hintMap[0][0]][hintMap[0][1]].scrollY > grid[hintMap[0][0]][hintMap[0][1]].accelY)
            {
                grid[hintMap[0][0]][hintMap[0][1]].hit = true;
                grid[hintMap[1][0]][hintMap[1][1]].hit = false;
                return;
            }
        }
        grid[hintMap[0][0]][hintMap[0][1]].hit = false;
        grid[hintMap[1][0]][hintMap[1][1]].hit = true;
    }

    /**
     * Runs once per frame. now and start are kept in currentTime and startTime, and every timer
     * below is worked out from them.
     */
    static void update(long now, long start) {
        currentTime = now;
        startTime = start;
        // While a combo is running or the game is suspended, the deadline keeps moving forward by
        // hintTimer, so no countdown runs out.
        if (combo || suspended) {
            nextDeadline = currentTime + hintTimer;
        } else {
            if (isWon) {
                // The deadline is set timeLimit seconds plus one second ahead; with timeLimit 20
                // it is currentTime + 21000 ms.
                nextDeadline = currentTime + timeLimit * 1000 + 1000L;
                isWon = false;
            }
            // 模式 10 倒计时结束
            if (gameMode == 10 && comboLevel == 0 && nextDeadline - currentTime <= 1000L) {
                if (bonusMode && !awaitingInput) {
                    GameView.playSound(5);
                }

                if (lives > 0) {
                    isMusicOn = true;
                    clearSelection();
                    hasMatches = findMoveAndMark();

                    if (!hasMatches) {
                        awaitingInput = false;
                        paused = true;
                        Message msg;
                        msg = ((GameActivity) context).getHandler().obtainMessage();
                        messageData.putString("decide", "移动");
                        msg.setData(messageData);
                        ((GameActivity) context).getHandler().sendMessage(msg);
                    }

                    if (hasMatches) {
                        if (gameMode == 10) {
                            if (!awaitingInput) {
                                // A life is only taken when the game is not waiting for player
                                // input, and lastMoveTime is reset so the low-time warning sound
                                // waits again.
                                lives--;
                                lastMoveTime = currentTime;
                            }
                            saveGame();
                        } else if (gameMode == 13 || gameMode == 11 || gameMode == 12) {
                            saveGame();
                        }
                    }
                }
                // Whatever happened, a new turn of timeLimit seconds starts and the shown seconds
                // go back to timeLimit.
                nextDeadline = currentTime + timeLimit * 1000 + 1000L;
                hintTimer = timeLimit;
                isMusicOn = false;
            }

            // When bonusPoints reaches autoMoveDelay, outside mode 12 and with nothing animating,
            // the board is refilled and isLevelWon is set.
            if (bonusPoints >= autoMoveDelay && gameMode != 12 && comboLevel == 0 && !animating2 && !animating3 && !bombEffect && !dropping) {
                bonusPoints = 0;
                if (!isLevelWon && !bonusEnabled) {
                    isLevelWon = true;
                    lastSpawnTime = currentTime;
                    animating2 = false;
                    animating3 = false;
                    bonusEnabled2 = false;
                    for (int i = 0; i < 8; i++) {
                        for (int j = 0; j < 8; j++) {
                            // Every tile is sent flying from (175, 220) to the centre of its cell,
                            // 20 pixels into the 40-pixel cell, and gets a random maxCount from 2
                            // to 8.
                            grid[i][j].scrollX = 175F;
                            grid[i][j].scrollY = 220F;
                            grid[i][j].accelX = j * 40 + 20;
                            grid[i][j].accelY = i * 40 + 80 + 20;
                            grid[i][j].offsetX = j * 40 + 20;
                            grid[i][j].offsetY = i * 40 + 80 + 20;
                            grid[i][j].touching = true;
                            grid[i][j].won = false;
                            int k;
                            grid[i][j].maxCount = (k = nextRandom() % 7) + 2;
                            grid[i][j].running = false;
                            grid[i][j].jumping = false;
                            grid[i][j].paused = false;
                            grid[i][j].combo = 0;
                            grid[i][j].visible = false;
                            grid[i][j].active = false;
                            grid[i][j].falling = false;
                            grid[i][j].selected = false;
                            grid[i][j].selected = false;
                            grid[i][j].dragging = false;
                            grid[i][j].locked = false;
                        }
                    }
                    if (bonusMode) {
                        GameView.playSound(0);
                    }
                }
            }
            if (!animating2 && !animating3 && !bombEffect && !dropping) {
                // Mode 11 ends when the score falls to -1000 or lower, and mode 12 when hintTimer
                // reaches zero; both only while nothing is animating.
                if (gameMode == 11 && comboLevel == 0 && score <= -1000) {
                    lives = 0;
                }
                if (gameMode == 12 && comboLevel == 0 && hintTimer <= 0) {
                    lives = 0;
                }
            }
            if (comboLevel == 0) {
                // 关卡结束
                if (lives <= 0 && !isLevelWon && !bonusEnabled) {
                    isLevelWon = true;
                    lastSpawnTime = currentTime;
                    animating2 = false;
                    animating3 = false;
                    bonusEnabled2 = false;
                    bonusCount += bonusA;
                    bombCount += bonusC;
                    cellPadding += bonusD;
                    boardWidth += boardBonus;
                    if (bestMatchCount > bestStreak) {
                        bestStreak = bestMatchCount;
                    }
                    resetSavedState();
                    for (int i = 0; i < 8; i++) {
                        for (int j = 0; j < 8; j++) {
                            grid[i][j].scrollX = 175F;
                            grid[i][j].scrollY = 220F;
                            grid[i][j].accelX = j * 40 + 20;
                            grid[i][j].accelY = i * 40 + 80 + 20;
                            grid[i][j].offsetX = j * 40 + 20;
                            grid[i][j].offsetY = i * 40 + 80 + 20;
                            grid[i][j].touching = true;
                            grid[i][j].won = false;
                            int k;
                            grid[i][j].maxCount = (k = nextRandom() % 7) + 2;
                            grid[i][j].running = false;
                            grid[i][j].jumping = false;
                            grid[i][j].paused = false;
                            grid[i][j].combo = 0;
                            grid[i][j].visible = false;
                            grid[i][j].active = false;
                            grid[i][j].falling = false;
                            grid[i][j].dragging = false;
                            grid[i][j].locked = false;
                        }
                    }
                    if (bonusMode) {
                        GameView.playSound(0);
                    }
                }
                // This branch runs once each time debugMode is set: it starts the timer, looks for
                // a move, and either asks the activity what to do or saves.
                if (lives > 0 && !animating2 && !bonusEnabled && !animating3 && !isLevelWon && !bonusEnabled2 && debugMode) {
                    clearSelection();
                    hasMatches = findMoveAndMark();
                    timerStarted = true;
                    nextDeadline = currentTime + timeLimit * 1000 + 1000L;
                    if (!hasMatches) {
                        awaitingInput = false;
                        paused = true;
                        Message msg;
                        msg = ((GameActivity) context).getHandler().obtainMessage();
                        messageData.putString("decide", "moves");
                        msg.setData(messageData);
                        ((GameActivity) context).getHandler().sendMessage(msg);
                    } else if (gameMode == 10 || gameMode == 13 || gameMode == 11 || gameMode == 12) {
                        saveGame();
                    }
                    debugMode = false;
                }
                if (comboLevel == 0) {
                    isGameOver = true;
                }
                if (background < 0 && bonusEnabled) {
                    bonusEnabled = false;
                    finishGame();
                }

                if (awaitingInput) {
                    // While waiting for input the clocks are moved forward so the time spent
                    // waiting does not count. In mode 10 the deadline is set again from the
                    // seconds that were left.
                    lastDrawTime = currentTime - elapsedTime2;
                    if (gameMode == 12) {
                        gameStart = currentTime - elapsedSeconds;
                    }
                    if (gameMode == 10) {
                        nextDeadline = currentTime + hintTimer * 1000;
                    }
                    hintStartTime = currentTime;
                    gameStart = currentTime - hintTimer;
                }

                if (isHintVisible && gameMode == 10) {
                    nextDeadline = currentTime + hintTimer * 1000;
                    isHintVisible = false;
                }

                // 模式 10：剩余秒数
                if (timerStarted && gameMode == 10) {
                    // Seconds left in mode 10 are rounded down; 4500 ms left shows as 4.
                    hintTimer = (int) ((nextDeadline - currentTime) / 1000L);

                    // After more than 10 seconds of a turn, findMove runs only once, because the
                    // isVibrating latch stops it from running again.
                    if (timeLimit - hintTimer > 10 && touchSlop <= 0 && !isVibrating) {
                        isVibrating = true;
                        if (findMove()) {
                            touchSlop++;
                        }
                    }
                }

                // --- 模式 13 ---
                if (gameMode == 13) {
                    // Modes 13 and 11 count up from gameStart, and the shown value stops at 999
                    // seconds.
                    hintTimer = (int) ((currentTime - gameStart) / 1000L);
                    if (hintTimer > 999) {
                        hintTimer = 999;
                    }
                }

                // --- 模式 11 ---
                if (gameMode == 11) {
                    // 计时器累加
                    hintTimer = (int) ((currentTime - gameStart) / 1000L);
                    if (hintTimer > 999) {
                        hintTimer = 999;
                    }

                    if (hintTimer > 10 && touchSlop <= 0 && !isVibrating) {
                        isVibrating = true;
                        if (findMove()) {
                            touchSlop++;
                        }
                    }

                    // 分数扣除逻辑
                    int penalty = 0;
                    if (currentTime - hintStartTime > 1000L) {
                        // hintStartTime is earlier than currentTime, so the penalty is zero or
                        // negative; after 2.5 s it is -2, and lastTouchRow is taken off the score
                        // for each of those seconds.
                        penalty = (int) ((hintStartTime - currentTime) / 1000L);
                        hintStartTime = currentTime;
                    }
                    int previousScore = score;
                    score = previousScore + penalty * lastTouchRow;
                    // The score never goes below -1000. lifeCount keeps the highest score reached.
                    if (score < -1000) {
                        score = -1000;
                    }
                    if (score > lifeCount) {
                        lifeCount = score;
                    }
                }

                // --- 模式 12 ---
                if (gameMode == 12) {
                    elapsedSeconds = (int) ((currentTime - gameStart) / 1000L);
                    int minutes = 0;

                    // 每分钟处理逻辑
                    if (currentTime - lastDrawTime >= 60000D) {
                        // Every full minute since lastDrawTime takes one from hintTimer; 125000 ms
                        // gives 2.
                        minutes = (int) ((currentTime - lastDrawTime) / 60000D);
                        lastDrawTime = (long) (currentTime + (currentTime - lastDrawTime) - 60000D);
                    }

                    hintTimer -= minutes;

                    // 每10秒存档
                    if (currentTime - lastAutoTime > 10000L && lives > 0 && !animating2 && !animating3 && !bombEffect && !dropping && !bonusEnabled2 && !isLevelWon) {
                        saveGame();
                        lastAutoTime = currentTime;
                    }

                    // Seconds left in the current minute; 15000 ms since lastDrawTime gives 45.
                    elapsedTime = 60L - (currentTime - lastDrawTime) / 1000L;

                    if (elapsedSeconds > 10 && touchSlop <= 0 && !isVibrating) {
                        isVibrating = true;
                        if (findMove()) {
                            touchSlop++;
                            System.out.println("Count : " + touchSlop);
                        }
                    }
                    updateProgressBar();
                }

                // Level colours come from nine rows, chosen by (level - 1) mod 9; level 10 uses
                // row 0. Mode 11 counts the rows backwards, so level 1 uses row 8.
                int slot = level - 1;
                slot %= 9;

                if (gameMode == 11) {
                    slot = 8 - slot;

                    if (score < 0) {
                        // A negative score in mode 11 is shown in solid red, and the other colours
                        // keep their earlier values.
                        scoreColor = 0xffff0000; // 负分显示红色
                    } else {
                        scoreColor = colorOf(levelColors[slot][10]);
                        scoreAltColor = colorOf(levelColors[slot][11]);

                        timerAltColor = colorOf(levelColors[slot][8]);
                        secondaryColor = colorOf(levelColors[slot][9]);

                        secondaryAltColor = colorOf(levelColors[slot][8]);
                        timerColor = colorOf(levelColors[slot][9]);
                    }
                }

                if (gameMode == 13 || gameMode == 10) {
                    timerColor = colorOf(levelColors[slot][9]);
                    timerAltColor = colorOf(levelColors[slot][8]);

                    scoreColor = colorOf(levelColors[slot][10]);
                    scoreAltColor = colorOf(levelColors[slot][11]);
                }

                if (gameMode == 10 || gameMode == 12) {
                    if (gameMode == 10) {
                        // 剩余时间不足时警告并显示红色
                        if (hintTimer < 4) {
                            // Below 4 seconds the timer turns red, and the warning sound plays at
                            // most once every 10 seconds.
                            if (currentTime - lastMoveTime > 10000L) {
                                if (bonusMode && !awaitingInput && !isLevelWon && !busy) {
                                    GameView.playSound(3);
                                }
                                lastMoveTime = currentTime;
                            }
                            timerColor = -65536;
                        }
                    } else if (gameMode == 12){
                        // Mode 12 takes its colours from challengeStage rather than from level.
                        timerColor = colorOf(levelColors[challengeStage % 9][9]);
                        challengeAltColor = colorOf(levelColors[challengeStage % 9][8]);

                        scoreColor = colorOf(levelColors[challengeStage % 9][10]);
                        scoreAltColor = colorOf(levelColors[challengeStage % 9][11]);
                    }
                }
            }
        }
        // While busy, bonus or end-of-level states hold, the deadline is pushed forward every
        // frame, so the mode 10 countdown is frozen.
        if (bonusEnabled || busy || isLevelWon) {
            nextDeadline = currentTime + timeLimit * 1000 + 1000L;
        }
    }
}
