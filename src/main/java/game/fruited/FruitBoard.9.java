package game.fruited;
import java.util.Random;

public final class FruitBoard {
  private static final int BOARD_SIZE = 8;

  private static int[] backgroundIds = new int[9];
  private static int[] spriteIds;

  // Board coordinates (row, column) of the two cells being swapped; -1 when unset.
  private static int[][] selected;
  private static Sprite[] effects;

  private static GameState[][] cells;
  // Next board state, animated while it falls into place.
  private static GameState[][] activeTiles;

  private static SpriteDrawer renderer;
  private static Random random;
  private static int gameMode;
  private static int tileCounter;
  private static int hintTimer;
  private static int timeLimit;
  private static int chainCount;
  private static int matchCount;
  private static int bestMatchCount;
  private static int dropIndexX;
  private static long nextDeadline;
  private static long lastSwapTime;
  private static long startTime;
  private static long elapsedMs;
  private static long lastTick = 0L;
  public static long gameStart;
  public static long currentTime;
  private static String label;
  private static boolean gameOver;
  private static boolean hasMoves;
  private static boolean isVibrating;
  private static boolean boardStable;
  public static boolean busy;
  public static boolean paused;
  public static boolean refilling;
  public static boolean clearAnimating;
  public static boolean swapping;
  public static boolean bonusEnabled;
  public static boolean dropping;
  public static boolean bombEffect;
  public static boolean bonusMode;
  public static boolean bonusPending;
  public static boolean chainTracking;
  public static boolean firstLaunch;
  public static boolean awaitingInput;
  public static long savedTime;
  public static int comboLevel;

