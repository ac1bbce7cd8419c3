package game.fruited;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Static holder for one 8x8 board's state and its move search, so every field and method is shared
 * by the whole process.
 */
public final class FruitBoard {
    private static final int BOARD_SIZE = 8;
    public static int points;

    private static long lastInputTime = 0;
    private static long moveStartTime = 0;

    public static long currentTime;

    public static boolean animating2;
    public static boolean animating3;

    static Bitmap background2;

    /**
     * Scratch grid for trial moves, indexed [row][col] like cells. Each trial refills it from a
     * board before writing into it.
     */
    private static int[][] moveMap;

    public static boolean animated;

    private static long elapsedTime = 0L;

    private static GameState[][] cells;

    private static int arrowDirection;

    static boolean showSprites;

    public static boolean awaitingInput;
    private static int hintFromRow;
    private static int hintFromCol;
    private static int hintToRow;
    private static int hintToCol;

    public static boolean busy;

    public static boolean bonusVisible;

    private static boolean bigMatch;

    private static Context context;
    private static boolean musicEnabled;

    /**
     * Second board of cells that findHint searches, kept apart from cells, which findMove and
     * findMoveAndMark use.
     */
    private static GameState[][] activeTiles;
    private static String label;

    // Looks for a possible move and flags its source cell as the hint
    private static boolean findMove() {
        // Clear hint flag on all cells
        for(int row=0; row < BOARD_SIZE; row++) {
            for(int col=0; col < BOARD_SIZE; col++) {
                cells[row][col].active = false;
            }
        }

        // Cells are tried row by row, then column by column, and each cell tries left, right, up,
        // then down. The first move that scores returns at once, so the result always comes from
        // the earliest cell in this order.
        for(int row=0; row < BOARD_SIZE; row++) {
            for(int col=0; col < BOARD_SIZE; col++) {
                // Every direction starts from a fresh copy of the board. Without it, the -1 and
                // the moved level from the last trial would stay in moveMap and spoil the next
                // check.
                snapshotBoard();
                // Read from cells and not from moveMap, so the trials' writes to moveMap never
                // change the source value for this cell.
                int sourceLevel = cells[row][col].level;

                // A swap is tried only when both cells are in bounds and not blocked, and neither
                // holds level 15, 16, 17 or 30 to 33. A cell with one of those levels can never be
                // the source or the target of a hinted move.
                if(col - 1 >= 0 && col - 1 < BOARD_SIZE && cells[row][col - 1].level != 15 && cells[row][col-1].level != 30 && cells[row][col-1].level != 31 && cells[row][col-1].level != 32 && cells[row][col-1].level != 33 && cells[row][col-1].level != 16 && cells[row][col-1].level != 17 && sourceLevel != 15 && sourceLevel != 30 && sourceLevel != 31 && sourceLevel != 32 && sourceLevel != 33 && sourceLevel != 16 && sourceLevel != 17 && !cells[row][col].blocked && !cells[row][col-1].blocked) {
                    // The trial is one-way: the source is emptied with -1 and only its level is
                    // written into the neighbour. The neighbour's old level is not moved back to
                    // the source.
                    moveMap[row][col] = -1;
                    moveMap[row][col-1] = sourceLevel;

                    if(hasLineAt(row, col - 1)) {
                        // Arrow codes used by this method: 0 is left, 1 is up, 2 is right and 3 is
                        // down.
                        arrowDirection = 0;

                        // Hint for moving left
                        cells[row][col].active = true;
                        // Both timers restart from currentTime when a hint is shown, so anything
                        // timed from them counts from this moment.
                        lastInputTime = currentTime;
                        moveStartTime = lastInputTime;
                        // Runs before returning, so the layout is refreshed whenever a hint is
                        // set.
                        resetLayout();
                        return true;
                    }
                }

                snapshotBoard();
                if(col + 1 >= 0 && col + 1 < BOARD_SIZE && cells[row][col+1].level != 15 && cells[row][col+1].level != 30 && cells[row][col+1].level != 31 && cells[row][col+1].level != 32 && cells[row][col+1].level != 33 && cells[row][col+1].level != 16 && cells[row][col+1].level != 17 && sourceLevel != 15 && sourceLevel != 30 && sourceLevel != 31 && sourceLevel != 32 && sourceLevel != 33 && sourceLevel != 16 && sourceLevel != 17 && !cells[row][col].blocked && !cells[row][col+1].blocked) {
                    moveMap[row][col] = -1;
                    moveMap[row][col+1] = sourceLevel;

                    if(hasLineAt(row, col + 1)  && col + 1 >= 0 && col + 1 < BOARD_SIZE) {
                        arrowDirection = 2;

                        // Hint for moving right
                        cells[row][col].active = true;
                        lastInputTime = currentTime;
                        moveStartTime = lastInputTime;
                        resetLayout();
                        return true;
                    }
                }

                snapshotBoard();
                if(row - 1 >= 0 && row - 1 < BOARD_SIZE && cells[row-1][col].level != 15 && cells[row-1][col].level != 30 && cells[row-1][col].level != 31 && cells[row-1][col].level != 32 && cells[row-1][col].level != 33 && cells[row-1][col].level != 16 && cells[row-1][col].level != 17 && sourceLevel != 15 && sourceLevel != 30 && sourceLevel != 31 && sourceLevel != 32 && sourceLevel != 33 && sourceLevel != 16 && sourceLevel != 17 && !cells[row][col].blocked && !cells[row-1][col].blocked) {
                    moveMap[row][col] = -1;
                    moveMap[row-1][col] = sourceLevel;

                    if(hasLineAt(row - 1, col) && row - 1 >= 0 && row - 1 < BOARD_SIZE) {
                        arrowDirection = 1;

                        // Hint for moving up
                        cells[row][col].active = true;
                        lastInputTime = currentTime;
                        moveStartTime = lastInputTime;
                        resetLayout();
                        return true;
                    }
                }

                snapshotBoard();
                if(row + 1 >= 0 && row + 1 < BOARD_SIZE && cells[row+1][col].level != 15 && cells[row+1][col].level != 30 && cells[row+1][col].level != 31 && cells[row+1][col].level != 32 && cells[row+1][col].level != 33 && cells[row+1][col].level != 16 && cells[row+1][col].level != 17 && sourceLevel != 15 && sourceLevel != 30 && sourceLevel != 31 && sourceLevel != 32 && sourceLevel != 33 && sourceLevel != 16 && sourceLevel != 17 && !cells[row][col].blocked && !cells[row+1][col].blocked) {
                    moveMap[row][col] = -1;
                    moveMap[row+1][col] = sourceLevel;

                    if(hasLineAt(row + 1, col) && row + 1 >= 0 && row + 1 < BOARD_SIZE) {
                        arrowDirection = 3;

                        // Hint for moving down
                        cells[row][col].active = true;
                        lastInputTime = currentTime;
                        moveStartTime = lastInputTime;
                        resetLayout();
                        return true;
                    }
                }
            }
        }

        // No cell had a scoring move. Every active flag stays false, because the first loop
        // cleared them all.
        return false;
    }