  /**
   * This method moves the two swapped cells toward scrollX/scrollY, on the X axis when score is 1
   * and otherwise on the Y axis. hit picks the direction. A cell stops running once it reaches or
   * passes its target. The commit or revert below runs only on a frame where no cell is still
   * moving. selected must hold valid coordinates by then, or the indexing fails.
   */
  private static void settleBoard() {
    boolean isanimating = false;
    for (int p = 0; p < BOARD_SIZE; ++p) {
      for (int q = 0; q < BOARD_SIZE; ++q) {
        if (!cells[p][q].running || cells[p][q].level < 0) continue;
        if (cells[p][q].running) {
          // These levels, and selected cells, are not drawn here.
          if (!cells[p][q].selected && cells[p][q].level != 30 && cells[p][q].level != 31 && cells[p][q].level != 32 && cells[p][q].level != 33 && cells[p][q].level != 16 && cells[p][q].level != 17 && cells[p][q].level != 15) {
            FruitBoard.drawSprite(cells[p][q].level, cells[p][q].accelX, cells[p][q].accelY, 40.0f, 40.0f);
          }
          // The overlay sprite 29 cycles through frames 0 to 3. It advances only when currentTime
          // has moved on since lastTime, and wraps to 0 at maxLives.
          if (cells[p][q].won) {
            cells[p][q].maxLives = 4;
            int gemMax = cells[p][q].won ? 29 : 0;
            if (cells[p][q].targetY >= 0.0f && cells[p][q].targetY < (float)cells[p][q].maxLives) {
              FruitBoard.drawSpriteWithFlag(gemMax, cells[p][q].accelX, cells[p][q].accelY, 40.0f, 40.0f, false);
              if (currentTime - cells[p][q].lastTime >= 0.1f) {
                cells[p][q].targetY += 1.0f;
                cells[p][q].lastTime = currentTime;
              }
            }
            if (cells[p][q].targetY >= (float)cells[p][q].maxLives) {
              cells[p][q].targetY = 0.0f;
            }
          }
          // The step grows with the time since startTime. At 40 ms elapsed it is 6 pixels per
          // frame.
          float step2 = (float)(currentTime - startTime) / 40.0f * 6.0f;
          if (cells[p][q].score == 1) {
            if (cells[p][q].hit) {
              GameState gameState = cells[p][q];
              gameState.accelX += step2;
              if (cells[p][q].accelX >= cells[p][q].scrollX) {
                cells[p][q].running = false;
                continue;
              }
              isanimating = true;
              continue;
            }
            GameState gameState = cells[p][q];
            gameState.accelX -= step2;
            if (cells[p][q].accelX <= cells[p][q].scrollX) {
              cells[p][q].running = false;
              continue;
            }
            isanimating = true;
            continue;
          }
          if (cells[p][q].hit) {
            GameState gameState = cells[p][q];
            gameState.accelY += step2;
            if (cells[p][q].accelY >= cells[p][q].scrollY) {
              cells[p][q].running = false;
              continue;
            }
            isanimating = true;
            continue;
          }
          GameState gameState = cells[p][q];
          gameState.accelY -= step2;
          if (cells[p][q].accelY <= cells[p][q].scrollY) {
            cells[p][q].running = false;
            continue;
          }
          isanimating = true;
          continue;
        }
      }
    }
    // Swap finished: commit it, or animate it back when it makes no match.
    if (!isanimating && !gameOver) {
      // Both cells' level is replaced by stage, and the old level is kept in count. The swap-back
      // branch restores level from count, so this copy must happen before level is overwritten.
      cells[selected[0][0]][selected[0][1]].count = cells[selected[0][0]][selected[0][1]].level;
      cells[selected[0][0]][selected[0][1]].level = cells[selected[0][0]][selected[0][1]].stage;
      cells[selected[1][0]][selected[1][1]].count = cells[selected[1][0]][selected[1][1]].level;
      cells[selected[1][0]][selected[1][1]].level = cells[selected[1][0]][selected[1][1]].stage;
      boolean wonSwap = cells[selected[0][0]][selected[0][1]].won;
      cells[selected[0][0]][selected[0][1]].won = cells[selected[1][0]][selected[1][1]].won;
      cells[selected[1][0]][selected[1][1]].won = wonSwap;
      int maxCountSwap = cells[selected[0][0]][selected[0][1]].maxCount;
      cells[selected[0][0]][selected[0][1]].maxCount = cells[selected[1][0]][selected[1][1]].maxCount;
      cells[selected[1][0]][selected[1][1]].maxCount = maxCountSwap;
      double lastTimeSwap = cells[selected[0][0]][selected[0][1]].lastTime;
      cells[selected[0][0]][selected[0][1]].lastTime = cells[selected[1][0]][selected[1][1]].lastTime;
      cells[selected[1][0]][selected[1][1]].lastTime = lastTimeSwap;
      boolean visibleSwap = cells[selected[0][0]][selected[0][1]].visible;
      cells[selected[0][0]][selected[0][1]].visible = cells[selected[1][0]][selected[1][1]].visible;
      cells[selected[1][0]][selected[1][1]].visible = visibleSwap;
      boolean selectedSwap = cells[selected[0][0]][selected[0][1]].selected;
      cells[selected[0][0]][selected[0][1]].selected = cells[selected[1][0]][selected[1][1]].selected;
      cells[selected[1][0]][selected[1][1]].selected = selectedSwap;
      double startTimeSwap = cells[selected[0][0]][selected[0][1]].startTime;
      cells[selected[0][0]][selected[0][1]].startTime = cells[selected[1][0]][selected[1][1]].startTime;
      cells[selected[1][0]][selected[1][1]].startTime = startTimeSwap;
      // Only the first cell's frame and maxLives go to the second cell. The first cell keeps its
      // own values, so the two cells do not trade these fields.
      int frame = (int) cells[selected[0][0]][selected[0][1]].targetY;
      cells[selected[1][0]][selected[1][1]].targetY = frame;
      cells[selected[1][0]][selected[1][1]].maxLives = cells[selected[0][0]][selected[0][1]].maxLives;
      for (int p = 0; p < BOARD_SIZE; ++p) {
        for (int q = 0; q < BOARD_SIZE; ++q) {
          if (cells[p][q].visible) {
            cells[p][q].visible = false;
          }
        }
      }
      // If the committed swap makes no match, both cells are set running again and gameOver is
      // raised. The next settle pass then takes the swap-back branch instead of resolving matches.
      if (!FruitBoard.hasPossibleMatch()) {
        cells[selected[0][0]][selected[0][1]].velocityX = 2.0f;
        cells[selected[1][0]][selected[1][1]].velocityX = 2.0f;
        cells[selected[0][0]][selected[0][1]].running = true;
        cells[selected[1][0]][selected[1][1]].running = true;
        lastSwapTime = currentTime;
        // Cell positions are 40 pixels per column, and rows start 80 pixels down. For example, row
        // 2, column 3 maps to x=120, y=160.
        cells[selected[0][0]][selected[0][1]].accelX = selected[0][1] * 40;
        cells[selected[0][0]][selected[0][1]].accelY = selected[0][0] * 40 + 80;
        cells[selected[1][0]][selected[1][1]].accelX = selected[1][1] * 40;
        cells[selected[1][0]][selected[1][1]].accelY = selected[1][0] * 40 + 80;
        gameOver = true;
        return;
      }
      // This repeats the level-from-stage assignment made above. Both cells keep their stage value
      // for resolveMatches.
      cells[selected[0][0]][selected[0][1]].level = cells[selected[0][0]][selected[0][1]].stage;
      cells[selected[1][0]][selected[1][1]].level = cells[selected[1][0]][selected[1][1]].stage;
      cells[selected[0][0]][selected[0][1]].visible = false;
      cells[selected[1][0]][selected[1][1]].visible = false;
      for (int p = 0; p < 2; ++p) {
        for (int q = 0; q < 2; ++q) {
          selected[p][q] = -1;
        }
      }
      // Every cell with won set loses one maxCount per committed swap. A failed swap returns
      // before this point and costs nothing.
      for (int p = 0; p < BOARD_SIZE; ++p) {
        for (int q = 0; q < BOARD_SIZE; ++q) {
          if (cells[p][q].won) {
            GameState gameState = cells[p][q];
            --gameState.maxCount;
          }
        }
      }
      selected[0][0] = -1;
      selected[0][1] = -1;
      selected[1][0] = -1;
      selected[1][1] = -1;
      // In mode 10 the deadline restarts on each good swap. The extra second means a timeLimit of
      // 5 gives 6000 ms from now.
      if (gameMode == 10) {
        nextDeadline = currentTime + (long)(timeLimit * 1000) + 1000L;
        hintTimer = timeLimit;
      }
      if (gameMode == 13) {
        hintTimer = 0;
      }
      matchCount = 0;
      hasMoves = FruitBoard.resolveMatches();
      swapping = false;
      gameOver = false;
    }
    // Swap-back finished: restore both cells.
    if (!isanimating && gameOver) {
      cells[selected[0][0]][selected[0][1]].level = cells[selected[0][0]][selected[0][1]].count;
      cells[selected[1][0]][selected[1][1]].level = cells[selected[1][0]][selected[1][1]].count;
      boolean gemNum = cells[selected[0][0]][selected[0][1]].won;
      cells[selected[0][0]][selected[0][1]].won = cells[selected[1][0]][selected[1][1]].won;
      cells[selected[1][0]][selected[1][1]].won = gemNum;
      int maxCountSwap = cells[selected[0][0]][selected[0][1]].maxCount;
      cells[selected[0][0]][selected[0][1]].maxCount = cells[selected[1][0]][selected[1][1]].maxCount;
      cells[selected[1][0]][selected[1][1]].maxCount = maxCountSwap;
      boolean visibleSwap = cells[selected[0][0]][selected[0][1]].visible;
      cells[selected[0][0]][selected[0][1]].visible = cells[selected[1][0]][selected[1][1]].visible;
      cells[selected[1][0]][selected[1][1]].visible = visibleSwap;
      boolean selectedSwap = cells[selected[0][0]][selected[0][1]].selected;
      cells[selected[0][0]][selected[0][1]].selected = cells[selected[1][0]][selected[1][1]].selected;
      cells[selected[1][0]][selected[1][1]].selected = selectedSwap;
      double startTimeSwap = cells[selected[0][0]][selected[0][1]].startTime;
      cells[selected[0][0]][selected[0][1]].startTime = cells[selected[1][0]][selected[1][1]].startTime;
      cells[selected[1][0]][selected[1][1]].startTime = startTimeSwap;
      cells[selected[0][0]][selected[0][1]].accelX = selected[0][1] * 40;
      cells[selected[0][0]][selected[0][1]].accelY = selected[0][0] * 40 + 80;
      cells[selected[1][0]][selected[1][1]].accelX = selected[1][1] * 40;
      cells[selected[1][0]][selected[1][1]].accelY = selected[1][0] * 40 + 80;
      selected[0][0] = -1;
      selected[0][1] = -1;
      selected[1][0] = -1;
      selected[1][1] = -1;
      swapping = false;
      gameOver = false;
    }
  }

  /**
   * This draws the frame and the marker for up to two selected cells. Entries that are -1 or 8 and
   * above are skipped.
   */
  private static void drawSelection() {
    float step = (float)(currentTime - startTime) / 1000.0f * 8.0f;
    int south = 80;
    int west = 0;
    for (int u = 0; u < 2; ++u) {
      if (selected[u][0] < 0 || selected[u][1] < 0 || selected[u][0] >= 8 || selected[u][1] >= 8) continue;
      int x = selected[u][0];
      int y = selected[u][1];
      int npost = x * 40 + south;
      int mpost = y * 40 + west;
      if (x < 0 || y < 0 || x >= 8 || y >= 8) continue;
      cells[x][y].touching = true;
      if (!swapping) {
        if (cells[x][y].targetY >= 0.0f && cells[x][y].targetY < (float)cells[x][y].maxLives) {
          // maxLives is forced to 8 before the slice is taken. The strip is read as eight frames,
          // so frame 3 covers texture u 0.375 to 0.5.
          cells[x][y].maxLives = 8;
          float texLeft = (float)((int)cells[x][y].targetY) / (float)cells[x][y].maxLives;
          float texRight = texLeft + 1.0f / (float)cells[x][y].maxLives;
          if (cells[x][y].level >= 0 && cells[x][y].level <= 16) {
            FruitBoard.drawSpriteRegion(cells[x][y].level, mpost - 1, npost + 1, 40.0f, 40.0f, texLeft, 0.0f, texRight, 1.0f);
          }
        }
        GameState gameState = cells[x][y];
        // The frame advances by elapsed/1000*8, which is 8 frames per second of elapsed time. It
        // wraps to 0 past the last frame or below zero.
        gameState.targetY += step;
        cells[x][y].lastTime = currentTime;
        if (cells[x][y].targetY >= (float)cells[x][y].maxLives || cells[x][y].targetY < 0.0f) {
          cells[x][y].targetY = 0.0f;
        }
      }
      renderer.drawBitmap(spriteIds[19], mpost - 1, npost + 1, 40.0f, 40.0f);
    }
  }