    // Looks for a possible move and, when enabled, marks both cells of the swap
    private static boolean findMoveAndMark() {
        // Clear mark on all cells
        for(int row=0; row < BOARD_SIZE; row++) {
            for(int col=0; col < BOARD_SIZE; col++) {
                cells[row][col].visible = false;
            }
        }

        // Same search order and rules as findMove, but this one tests with hasLine instead of
        // hasLineAt and does not set arrowDirection.
        for(int row=0; row < BOARD_SIZE; row++) {
            for(int col=0; col < BOARD_SIZE; col++) {
                snapshotBoard();
                int sourceLevel = cells[row][col].level;

                if(col - 1 >= 0 && col - 1 < BOARD_SIZE && cells[row][col - 1].level != 15 && cells[row][col-1].level != 30 && cells[row][col-1].level != 31 && cells[row][col-1].level != 32 && cells[row][col-1].level != 33 && cells[row][col-1].level != 16 && cells[row][col-1].level != 17 && sourceLevel != 15 && sourceLevel != 30 && sourceLevel != 31 && sourceLevel != 32 && sourceLevel != 33 && sourceLevel != 16 && sourceLevel != 17 && !cells[row][col].blocked && !cells[row][col-1].blocked) {
                    moveMap[row][col] = -1;
                    moveMap[row][col-1] = sourceLevel;

                    if(hasLine(row, col - 1)) {
                        // Cells are only marked and timers only reset when musicEnabled is on and
                        // awaitingInput is off. The method still returns true in every other case,
                        // so a true result does not mean anything was marked.
                        if(musicEnabled && !awaitingInput) {
                            cells[row][col].visible = true;
                            cells[row][col - 1].visible = true;
                            lastInputTime = currentTime;
                            moveStartTime = lastInputTime;
                        }

                        // Runs whether or not the cells were marked, because it sits outside the
                        // musicEnabled check.
                        resetLayout();
                        return true;
                    }
                }

                snapshotBoard();
                if(col + 1 >= 0 && col + 1 < BOARD_SIZE && cells[row][col+1].level != 15 && cells[row][col+1].level != 30 && cells[row][col+1].level != 31 && cells[row][col+1].level != 32 && cells[row][col+1].level != 33 && cells[row][col+1].level != 16 && cells[row][col+1].level != 17 && sourceLevel != 15 && sourceLevel != 30 && sourceLevel != 31 && sourceLevel != 32 && sourceLevel != 33 && sourceLevel != 16 && sourceLevel != 17 && !cells[row][col].blocked && !cells[row][col+1].blocked) {
                    moveMap[row][col] = -1;
                    moveMap[row][col+1] = sourceLevel;

                    if(hasLine(row, col + 1)  && col + 1 >= 0 && col + 1 < BOARD_SIZE) {
                        if(musicEnabled && !awaitingInput) {
                            cells[row][col].visible = true;
                            cells[row][col + 1].visible = true;
                            lastInputTime = currentTime;
                            moveStartTime = lastInputTime;
                        }

                        resetLayout();
                        return true;
                    }
                }

                snapshotBoard();
                if(row - 1 >= 0 && row - 1 < BOARD_SIZE && cells[row-1][col].level != 15 && cells[row-1][col].level != 30 && cells[row-1][col].level != 31 && cells[row-1][col].level != 32 && cells[row-1][col].level != 33 && cells[row-1][col].level != 16 && cells[row-1][col].level != 17 && sourceLevel != 15 && sourceLevel != 30 && sourceLevel != 31 && sourceLevel != 32 && sourceLevel != 33 && sourceLevel != 16 && sourceLevel != 17 && !cells[row][col].blocked && !cells[row-1][col].blocked) {
                    moveMap[row][col] = -1;
                    moveMap[row-1][col] = sourceLevel;

                    if(hasLine(row - 1, col) && row - 1 >= 0 && row - 1 < BOARD_SIZE) {
                        if(musicEnabled && !awaitingInput) {
                            cells[row][col].visible = true;
                            cells[row - 1][col].visible = true;
                            lastInputTime = currentTime;
                            moveStartTime = lastInputTime;
                        }

                        resetLayout();
                        return true;
                    }
                }

                snapshotBoard();
                if(row + 1 >= 0 && row + 1 < BOARD_SIZE && cells[row+1][col].level != 15 && cells[row+1][col].level != 30 && cells[row+1][col].level != 31 && cells[row+1][col].level != 32 && cells[row+1][col].level != 33 && cells[row+1][col].level != 16 && cells[row+1][col].level != 17 && sourceLevel != 15 && sourceLevel != 30 && sourceLevel != 31 && sourceLevel != 32 && sourceLevel != 33 && sourceLevel != 16 && sourceLevel != 17 && !cells[row][col].blocked && !cells[row+1][col].blocked) {
                    moveMap[row][col] = -1;
                    moveMap[row+1][col] = sourceLevel;

                    if(hasLine(row + 1, col) && row + 1 >= 0 && row + 1 < BOARD_SIZE) {
                        if(musicEnabled && !awaitingInput) {
                            cells[row][col].visible = true;
                            cells[row + 1][col].visible = true;
                            lastInputTime = currentTime;
                            moveStartTime = lastInputTime;
                        }

                        resetLayout();
                        return true;
                    }
                }
            }
        }

        return false;
    }