  /**
   * A clearing cell plays its eight-frame strip. Once targetY passes 7 its level moves to count
   * and the cell is emptied to -1. clearAnimating stays set while any strip is still playing, or
   * while bombEffect or dropping is set.
   */
  private static void animateClearing() {
    int cleanup = 1;
    float step = (float)(currentTime - startTime) / 400.0f * 8.0f;
    for (int i = 0; i < BOARD_SIZE; ++i) {
      for (int j = 0; j < BOARD_SIZE; ++j) {
        if (cells[i][j].clearing) {
          if (cells[i][j].targetY > 7.0f) {
            cells[i][j].count = cells[i][j].level;
            cells[i][j].level = -1;
            cells[i][j].targetY = -1.0f;
            cells[i][j].clearing = false;
            cells[i][j].won = false;
          } else {
            // Eight-frame strip: pick the current frame's horizontal slice.
            float fCur = (float)((int)(0.5f + cells[i][j].targetY)) / 8.0f;
            float fNext = fCur + 0.125f;
            FruitBoard.drawSpriteRegion(cells[i][j].level, cells[i][j].accelX, cells[i][j].accelY, 40.0f, 40.0f, fCur, 0.0f, fNext, 1.0f);
            cleanup = 0;
          }
          GameState gameState = cells[i][j];
          gameState.targetY += step;
          continue;
        }
        if (cells[i][j].selected || cells[i][j].hidden) continue;
        if (cells[i][j].level < 0 || cells[i][j].level == 30 || cells[i][j].level == 31 || cells[i][j].level == 32 || cells[i][j].level == 33 || cells[i][j].level == 16 || cells[i][j].level == 17 || cells[i][j].level == 15) continue;
        FruitBoard.drawSprite(cells[i][j].level, cells[i][j].accelX + -1.0f, cells[i][j].accelY + 1.0f, 40.0f, 40.0f);
      }
    }
    if (cleanup != 0 && !bombEffect && !dropping) {
      clearAnimating = false;
    }
    if ((double)(currentTime - lastTick) > 0.006) {
      lastTick = currentTime;
    }
    elapsedMs = currentTime;
  }

  /**
   * This animates falling in two layers. cells holds tiles already on the board moving down to
   * scrollY, and activeTiles holds the incoming board. When nothing moved this frame, activeTiles
   * is copied into cells and matches are resolved again. This repeats until a pass finds no match.
   */
  private static void dropCells() {
    boolean hasMovement = false;
    float topSpeed = 1.0f;
    int count = 0;
    float step = (float)(currentTime - startTime) / 40.0f * 6.0f;
    for (int row = 0; row < BOARD_SIZE; ++row) {
      int activeComboKind = -1;
      for (int col = 0; col < BOARD_SIZE; ++col) {
        if (cells[row][col].level >= 0 && cells[row][col].soundOn) {
          if (cells[row][col].accelY >= cells[row][col].scrollY) {
            cells[row][col].soundOn = false;
          } else {
            hasMovement = true;
            if (cells[row][col].accelY < cells[row][col].scrollY) {
              // Fall speed grows with the distance already fallen.
              float percent = cells[row][col].accelY / 400.0f * 100.0f;
              float speed = 7.0f;
              float speed2 = percent * speed / 100.0f + 0.0f;
              cells[row][col].velocityX = speed2;
              if (count == 0) {
                topSpeed = cells[row][col].velocityX;
                count = 1;
              }
              GameState gameState = cells[row][col];
              gameState.accelY += cells[row][col].velocityX + step;
              if (cells[row][col].accelY >= cells[row][col].scrollY) {
                cells[row][col].accelY = cells[row][col].scrollY;
              }
            }
          }
          if (!(cells[row][col].selected || cells[row][col].level == 30 || cells[row][col].level == 33 || cells[row][col].level == 32 || cells[row][col].level == 16 || cells[row][col].level == 15)) {
            if (cells[row][col].level != 31 && cells[row][col].level != 17) {
              // Sprites above y=80 lie over the header band and are not drawn.
              if (cells[row][col].accelY >= 80.0f) {
                FruitBoard.drawSpriteWithFlag(cells[row][col].level, cells[row][col].accelX + -1.0f, cells[row][col].accelY + 1.0f, 40.0f, 40.0f, false);
              }
            } else if (cells[row][col].accelY >= 80.0f) {
              FruitBoard.drawSpriteWithFlag(cells[row][col].level, cells[row][col].accelX, cells[row][col].accelY, 40.0f, 40.0f, false);
            }
          }
          if (cells[row][col].won) {
            cells[row][col].maxLives = 8;
            if (cells[row][col].targetY >= 0.0f && cells[row][col].targetY < (float)cells[row][col].maxLives) {
              if (cells[row][col].accelY >= 80.0f) {
                FruitBoard.drawSpriteWithFlag(29, cells[row][col].accelX + 10.0f, cells[row][col].accelY + 1.0f, 40.0f, 40.0f, false);
              }
              if (currentTime - cells[row][col].lastTime >= 0.1f) {
                GameState gameState = cells[row][col];
                gameState.targetY += 1.0f;
                cells[row][col].lastTime = currentTime;
              }
            }
            if (cells[row][col].targetY >= (float)cells[row][col].maxLives) {
              cells[row][col].targetY = 0.0f;
            }
          }
        }
        if (activeTiles[row][col].level < 0 || !activeTiles[row][col].falling) continue;
        if (activeTiles[row][col].accelY >= activeTiles[row][col].scrollY) {
          activeTiles[row][col].accelX = col * 40;
          activeTiles[row][col].accelY = row * 40 + 80;
          if (activeTiles[row][col].soundOn) {
            activeTiles[row][col].soundOn = false;
            // chainCount rises at most once per row while landings continue in bonus chain mode.
            if (bonusMode && chainTracking && activeComboKind != row) {
              ++chainCount;
              activeComboKind = row;
            }
          }
        } else {
          hasMovement = true;
          if (activeTiles[row][col].accelY < activeTiles[row][col].scrollY) {
            // combo rows of 40 pixels are added before the speed is computed, so tiles that start
            // higher fall faster. For example, combo 2 at y=120 gives 200/400*7 = 3.5.
            float percentAdjustY = (activeTiles[row][col].accelY + (float)(activeTiles[row][col].combo * 40)) / 400.0f * 100.0f;
            float speed = 7.0f;
            float speedAdjustY = percentAdjustY * speed / 100.0f + 0.0f;
            activeTiles[row][col].velocityX = speedAdjustY;
            if (count != 0 && activeTiles[row][col].velocityX > topSpeed) {
              activeTiles[row][col].velocityX = topSpeed;
            }
            GameState gameState = activeTiles[row][col];
            gameState.accelY += activeTiles[row][col].velocityX + step;
            if (activeTiles[row][col].accelY >= activeTiles[row][col].scrollY) {
              activeTiles[row][col].accelX = col * 40;
              activeTiles[row][col].accelY = row * 40 + 80;
            }
          }
        }
        if (cells[row][col].accelY >= 80.0f) {
          FruitBoard.drawSprite(activeTiles[row][col].level, activeTiles[row][col].accelX + -1.0f, activeTiles[row][col].accelY + 1.0f, 40.0f, 40.0f);
        }
        if (!activeTiles[row][col].won) continue;
        activeTiles[row][col].maxLives = 8;
        if (activeTiles[row][col].targetY < 0.0f) {
          activeTiles[row][col].targetY = 0.0f;
        }
        if (activeTiles[row][col].targetY < (float)activeTiles[row][col].maxLives) {
          if (cells[row][col].accelY >= 80.0f) {
            FruitBoard.drawSprite(29, activeTiles[row][col].accelX + 10.0f, activeTiles[row][col].accelY + 1.0f, 40.0f, 40.0f);
          }
          // This overlay waits 100 units between frames, while the other loops compare against
          // 0.1.
          if (currentTime - activeTiles[row][col].lastTime >= 100.0) {
            GameState gameState = activeTiles[row][col];
            gameState.targetY += 1.0f;
            activeTiles[row][col].lastTime = currentTime;
          }
        }
        if (activeTiles[row][col].targetY < (float)activeTiles[row][col].maxLives) continue;
        activeTiles[row][col].targetY = 0.0f;
      }
    }
    // Everything has landed: copy the new board state into the cells.
    if (!hasMovement) {
      refilling = false;
      for (int row = 0; row < BOARD_SIZE; ++row) {
        for (int col = 0; col < BOARD_SIZE; ++col) {
          cells[row][col].soundOn = false;
          cells[row][col].running = false;
          activeTiles[row][col].falling = false;
        }
      }
      for (int row = 0; row < BOARD_SIZE; ++row) {
        for (int col = 0; col < BOARD_SIZE; ++col) {
          cells[row][col].level = activeTiles[row][col].level;
          cells[row][col].won = activeTiles[row][col].won;
          cells[row][col].selected = activeTiles[row][col].selected;
          cells[row][col].startTime = activeTiles[row][col].startTime;
          activeTiles[row][col].won = false;
          activeTiles[row][col].selected = false;
          cells[row][col].maxCount = activeTiles[row][col].maxCount;
          cells[row][col].accelX = col * 40;
          cells[row][col].accelY = row * 40 + 80;
          cells[row][col].scrollX = activeTiles[row][col].scrollX;
          cells[row][col].scrollY = activeTiles[row][col].scrollY;
          cells[row][col].score = activeTiles[row][col].score;
          cells[row][col].running = false;
          cells[row][col].soundOn = false;
          cells[row][col].stage = activeTiles[row][col].stage;
          cells[row][col].count = activeTiles[row][col].count;
          cells[row][col].velocityX = activeTiles[row][col].velocityX;
          cells[row][col].hidden = false;
          // Cells without won get frame -1, which turns off the overlay. Cells with won restart at
          // frame 0 of a four-frame cycle.
          if (!cells[row][col].won) {
            cells[row][col].targetY = -1.0f;
            continue;
          }
          cells[row][col].targetY = 0.0f;
          cells[row][col].maxLives = 4;
        }
      }
      // Matches made by the refill are resolved first. Combo effects and selection spreading wait
      // until the board settles with no match.
      if (!(hasMoves = FruitBoard.resolveMatches())) {
        boardStable = true;
        // Each of up to eight kinds is handled once. A kind that is already listed skips its
        // full-board scan.
        int[] handledKinds = new int[8];
        for (int k = 0; k < 8; ++k) {
          handledKinds[k] = -1;
        }
        // Spread the selected state to every unselected cell of the same kind, sharing one start time.
        for (int row = 0; row < BOARD_SIZE; ++row) {
          for (int col = 0; col < BOARD_SIZE; ++col) {
            if (cells[row][col].selected) {
              boolean handled = false;
              for (int k = 0; k < 8; ++k) {
                if (handledKinds[k] == cells[row][col].level) {
                  handled = true;
                  break;
                }
              }
              if (!handled) {
                int kind = cells[row][col].level;
                for (int r2 = 0; r2 < BOARD_SIZE; ++r2) {
                  for (int c2 = 0; c2 < BOARD_SIZE; ++c2) {
                    if (!cells[r2][c2].won && !cells[r2][c2].selected && cells[r2][c2].level == kind) {
                      cells[r2][c2].selected = true;
                      // A cell newly selected with an older startTime takes the startTime of the
                      // first selected cell of its kind. The inner break only leaves the column
                      // loop, so a later row's match can overwrite sharedStart.
                      if (currentTime - cells[r2][c2].startTime > 11.0) {
                        double sharedStart = currentTime;
                        for (int r3 = 0; r3 < BOARD_SIZE; ++r3) {
                          for (int c3 = 0; c3 < BOARD_SIZE; ++c3) {
                            if (cells[r3][c3].level == kind && cells[r3][c3].selected) {
                              sharedStart = cells[r3][c3].startTime;
                              break;
                            }
                          }
                        }
                        cells[r2][c2].startTime = sharedStart;
                      }
                    }
                  }
                }
                for (int k = 0; k < 8; ++k) {
                  if (handledKinds[k] < 0) {
                    handledKinds[k] = cells[row][col].level;
                    break;
                  }
                }
              }
            }
          }
        }
        // matchCount covers the whole chain since the last committed swap. Totals under 10 play no
        // effect. The 16 to 18 and 19 to 20 bands both use effect 3.
        if (matchCount > bestMatchCount) {
          bestMatchCount = matchCount;
        }
        if (matchCount >= 10 && matchCount <= 12) {
          FruitBoard.playComboEffect(0);
        }
        if (matchCount >= 13 && matchCount <= 15) {
          FruitBoard.playComboEffect(1);
        }
        if (matchCount >= 16 && matchCount <= 18) {
          FruitBoard.playComboEffect(3);
        }
        if (matchCount >= 19 && matchCount <= 20) {
          FruitBoard.playComboEffect(3);
        }
        if (matchCount >= 21) {
          FruitBoard.playComboEffect(4);
        }
      }
      isVibrating = false;
      return;
    }
  }

  /**
   * This puts every cell back on the grid and restarts gameStart. It does not touch activeTiles.
   */
  private static void resetLayout() {
    gameStart = currentTime;
    for (int row = 0; row < BOARD_SIZE; ++row) {
      for (int col = 0; col < BOARD_SIZE; ++col) {
        cells[row][col].accelX = col * 40;
        cells[row][col].accelY = row * 40 + 80;
      }
    }
  }
}