    // Checks if there is a possible move available and returns true if there is, false if there is no moves available
    private static boolean findHint() {
        // -1 in all four fields means no hint. They keep these values when the method returns
        // false.
        hintFromRow = -1;
        hintFromCol = -1;
        hintToRow = -1;
        hintToCol = -1;

        // Searches activeTiles instead of cells and records the swap in the hint fields rather
        // than flagging cells.
        for(int row=0; row < BOARD_SIZE; row++) {
            for(int col=0; col < BOARD_SIZE; col++) {
                // Refills moveMap from activeTiles rather than from cells, so the trial matches
                // the board being searched.
                snapshotHintBoard();
                int sourceLevel = activeTiles[row][col].level;

                // Same move rules as the other two searches, checked against activeTiles.
                if(col - 1 >= 0 && col - 1 < BOARD_SIZE && activeTiles[row][col - 1].level != 15 && activeTiles[row][col-1].level != 30 && activeTiles[row][col-1].level != 31 && activeTiles[row][col-1].level != 32 && activeTiles[row][col-1].level != 33 && activeTiles[row][col-1].level != 16 && activeTiles[row][col-1].level != 17 && sourceLevel != 15 && sourceLevel != 30 && sourceLevel != 31 && sourceLevel != 32 && sourceLevel != 33 && sourceLevel != 16 && sourceLevel != 17 && !activeTiles[row][col].blocked && !activeTiles[row][col-1].blocked) {
                    moveMap[row][col] = -1;
                    moveMap[row][col-1] = sourceLevel;

                    if(hasLine(row, col - 1)) {
                        // The source is always the scanned cell. The target is one step away, for
                        // example (3,5) to (3,4) for a move to the left.
                        hintFromRow = row;
                        hintFromCol = col;
                        hintToRow = hintFromRow;
                        hintToCol = hintFromCol-1;

                        // Only runs while bigMatch is set and the source level is between 0 and
                        // 15. It gets the level from activeTiles, which the trial does not change.
                        if(activeTiles[row][col].level >= 0 && activeTiles[row][col].level < 16 && bigMatch) {
                            expireTiles(activeTiles[row][col].level);
                        }

                        // moveMap is left holding the scoring trial when this returns. It is not
                        // reset afterwards.
                        return true;
                    }
                }

                snapshotHintBoard();
                if(col + 1 >= 0 && col + 1 < BOARD_SIZE && activeTiles[row][col+1].level != 15 && activeTiles[row][col+1].level != 30 && activeTiles[row][col+1].level != 31 && activeTiles[row][col+1].level != 32 && activeTiles[row][col+1].level != 33 && activeTiles[row][col+1].level != 16 && activeTiles[row][col+1].level != 17 && sourceLevel != 15 && sourceLevel != 30 && sourceLevel != 31 && sourceLevel != 32 && sourceLevel != 33 && sourceLevel != 16 && sourceLevel != 17 && !activeTiles[row][col].blocked && !activeTiles[row][col+1].blocked) {
                    moveMap[row][col] = -1;
                    moveMap[row][col+1] = sourceLevel;

                    if(hasLine(row, col + 1)  && col + 1 >= 0 && col + 1 < BOARD_SIZE) {
                        hintFromRow = row;
                        hintFromCol = col;
                        hintToRow = hintFromRow;
                        hintToCol = hintFromCol+1;

                        if(activeTiles[row][col].level >= 0 && activeTiles[row][col].level < 16 && bigMatch) {
                            expireTiles(activeTiles[row][col].level);
                        }

                        return true;
                    }
                }

                snapshotHintBoard();
                if(row - 1 >= 0 && row - 1 < BOARD_SIZE && activeTiles[row-1][col].level != 15 && activeTiles[row-1][col].level != 30 && activeTiles[row-1][col].level != 31 && activeTiles[row-1][col].level != 32 && activeTiles[row-1][col].level != 33 && activeTiles[row-1][col].level != 16 && activeTiles[row-1][col].level != 17 && sourceLevel != 15 && sourceLevel != 30 && sourceLevel != 31 && sourceLevel != 32 && sourceLevel != 33 && sourceLevel != 16 && sourceLevel != 17 && !activeTiles[row][col].blocked && !activeTiles[row-1][col].blocked) {
                    moveMap[row][col] = -1;
                    moveMap[row-1][col] = sourceLevel;

                    if(hasLine(row - 1, col) && row - 1 >= 0 && row - 1 < BOARD_SIZE) {
                        hintFromRow = row;
                        hintFromCol = col;
                        hintToRow = hintFromRow-1;
                        hintToCol = hintFromCol;

                        if(activeTiles[row][col].level >= 0 && activeTiles[row][col].level < 16 && bigMatch) {
                            expireTiles(activeTiles[row][col].level);
                        }

                        return true;
                    }
                }

                snapshotHintBoard();
                if(row + 1 >= 0 && row + 1 < BOARD_SIZE && activeTiles[row+1][col].level != 15 && activeTiles[row+1][col].level != 30 && activeTiles[row+1][col].level != 31 && activeTiles[row+1][col].level != 32 && activeTiles[row+1][col].level != 33 && activeTiles[row+1][col].level != 16 && activeTiles[row+1][col].level != 17 && sourceLevel != 15 && sourceLevel != 30 && sourceLevel != 31 && sourceLevel != 32 && sourceLevel != 33 && sourceLevel != 16 && sourceLevel != 17 && !activeTiles[row][col].blocked && !activeTiles[row+1][col].blocked) {
                    moveMap[row][col] = -1;
                    moveMap[row+1][col] = sourceLevel;

                    if(hasLine(row + 1, col) && row + 1 >= 0 && row + 1 < BOARD_SIZE) {
                        hintFromRow = row;
                        hintFromCol = col;
                        hintToRow = hintFromRow+1;
                        hintToCol = hintFromCol;

                        if(activeTiles[row][col].level >= 0 && activeTiles[row][col].level < 16 && bigMatch) {
                            expireTiles(activeTiles[row][col].level);
                        }

                        return true;
                    }
                }
            }
        }

        return false;
    }

    // Copies the levels of the main board into the move map
    private static void snapshotBoard() {
        // Overwrites every cell of moveMap, so earlier trial values never carry over into a new
        // trial.
        for(int row=0; row < BOARD_SIZE; row++) {
            for(int col=0; col < BOARD_SIZE; col++) {
                moveMap[row][col] = cells[row][col].level;
            }
        }
    }

    // Copies the levels of the hint board into the move map
    private static void snapshotHintBoard() {
        for(int row=0; row < BOARD_SIZE; row++) {
            for(int col=0; col < BOARD_SIZE; col++) {
                moveMap[row][col] = activeTiles[row][col].level;
            }
        }
    }
}
