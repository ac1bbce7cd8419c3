/*
 * Runs the whole board of an 8x8 match-three fruit game as a single class of static state. update
 * advances the clocks, lives and mode rules each frame, render draws the screen and drives the
 * animation phases, and selectTile takes the player's taps. A pair of adjacent taps starts a swap.
 * animateSwap either commits it or slides it back, and findMatches removes the first run it finds,
 * scores it, and may fire a 3x3 bomb or a row or column sweep. layoutColumns and refillBoard then
 * build the next board in incomingTiles, and dropCells animates it and copies it back into cells
 * before searching for matches again. The flags swapRunning, cellsClearing, refillDropping,
 * bombEffect, blasterActive, levelEnding and resultPopupRunning decide which phase runs, and saved
 * games and high scores are kept in SharedPreferences under numbered keys for each mode.
 */
package game.fruited;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import java.util.Random;
import android.os.Message;
import com.tszmso.eatfruit.R;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

public final class FruitBoard {
	/**
	 * Screen selector read by render. 1 shows the loading screen or the board, and 2 and 4 draw
	 * the score screen. 3 raises resultPopupRunning and awaitingInput and then falls through to
	 * the same score screen. init sets it to 1, and finishGame picks 3 while lives remain and 4
	 * once they are gone.
	 */
	private static int state;
	/**
	 * Created in init. nextRandom draws every random value from it, so no board fill, lock
	 * countdown or special-tile roll works until init has run.
	 */
	private static Random random;
	/** 当前关卡编号 */
	private static int level;
	/**
	 * Taken from GameView.getRenderer in init. Every bitmap, region and text draw in this class
	 * goes through it, on a 320 by 480 layout with 40-pixel cells and the board's top row at y 80.
	 */
	private static SpriteDrawer renderer;
	/**
	 * Sub-frame position of the hint pulse, between 0 and just over 3. It advances once for each
	 * marked cell on each frame, so two marked cells step it twice in one frame.
	 */
	private static float pulsePhase;
	/**
	 * Result of the latest findMatches call, stored by animateSwap and dropCells. While it is
	 * true, updateWormLocks neither spreads nor re-arms any lock.
	 */
	private static boolean matchFound;
	/**
	 * Mode 10 draws one heart per life. It loses one each time a turn's clock runs out while a
	 * move still exists, and each time useHint finds a move. Modes 11 and 12 set it to 0 to end
	 * the run, and reaching 0 starts the level-end flight and the game-over path.
	 */
	private static int lives;
	/**
	 * Start time of the frame, passed to update as start. Every animation step in this class is
	 * scaled by currentTime minus this value, so a slow frame moves things further rather than
	 * more slowly.
	 */
	private static long previousFrameTime;
	/**
	 * Raised by update when levelProgress reaches levelTarget or the lives run out. While it is
	 * set, render calls animateLevelEnd, taps and saves are refused, and the mode 10 deadline is
	 * held.
	 */
	public static boolean levelEnding;
	private static boolean hasMovingCells;
	/**
	 * Pool of 300 particles allocated in init. spawnParticles claims the first inactive slots, and
	 * updateParticles moves them and frees each one that leaves the 320 by 480 screen.
	 */
	private static Particle[] particles;
	/**
	 * Eight unit vectors, two in each quadrant at 30 and 60 degrees from the horizontal. Each
	 * gives the starting direction of one particle in a spawnParticles burst.
	 */
	private static float[][] directions;
	/**
	 * High-score file opened in init. It holds the ten-entry table of each mode and the player
	 * name. finishGame only reads it, and submitScore writes through preferencesEditor.
	 */
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor preferencesEditor;
	/**
	 * Resources of the game view, used to decode the background drawables.
	 */
	private static Resources resources;
	private static GameView boardView;
	/**
	 * Decode settings for the backgrounds. RGB_565 has no alpha channel and stores two bytes per
	 * pixel. With inScaled false the drawable is not density-scaled before createScaledBitmap fits
	 * it to the view.
	 */
	private static BitmapFactory.Options decodeOptions;
	/**
	 * Time the level-end flight began. animateLevelEnd stops waiting for flying tiles 2500 ms
	 * after it.
	 */
	private static long levelEndTime;
	/**
	 * Time the last hint was flagged. drawHintHighlights shows marked cells only during the 3000
	 * ms that follow it.
	 */
	private static long hintShownTime = 0;
	/**
	 * Set while the end-of-level popup is shown. It blocks taps and saves and freezes the mode 10
	 * deadline. When popupIndex falls back below zero, update clears it and calls finishGame.
	 */
	public static boolean resultPopupRunning;
	/**
	 * Editor for gameStatePrefs. saveGame, resetSavedState and startGame write through it, and
	 * each call ends with a commit.
	 */
	private static SharedPreferences.Editor stateEditor;
	/**
	 * Raised by refillBoard and cleared by dropCells on the first frame in which nothing moved.
	 * While it is set the new board is falling in, so taps, saves and the level-target check all
	 * wait.
	 */
	public static boolean refillDropping;
	/**
	 * Raised by refillBoard, and by findMatches when a bomb or sweep starts. animateClearing,
	 * updateBomb and updateBlaster clear it. render does not start dropCells until it is false, so
	 * the bursts always play before the drop.
	 */
	public static boolean cellsClearing;
	/**
	 * Raised by selectTile once two adjacent tiles are picked. animateSwap clears it when the swap
	 * commits or when its swap-back finishes.
	 */
	public static boolean swapRunning;
	/**
	 * Base time for the counted-up clocks. Modes 11 and 13 show the whole seconds since it, and
	 * mode 12 computes elapsedSeconds from it. The level intro, the level end and resetLayout all
	 * set it to currentTime.
	 */
	public static long gameStart;
	/**
	 * Start of the current minute in mode 12. update takes one from clockValue for each full 60000
	 * ms since this time, and moves it forward by the same number of whole minutes.
	 */
	public static long minuteStartTime;
	public static long currentTime;
	/**
	 * Raised when the activity is asked what to do about a board with no moves. Starting a game or
	 * a level clears it.
	 */
	public static boolean paused;
	public static boolean blasterActive;
	public static boolean bombEffect;
	public static boolean combo;
	public static boolean suspended;
	/**
	 * 0 while a run is being played. finishGame sets it to 2, and submitScore writes nothing
	 * unless it is 2 and no lives are left. Most of update's per-frame rules only run while it is
	 * 0.
	 */
	public static int gameEndState;
	/**
	 * Milliseconds into the current minute to hold during a wait. While awaitingInput is set,
	 * update puts minuteStartTime at currentTime minus this value, so the mode 12 minute does not
	 * advance.
	 */
	public static long pausedMinuteMs;
	/**
	 * Copied from GameActivity whenever a game or level starts. Every sound call checks it, and
	 * the effect sounds also need specialSoundEnabled.
	 */
	public static boolean soundEnabled;
	/**
	 * Raised while the result screen of state 3 waits on the player. update then slides every
	 * clock forward on each frame, and render draws the plain background over the board.
	 */
	public static boolean awaitingInput;
	public static boolean specialSoundEnabled;
	/**
	 * False until a background bitmap has been decoded, and render shows only the loading screen
	 * while it is false. The score screen sets it back to false after recycling both bitmaps.
	 */
	public static boolean backgroundLoaded;
	public static boolean onlineUpdateEnabled;
	/**
	 * Set by finishGame when a result is ready for the high-score table. Cleared once the score
	 * screen sees a submit status.
	 */
	static boolean scoreEntryPending;
	/**
	 * Nine background drawables, indexed by backgroundIndex from 0 to 8 and filled in init.
	 */
	private static int[] backgroundIds = new int[9];
	/** 游戏棋盘数据 */
	/**
	 * Indexed as cells[row][col] on an 8x8 grid; a kind of -1 marks an emptied cell waiting to be
	 * refilled.
	 */
	private static GameState[][] cells;
	// Next board state, animated while it falls into place.
	private static GameState[][] incomingTiles;
	/**
	 * Fifteen difficulty steps built in init. startLevel and startGame copy the time limit, the
	 * colour count and the four goal values from the highest step below level. fillBoard and
	 * refillBoard roll fruits with the fruitWeights of levelConfigs[difficultyIndex].
	 */
	private static Sprite[] levelConfigs;
	private static int swapCount;
	private static int autoMoveDelay;
	/**
	 * Maps a sprite index to a drawable id. Indices 0 to 15, 16, 17 and 28 to 33 double as cell
	 * kinds, so a cell is drawn with spriteIds[kind]. The other indices are effect and HUD images,
	 * and slots that init never sets stay 0.
	 */
	private static int[] spriteIds;
	private static int pathLength;
	private static int pathIndex;
	private static int pathStep;
	/** 每关的界面颜色表 */
	private static int[][] sceneTable;
	/**
	 * How many leading entries of each sceneTable row startLevel may draw fruits from. All nine
	 * are 8, so slots 0 to 7 of a row are fruit kinds, while slots 8 to 11 hold the colour indices
	 * that update reads.
	 */
	private static int[] sceneFruitCounts;
	/**
	 * The fruit kinds in play this level, in weight order, so a weighted roll that lands on slot k
	 * picks levelFruits[k]. startLevel fills the first colorCount slots with distinct kinds from
	 * sceneTable and sets the rest to -1. A resumed game reads all eight slots from the save.
	 */
	private static int[] levelFruits;
	/**
	 * Index of the levelConfigs entry whose fruitWeights the fill and refill rolls use. startLevel
	 * sets it to min(level, 15) - 1.
	 */
	private static int difficultyIndex;
	/** 玩家选中的两个格子 selected[0] / selected[1] */
	// Board coordinates (row, column) of the two cells being swapped; -1 when unset.
	private static int[][] selected;
	/**
	 * Direction of the hint arrow chosen by findMove: 0 is left, 1 up, 2 right and 3 down.
	 * drawArrows draws the matching quarter row of the arrow sheet.
	 */
	private static int arrowDirection;
	/**
	 * Four cumulative thresholds built by updateSpecialBands. refillBoard compares its special
	 * roll against them to decide what a new tile becomes.
	 */
	private static int[] specialBands;
	/**
	 * Scratch grid of kinds for trial moves. snapshotBoard or snapshotHintBoard refills it before
	 * each trial, the trial changes two entries, and then hasLine or hasLineAt reads it.
	 */
	private static int[][] moveMap;
	private static int pathLength2;
	private static int pathIndex2;
	private static int pathStep2;
	/**
	 * The kind drawn into boardCache at each cell, or -1 for none. render compares it each frame
	 * with what should be cached and repaints the cache only when they differ. Setting entries to
	 * -1 for a new board forces that repaint.
	 */
	private static int[][] cachedKinds;
	/**
	 * Screen-sized background with the settled fruits painted into it, so that render draws one
	 * bitmap instead of 64 sprites. It is recycled and set to null when a game resumes from a save
	 * and when the score screen appears.
	 */
	static Bitmap boardCache = null;
	/**
	 * Clean copy of the background without fruits. render paints it into boardCache before
	 * redrawing the fruits, and drawBoard(true) draws it over the board while awaitingInput is
	 * set.
	 */
	private static Bitmap plainBackground = null;
	private static int boardColorIndex;
	private static boolean swapPending;
	private static int maxTime;
	/** 正在交换的两个格子 */
	private static int[][] swapPair;
	private static int cursorNum;
	private static int chainTimeout;
	private static boolean isRefilling;
	private static SharedPreferences gameStatePrefs;
	/**
	 * Preference key prefix for the current mode's saved game. saveGame and startGame append the
	 * key number to it.
	 */
	private static String keyPrefix;
	/**
	 * HUD text colours. update reads them from sceneTable through colorOf, and until it has done
	 * so they stay black.
	 */
	private static int timerColor;
	private static int timerAltColor;
	private static int scoreColor;
	private static int scoreAltColor;
	private static int secondaryColor;
	private static int secondaryAltColor;
	private static int challengeAltColor;
	/**
	 * Kind written into a cell that has been removed. Every check treats any negative kind as an
	 * empty cell.
	 */
	private static int CELL_EMPTY = -1;
	/**
	 * Kinds 30 to 33 match any fruit in a run, and a run that holds one fires a 3x3 bomb in
	 * findMatches. While such a cell sits on the board, animateSpecial cycles it between 31, 32
	 * and 33.
	 */
	private static int CELL_SPECIAL_LOCKED = 30;
	private static int CELL_SPECIAL_ACTIVE = 31;
	private static int CELL_RESERVED_32 = 32;
	private static int CELL_SPECIAL_LOCKED_2 = 33;
	/**
	 * Kinds 16 and 17 also match any fruit, and a run that holds one fires a sweep that clears its
	 * whole row or column. animateSplash turns a 16 into a 17 when it first draws it.
	 */
	private static int CELL_SPLASH_LOCKED = 16;
	private static int CELL_SPLASH_ACTIVE = 17;
	/**
	 * Same value as BOARD_SIZE. Only updateBlaster loops over it.
	 */
	private static int GRID_SIZE = 8;
	/** 游戏模式：10, 11, 12, 13 */
	private static int gameMode;
	/**
	 * Highest score reached in mode 11, where the score drains every second. That mode ranks and
	 * submits this value instead of score.
	 */
	private static int peakScore;
	private static int score;
	/**
	 * Top-left pixel of the cell where the current bomb went off. The flying tiles aim at the
	 * centre of this cell, and the firework sprite is drawn around it.
	 */
	private static float bombY;
	/**
	 * Position of the sweep runner. It starts on the triggering cell and moves left for direction
	 * 0 or down for direction 1, wrapping around the board.
	 */
	private static float blasterX;
	private static float blasterY;
	/**
	 * The row or column where the sweep ends. It is one before the triggering position, with 0
	 * wrapping to 7, so the runner crosses every other cell of its line before it stops.
	 */
	private static int blasterIndex;
	/**
	 * When the bomb's firework frame was last re-timed. updateBomb adds the whole 30 ms steps that
	 * have passed since it.
	 */
	private static long bombFrameTime;
	/**
	 * Length of a time-attack game in minutes, read from GameActivity. Only 5, 10 and 30 select a
	 * high-score table, and submitScore also maps them to sub-modes 0, 1 and 2.
	 */
	private static int timeAttackMinutes;
	/**
	 * Firework frame counter. The firework is drawn while the counter is 47 or less, from a sheet
	 * of two rows of 16 frames. The bomb finishes once the counter is at least 32 and no flying
	 * tile is left.
	 */
	private static float bombProgress;
	/**
	 * Frame of the sweep runner's 8-frame strip. It wraps back to 0 once it passes 7.
	 */
	private static float blasterProgress;
	private static float bombX;
	/**
	 * 0 for a sweep along a row, which moves left, and 1 for a sweep down a column.
	 */
	private static int blasterDirection;
	private static long blasterStartTime;
	private static long blasterFrameTime;
	private static long blasterLastTime;
	/**
	 * Raised when a sweep starts. updateBlaster plays its sound once and clears it.
	 */
	private static boolean blasterPending;
	/**
	 * Raised when a bomb starts. updateBomb plays its sound once and clears it.
	 */
	private static boolean bombPending;
	private static boolean recordChecked;
	/**
	 * The 1-based place the finished score would take in the stored top ten, or -1 if it beats
	 * none of them. finishGame sets it.
	 */
	private static int rank;
	private static int lastHitType;
	/**
	 * One number whose meaning depends on the mode: seconds left in the mode 10 turn, seconds
	 * played in modes 11 and 13 (capped at 999), or minutes left in mode 12. The HUD shows it and
	 * saveGame stores it.
	 */
	private static int clockValue;
	/**
	 * Cells to clear to finish the level, computed as level * 10 + 100 from the level before it is
	 * incremented. Level 1 therefore needs 100 and level 4 needs 130.
	 */
	private static int levelTarget;
	/**
	 * Seconds per turn in mode 10, copied from the current levelConfigs entry. Every turn reset
	 * puts the deadline timeLimit + 1 seconds ahead.
	 */
	private static int timeLimit;
	public static boolean levelIntroRunning;
	private static long fallStartTime;
	private static long lastSwapTime;
	/**
	 * Cells removed since the last committed swap, counted across the whole cascade. dropCells
	 * compares it with the popup bands and with bestMatchCount when the board settles.
	 */
	private static int matchCount;
	/**
	 * Largest matchCount of the current level, shown as the longest rally on the level score
	 * screen.
	 */
	private static int bestMatchCount;
	/**
	 * Largest bestMatchCount over the finished levels. It is saved with the game and shown on the
	 * final score screen.
	 */
	private static int bestStreak;
	/**
	 * Per-level goal counters. firstGoalCount counts bomb tiles (30 to 33), secondGoalCount counts
	 * sweep tiles (16, 17), thirdGoalCount counts stones (kind 15) and fourthGoalCount counts worm
	 * locks removed by matches or effects. Each level adds them to the matching totals and resets
	 * them.
	 */
	private static int secondGoalCount;
	private static int firstGoalCount;
	private static int thirdGoalCount;
	private static int fourthGoalCount;
	/**
	 * Cells cleared toward levelTarget in this level. Each removed or blasted cell adds one, and
	 * the progress bar and its monkey marker are drawn from this value.
	 */
	private static int levelProgress;
	/**
	 * Last time the low-time warning played or a life was lost. The next warning waits until 10000
	 * ms after it.
	 */
	private static long lastWarningTime;
	private static boolean isGameOver;
	/**
	 * Set when a game starts. The next update frame that is neither in a combo nor suspended sets
	 * the first mode 10 deadline and clears the flag.
	 */
	private static boolean newTurnPending;
	/**
	 * Tells findMoveAndMark to flag the pair it finds. fillBoard clears it, so building a board
	 * searches for moves without marking anything.
	 */
	private static boolean markFoundMove;
	/**
	 * Latch that lets the automatic hint run only once per settled board. dropCells clears it
	 * every time a refill lands.
	 */
	private static boolean autoHintTried;
	/**
	 * Counts automatic hints that found a move. While it is above zero, no further automatic hint
	 * is tried.
	 */
	private static int autoHintCount;
	private static boolean moveAvailable;
	/**
	 * Whole seconds since gameStart in mode 12, shown in the HUD.
	 */
	private static int elapsedSeconds;
	/**
	 * Absolute time at which the mode 10 turn runs out. Many places push it to timeLimit + 1
	 * seconds from now, and clockValue is derived from it.
	 */
	private static long nextDeadline;
	/**
	 * Set the first time the board settles. From then on, update derives the mode 10 clockValue
	 * from nextDeadline.
	 */
	private static boolean timerStarted;
	/**
	 * Last time the mode 11 score drain was charged. At most one drain is charged per 1000 ms,
	 * covering the whole seconds since this time.
	 */
	private static long drainTickTime;
	/**
	 * Time of the last mode 12 autosave. saveGame runs again after 10000 ms, but only when the
	 * board is idle.
	 */
	private static long lastAutoTime;
	/**
	 * Seconds left in the current mode 12 minute, from 0 to 60. It is saved as a long and used to
	 * rebuild minuteStartTime when the game resumes.
	 */
	private static long minuteSecondsLeft;
	/**
	 * 0 before the first tap of a pair and 1 after it. selectTile starts a swap when it reaches 2,
	 * and then resets it.
	 */
	private static int tapCount;
	/**
	 * One Bundle reused for every message to the activity's handler. Each send overwrites only the
	 * keys it sets, so keys from an earlier send stay in it.
	 */
	private static Bundle messageData;
	/**
	 * Totals of the four goal counters for the whole run. They are saved with the game and shown
	 * after game over.
	 */
	private static int firstGoalTotal;
	private static int secondGoalTotal;
	private static int thirdGoalTotal;
	private static int fourthGoalTotal;
	/**
	 * Set by dropCells when a refill lands without making a new match. update consumes it once: it
	 * looks for a move, starts the turn timer, and then either saves or asks the activity what to
	 * do.
	 */
	private static boolean boardSettled;
	/**
	 * Must be the GameActivity, because update, useHint and drawScoreScreen cast it to reach its
	 * handler.
	 */
	private static Context context;
	/**
	 * Set when a saved game is loaded. The first mode 10 update then rebuilds nextDeadline from
	 * the restored clockValue.
	 */
	private static boolean restoreDeadline;
	private static int quakeTimer;
	private static int pendingCount;
	private static boolean bonusShown;
	private static boolean dragging;
	private static int comboTimer;
	private static int monkeyTimer;
	private static int frameSkip;
	private static int comboCount;
	private static int moveCount;
	private static int freezeCount;
	private static int lifeCount;
	private static long elapsedMs;
	private static long pauseStartTime;
	private static boolean firstRun;
	private static String scoreText;
	private static boolean showingReward;
	private static boolean hintRequested;
	private static boolean shuffling;
	private static boolean showingLevelUp;
	private static int plainMode;
	private static boolean bigMatch;
	private static float animProgress;
	private static float cellAlpha;
	private static int majorVersion;
	private static int minorVersion;
	private static int subVersion;
	private static int particleIndex;
	private static int backgroundIndex;
	private static int scoreUnit;
	private static int remainingScoreUnit;
	private static int chainCount;
	private static float arrowPhase;
	private static int extraScore;
	private static boolean inputEnabled;
	private static boolean boardBusy;
	private static boolean boardMoving;
	private static int gamePhase;
	private static int scoreMultiplier;
	private static int frameCounter;
	private static int barLength;
	private static int colorCount;
	private static int firstGoal;
	private static int secondGoal;
	private static int thirdGoal;
	private static int fourthGoal;
	private static long lastTouchTime;
	private static long resetTime;
	private static long pauseStart;
	private static long lastHintTime;
	private static long shakeStartTime;
	/**
	 * The swap that findHint found on the incoming board, as source cell and target neighbour. All
	 * four are -1 when there is none, and clearSelection clears worm locks at these two cells.
	 */
	private static int hintSourceRow;
	private static int hintSourceCol;
	private static int hintTargetRow;
	private static int hintTargetCol;
	/**
	 * Position of the floating score text. findMatches places it at the centre of the cleared run
	 * or at the effect cell, and render lets it rise from there.
	 */
	private static float scoreTextY;
	private static float scoreTextX;
	private static int scoreTextType;
	private static int selectedSlot;
	private static long lastUpdateTime;
	private static long lastInputTime = 0;
	private static int drainPerSecond;
	private static boolean flashing;
	private static boolean shaking;
	private static boolean glowing;
	private static boolean fading;
	private static boolean blinking;
	private static int hintFromRow;
	private static int stateTimer;
	private static int dragIndex;
	private static float dragX;
	private static float dragY;
	private static int pendingScore;
	private static boolean levelComplete;
	private static boolean moveCheckActive;
	private static boolean hintShown;
	private static int boardLeft;
	private static int boardTop;
	private static long levelStartTime;
	private static boolean firstFrame;
	private static long monkeyFrameTime;
	private static long lastSoundTime;
	/**
	 * The y at which the floating score text stops and is no longer drawn, 10 pixels above its
	 * starting point.
	 */
	private static int scoreTextTop;
	private static boolean expireLocked;
	private static boolean boardReady;
	/**
	 * The popup being shown, or -1 for none. dropCells starts the combo popups 0, 1, 3 and 4, and
	 * animateLevelEnd starts 5 when lives remain and 6 when they are gone. render grows and
	 * shrinks the popup and then sets this back to -1.
	 */
	private static int popupIndex;
	private static boolean swapActive;
	private static boolean fallActive;
	private static boolean clearActive;
	private static boolean refillActive;
	private static int tutorialTarget;
	private static boolean expireRequested;
	private static float shakeOffset;
	/**
	 * Popup animation state. The popup grows until popupScale reaches 1.6, plays the sound for its
	 * index, and then shrinks until the scale is back at 0.
	 */
	private static boolean popupGrowing;
	private static float popupScale;
	private static float popupWidth;
	private static float popupHeight;
	private static long popupTime;
	private static boolean levelUpShown;
	/**
	 * Scene 0 to 8 for mode 12, taken from the game view. It chooses that mode's background, fruit
	 * set and HUD colours.
	 */
	private static int selectedScene;
	/**
	 * Frame 0 to 3 of the monkey on the progress bar, stepped every 400 ms.
	 */
	private static int monkeyFrame;
	/**
	 * Alpha of the loading text. It rises by 10 per frame up to 255 and drops back to 100 once the
	 * board is shown.
	 */
	private static int loadingAlpha;
	private static int hintIndex;
	private static boolean selectionHidden;
	/**
	 * Sum of the four goals. refillBoard only turns a new tile into a special when its roll falls
	 * between 1 and this value.
	 */
	private static int specialChance;
	private static boolean animating;
	private static float fadeAlpha;
	private static float fadeTarget;
	private static float fadeStart;
	private static long animStart;
	/**
	 * Width of the progress bar, from 0 to 138 pixels, computed by updateProgressBar.
	 */
	private static int progressBarWidth;
	private static long lastFrameTime;
	private static boolean settled;
	private static boolean spawnedStone;
	private static boolean spawnedSquirrel;
	private static boolean spawnedMonkey;
	private static boolean spawnedBonus;
	private static int lastProgress;
	/**
	 * Text sent to the activity together with the game-over screen. It names the mode and the
	 * score reached.
	 */
	private static String shareText;
	/**
	 * Time of the last refillBoard call.
	 */
	private static long lastRefillTime = 0L;
	private static boolean backgroundCached;
	/**
	 * Width and height of the board in cells; nearly every loop runs over it.
	 */
	private static int BOARD_SIZE = 8;
	private static long lastTick = 0L;
	/**
	 * Set while a swap that made no match is animated back. On the next frame in which animateSwap
	 * moves nothing, it restores the two cells instead of committing them.
	 */
	private static boolean swappingBack;
	/**
	 * When the last bomb was triggered.
	 */
	private static long bombStartTime;


	static {
		// Only the arrays are created here. The GameState objects in cells and incomingTiles are
		// created in init, so init must run before anything reads a cell.
		cells = new GameState[8][8];
		incomingTiles = new GameState[8][8];
		levelConfigs = new Sprite[15];
		swapCount = 0;
		autoMoveDelay = 0;
		spriteIds = new int[37];
		pathLength = 0;
		pathIndex = 0;
		pathStep = 0;
		// Nine scenes of 13 entries each, filled in init.
		sceneTable = new int[9][13];
		sceneFruitCounts = new int[9];
		levelFruits = new int[9];
		difficultyIndex = 1;
		selected = new int[2][2];
		arrowDirection = 0;
		specialBands = new int[4];
		moveMap = new int[8][8];
		pathLength2 = 0;
		pathIndex2 = 0;
		pathStep2 = 0;
		cachedKinds = new int[8][8];
		boardCache = null;
		plainBackground = null;
		boardColorIndex = 0;
		swapPending = false;
		maxTime = 100;
		swapPair = new int[2][2];
		cursorNum = 0;
		chainTimeout = 0;
		isRefilling = false;
		gameStatePrefs = null;
		keyPrefix = null;
		// The HUD colours start as black until update reads them from sceneTable.
		timerColor = Color.BLACK;
		timerAltColor = Color.BLACK;
		scoreColor = Color.BLACK;
		scoreAltColor = Color.BLACK;
		secondaryColor = Color.BLACK;
		secondaryAltColor = Color.BLACK;
		challengeAltColor = Color.BLACK;
	}

	// Sets the target position of every cell that has to fall down in its column.
	private static void layoutColumns() {
		// Only destX, destY and falling change here; the kinds stay as they are. refillBoard,
		// called right after, builds the new kinds in incomingTiles, and dropCells moves the
		// falling cells down to destY while the incoming layer drops in above them.
		for (int col = 0; col < BOARD_SIZE; col++) {
			int emptyRows = 0;
			int lastEmpty = -1;
			int firstOccupied = -1;
			for (int row = 0; row < BOARD_SIZE; row++) {
				// firstOccupied is the first occupied row and lastEmpty the last empty row in this
				// column; emptyRows counts the empty rows.
				if (cells[row][col].kind >= 0 && firstOccupied == -1)
					firstOccupied = row;
				if (cells[row][col].kind < 0) {
					lastEmpty = row;
					emptyRows++;
				}
			}

			// A column with no occupied cell gets the range 0..8, so the loop below starts at row 0;
			// its rows are all empty and none is given a target.
			if (emptyRows == 8) {
				lastEmpty = 8;
				firstOccupied = 0;
			}
			// Only the occupied rows between the first occupied row and the last empty row move.
			// emptyRows becomes the empty rows below firstOccupied and drops by one at each empty row
			// passed, so it is always the number of empty rows below the cell.
			emptyRows -= firstOccupied;
			for (int row = firstOccupied; row < lastEmpty; row++) {
				if (cells[row][col].kind < 0) {
					emptyRows--;
					continue;
				}
				// destX is the column's own x, so a falling cell moves straight down.
				cells[row][col].destX = col * 40;
				// Each cell drops by the number of empty rows below it: with 40 px cells and an
				// 80 px top offset, row 2 with 3 empty rows below targets y = (2 + 3) * 40 + 80 =
				// 280.
				cells[row][col].destY = (row + emptyRows) * 40 + 80;
				// dropCells moves only cells with falling set, and clears the flag once y reaches
				// destY.
				cells[row][col].falling = true;
			}

		}

	}

	/**
	 * Draws and steps the fruits whose animating flag is set, leaving out locked cells, stones and
	 * kinds from 16 up, then draws every stone in a second pass. An animation that has run for
	 * more than 9000 ms ends for all cells of that kind at once.
	 */
	private static void drawAnimatedCells() {
		// The frame step grows with time since previousFrameTime, at 8 frames per second: 500 ms gives 4.
		float offset = (currentTime - previousFrameTime) / 1000.0F * 8.0F;

		for (int j = 0; j < BOARD_SIZE; j++) {
			for (int k = 0; k < BOARD_SIZE; k++) {
				if (cells[j][k].wormLocked || cells[j][k].kind >= 16 || cells[j][k].animating == false || cells[j][k].kind == 15)
					continue;
				hasMovingCells = true;

				if (currentTime - cells[j][k].animStartTime > 9000) {
					// The animation has run out: stop it on every cell of the same type.
					hasMovingCells = false;
					cells[j][k].animating = false;
					int i = cells[j][k].kind;
					for (int i1 = 0; i1 < BOARD_SIZE; i1++) {
						for (int i2 = 0; i2 < BOARD_SIZE; i2++) {
							if (cells[i1][i2].kind == i)
								cells[i1][i2].animating = false;
							if (cells[i1][i2].kind == 15)
								cells[i1][i2].animating = true;
						}

					}
					continue;
				}
				// A cell that starts at frame -1 is not drawn on this pass. The step below moves
				// it on, and the wrap sets it to 0 if it is still negative.
				if (cells[j][k].frame >= 0 && cells[j][k].frame < cells[j][k].frameCount) {
					// frameCount is forced to 8, so each slice is one eighth of the strip: frame
					// 5.7 gives u from 0.625 to 0.75.
					cells[j][k].frameCount = 8;
					int sx = (int) (cells[j][k].frame);
					float uStart = sx / (float) cells[j][k].frameCount;
					float uEnd = uStart + 1 / (float) cells[j][k].frameCount;
					if (cells[j][k].kind >= 0 && cells[j][k].kind <= 16)
						drawSpriteRegion(cells[j][k].kind, cells[j][k].x + -1.0F,
								cells[j][k].y + 1.0F, 40.0F, 40.0F, uStart, 0f,
								uEnd, 1.0F);
				}

				// The frame index grows with elapsed time rather than once per call, so the strip
				// plays at the same speed at any frame rate.
				cells[j][k].frame += offset;
				cells[j][k].frameTime = currentTime;
				if (cells[j][k].frame >= cells[j][k].frameCount || cells[j][k].frame < 0)
					cells[j][k].frame = 0;
			}
		}

		// Stones are not drawn here during the level end or the result popup, because
		// animateLevelEnd draws every tile at that time.
		if (levelEnding || resultPopupRunning)
			return;
		offset = (currentTime - previousFrameTime) / 1000.0F * 8.0F;
		for (int j = 0; j < BOARD_SIZE; j++) {
			for (int k = 0; k < BOARD_SIZE; k++) {
				if (cells[j][k].kind != 15)
					continue;
				cells[j][k].frameCount = 8;
				int sx = (int) (cells[j][k].frame);
				float uStart = sx / (float) cells[j][k].frameCount;
				float uEnd = uStart + 1 / (float) cells[j][k].frameCount;
				drawSpriteRegion(cells[j][k].kind, cells[j][k].x,
						cells[j][k].y, 40.0F, 40.0F, uStart, 0f, uEnd,
						1.0F);
				cells[j][k].frame += offset;
				cells[j][k].frameTime = currentTime;
				// Stones wrap when frame reaches frameCount - 1, so only columns 0 to 6 of their
				// strip are shown.
				if (cells[j][k].frame >= cells[j][k].frameCount - 1 || cells[j][k].frame < 0)
					cells[j][k].frame = 0;
			}
		}

	}

	/**
	 * Flies every tile from the centre of its cell toward (175, 220), sizing it along a sine arc.
	 * Once no tile is flying, or once 2500 ms have passed, it starts the result popup and clears
	 * levelEnding.
	 */
	private static void animateLevelEnd() {
		isRefilling = true;
		// Movement per frame scales with time since previousFrameTime (3.5 px per 20 ms) and is capped at
		// 10 px, so a long pause cannot jump a cell past its target.
		float offset = (currentTime - previousFrameTime) / 20.0F * 3.5F;
		if (offset > 10.0)
			offset = 10f;

		// All particles are switched off so none linger over the flying tiles.
		for (int i = 0; i < 300; i++) {
			if (particles[i].active) {
				particles[i].active = false;
			}
		}
		// ac stays true only if no tile was flying this frame.
		boolean ac = true;
		for (int i = 0; i < BOARD_SIZE; i++) {
			for (int j = 0; j < BOARD_SIZE; j++) {
				if (cells[i][j].flying) {
					if (i < 0 || j < 0 || i > 7 || j > 7) {
						ac = false;
						continue;
					}
					float _x1_p0 = cells[i][j].destX;
					float _y1_p0 = cells[i][j].destY;
					float _x2_p0 = cells[i][j].flyX;
					float _y2_p0 = cells[i][j].flyY;
					float curDist = (float) Math
							.sqrt((_x2_p0 - _x1_p0) * (_x2_p0 - _x1_p0)
									+ (_y2_p0 - _y1_p0) * (_y2_p0 - _y1_p0));
					float remain = cells[i][j].flightDistance - curDist;
					float _x1_p1 = cells[i][j].destX;
					float _y1_p1 = cells[i][j].destY;
					float _x2_p1 = cells[i][j].x;
					float _y2_p1 = cells[i][j].y;
					float initialDist = (float) Math
							.sqrt((_x2_p1 - _x1_p1) * (_x2_p1 - _x1_p1)
									+ (_y2_p1 - _y1_p1) * (_y2_p1 - _y1_p1));
					float _x1_p2 = cells[i][j].destX - cells[i][j].x;
					float _y1_p2 = cells[i][j].destY - cells[i][j].y;
					// x and y stay at the cell centre while flyX and flyY move, so the direction
					// and the divisor initialDist stay the same for the whole flight.
					cells[i][j].flyX = _x1_p2 / initialDist * offset + cells[i][j].flyX;
					cells[i][j].flyY = _y1_p2 / initialDist * offset + cells[i][j].flyY;
					// Size of the flying sprite follows a sine arc over the path.
					float y = (float) Math.sin(curDist * 90.0F / initialDist * 3.14F / 180.0F) * 40.0F;
					if (y < 2)
						y = 0;
					cells[i][j].tileSize = (int) (y);
					// Flight ends once the cell is within 10 px of flightDistance from its target.
					if (remain > cells[i][j].flightDistance - 10.0F) {
						cells[i][j].tileSize = 0.0F;
						cells[i][j].flying = false;
					}
					ac = false;
				}
				if (cells[i][j].kind != CELL_SPECIAL_ACTIVE && cells[i][j].kind != CELL_RESERVED_32 && cells[i][j].kind != CELL_SPECIAL_LOCKED_2 && cells[i][j].kind != CELL_SPLASH_ACTIVE) {
					drawSpriteWithFlag(cells[i][j].kind, cells[i][j].flyX - 20.0F,
							cells[i][j].flyY - 20.0F,
							cells[i][j].tileSize, cells[i][j].tileSize, false);
				} else {
					drawSpriteWithFlag(cells[i][j].kind, cells[i][j].flyX - 20.0F,
							cells[i][j].flyY - 20.0F,
							cells[i][j].tileSize, cells[i][j].tileSize, false);
				}

			}
		}
		// Popup 6 follows a lost game and popup 5 a finished level. render later sets popupIndex
		// back to -1, and that makes update call finishGame.
		if (levelEnding && ac || currentTime - levelEndTime > 2500L) {
			if (lives <= 0)
				beginTransition(6);
			else
				beginTransition(5);
			resultPopupRunning = true;
			levelEnding = false;
		}

		// Holding gameStart at now keeps the counted-up clocks from counting the ending animation.
		gameStart = currentTime;

	}

	/**
	 * Draws the four-frame hint sheet under every hintMarked cell during the 3000 ms after the
	 * hint was set. A still fruit is redrawn on top at 38 pixels so that it stays visible.
	 */
	private static void drawHintHighlights() {
		float offset = (currentTime - previousFrameTime) / 800.0F * 4.0F;
		for (int i = 0; i < BOARD_SIZE; i++) {
			for (int j = 0; j < BOARD_SIZE; j++) {
				// Highlights show for only 3 s after hintShownTime.
				if (cells[i][j].hintMarked && currentTime - hintShownTime <= 3000L) {
					if (pulsePhase >= 0 && pulsePhase < 4.0F) {
						// Adding 0.5 before truncation rounds the phase: 2.6 gives frame 3, which
						// is u 0.75 to 1.0.
						float sx = (int) (0.5 + pulsePhase) / 4.0F;
						renderer.drawBitmapRegion(spriteIds[18],
								cells[i][j].x + -1.0F, cells[i][j].y + 1.0F,
								40.0F, 40.0F, sx, 0f,
								sx + 0.25f, 1.0F);

						// The fruit is redrawn over the highlight only when it is not animated;
						// animated cells are drawn by drawAnimatedCells.
						if (cells[i][j].animating == false)
							drawSprite(cells[i][j].kind, cells[i][j].x + -1.0F,
									cells[i][j].y + 1.0F, 38.0F,
									38.0F);
					}

					// The phase advances four frames per 800 ms and wraps to 0 once it passes 3,
					// so with one marked cell the pulse repeats about every 600 ms.
					pulsePhase += offset;
					if (pulsePhase > 3.0F)
						pulsePhase = 0;
				}
			}
		}

	}

	/**
	 * Draws the hint arrow next to every hintArrow cell, in the direction findMove chose. The
	 * arrow sits 20 pixels off the cell on the side the fruit should move toward.
	 */
	private static void drawArrows() {
		float offset = (currentTime - previousFrameTime) / 800.0F * 4.0F;
		for (int i = 0; i < BOARD_SIZE; i++) {
			for (int j = 0; j < BOARD_SIZE; j++) {
				if (cells[i][j].hintArrow) {
					// pulsePhase is shared with drawHintHighlights, so both effects step the same
					// pulse.
					if (pulsePhase >= 0 && pulsePhase < 4.0F) {
						float sx = (int) (0.5 + pulsePhase) / 4.0F;
						float sxEnd = sx + 0.25f;
						// One row of the arrow sheet per direction.
						if (arrowDirection == 0) {
							renderer.drawBitmapRegion(
									com.tszmso.eatfruit.R.drawable.arrow_128x128,
									cells[i][j].x - 20.0F, cells[i][j].y + 4.0F,
									32.0F, 32.0F,
									sx, 0f, sxEnd, 0.25f);
						} else if (arrowDirection == 1) {
							renderer.drawBitmapRegion(
									com.tszmso.eatfruit.R.drawable.arrow_128x128,
									cells[i][j].x + 4.0F, cells[i][j].y - 20.0F,
									32.0F, 32.0F,
									sx, 0.25f, sxEnd, 0.5f);
						} else if (arrowDirection == 2) {
							renderer.drawBitmapRegion(
									com.tszmso.eatfruit.R.drawable.arrow_128x128,
									cells[i][j].x + 20.0F, cells[i][j].y + 4.0F,
									32.0F, 32.0F,
									sx, 0.5f, sxEnd, 0.75f);
						} else if (arrowDirection == 3) {
							renderer.drawBitmapRegion(
									com.tszmso.eatfruit.R.drawable.arrow_128x128,
									cells[i][j].x + 4.0F, cells[i][j].y + 20.0F,
									32.0F, 32.0F,
									sx, 0.75f, sxEnd, 1.0f);
						}
					}

					pulsePhase += offset;
					if (pulsePhase > 3.0F)
						pulsePhase = 0;
				}
			}
		}

	}

	// Counts down locked cells and spreads the lock to free neighbours when a countdown runs out.
	private static void updateWormLocks() {
		// The worm strip steps eight frames per 800 ms.
		float offset = (currentTime - previousFrameTime) / 800.0F * 8.0F;
		for (int i = 0; i < BOARD_SIZE; i++) {
			boolean spreadThisRow = false;
			for (int j = 0; j < BOARD_SIZE; j++) {
				if (cells[i][j].wormLocked) {
					cells[i][j].frameCount = 8;
					cells[i][j].animating = false;
					// A lock whose countdown has reached 0 acts only when its cell and the whole
					// board are idle: no fall, flight, swap or burst on the cell, no pending
					// match, and no clearing, drop or swap phase.
					if ((!cells[i][j].falling) && (!cells[i][j].flying)
							&& cells[i][j].swapping == false && cells[i][j].bursting == false
							&& cells[i][j].wormCountdown <= 0 && !matchFound && !spreadThisRow
							&& cellsClearing == false && refillDropping == false
							&& swapRunning == false) {
						// lockedCount is the number of locked cells on the board before any
						// spreading.
						int lockedCount = 0;
						for (int i1 = 0; i1 < BOARD_SIZE; i1++) {
							for (int j1 = 0; j1 < BOARD_SIZE; j1++) {
								if (cells[i1][j1].wormLocked) {
									lockedCount++;
								}
							}
						}
						// With 16 or more locks no new lock is added, but the expired locks are
						// still re-armed by the loop below.
						if (lockedCount < 16) {
							for (int i1 = 0; i1 < BOARD_SIZE; i1++) {
								for (int j1 = 0; j1 < BOARD_SIZE; j1++) {
									// Each lock that has run down to 0 may add one new lock in its
									// 3x3 neighbourhood. Stones and the special kinds are never
									// locked.
									if (cells[i1][j1].wormLocked && cells[i1][j1].wormCountdown <= 0) {
										boolean freeNeighbour = false;
										// look for a free neighbour the lock can spread to
										for (int i2 = i1 - 1; i2 <= i1 + 1; i2++) {
											for (int j2 = j1 - 1; j2 <= j1 + 1; j2++) {
												if (i2 < 0 || i2 > 7 || j2 < 0
														|| j2 > 7
														|| cells[i2][j2].wormLocked
														|| cells[i2][j2].kind == CELL_SPLASH_LOCKED
														|| cells[i2][j2].kind == CELL_SPLASH_ACTIVE
														|| cells[i2][j2].kind == 15
														|| cells[i2][j2].kind == CELL_SPECIAL_LOCKED
														|| cells[i2][j2].kind == CELL_SPECIAL_ACTIVE
														|| cells[i2][j2].kind == CELL_RESERVED_32
														|| cells[i2][j2].kind == CELL_SPECIAL_LOCKED_2)
													continue;
												freeNeighbour = true;
												break;
											}
											if (freeNeighbour)
												break;
										}
										// lockedCount grows as locks spread, so once it reaches 16 the
										// scan of this row stops.
										if (freeNeighbour && lockedCount >= 16)
											break;
										int i2, j2;
										// Random offsets of -1, 0 or +1 are tried until they land
										// on a free neighbour. The scan above proved such a
										// neighbour exists, so the loop ends.
										while (freeNeighbour) {
											i2 = (i1 - 1) + nextRandom() % 3;
											j2 = (j1 - 1) + nextRandom() % 3;
											if (i2 < 0 || i2 > 7 || j2 < 0
													|| j2 > 7
													|| cells[i2][j2].wormLocked
													|| cells[i2][j2].kind == CELL_SPLASH_LOCKED
													|| cells[i2][j2].kind == CELL_SPLASH_ACTIVE
													|| cells[i2][j2].kind == 15
													|| cells[i2][j2].kind == CELL_SPECIAL_LOCKED
													|| cells[i2][j2].kind == CELL_SPECIAL_ACTIVE
													|| cells[i2][j2].kind == CELL_RESERVED_32
													|| cells[i2][j2].kind == CELL_SPECIAL_LOCKED_2)
												continue;
											freeNeighbour = false;
											cells[i2][j2].wormLocked = true;

											cells[i2][j2].wormCountdown = nextRandom() % 7 + 2;
											cells[i2][j2].frameCount = 8;
											cells[i2][j2].frame = 0;
											cells[i2][j2].frameTime = currentTime;
											lockedCount++;
										}
									}
								}
							}
						}
						// Every lock still at 0 gets a fresh countdown from 2 to 8, including the
						// locks that have just spread.
						for (int i1 = 0; i1 < BOARD_SIZE; i1++) {
							for (int j1 = 0; j1 < BOARD_SIZE; j1++) {
								if (cells[i1][j1].wormCountdown <= 0 && cells[i1][j1].wormLocked
										&& cells[i1][j1].kind != CELL_SPLASH_LOCKED
										&& cells[i1][j1].kind != 15
										&& cells[i1][j1].kind != CELL_SPECIAL_LOCKED
										&& cells[i1][j1].kind != CELL_SPECIAL_ACTIVE
										&& cells[i1][j1].kind != CELL_RESERVED_32
										&& cells[i1][j1].kind != CELL_SPECIAL_LOCKED_2) {
									cells[i1][j1].wormLocked = true;

									cells[i1][j1].wormCountdown = nextRandom() % 7 + 2;
									cells[i1][j1].frameCount = 8;
									cells[i1][j1].frame = 0;
									cells[i1][j1].frameTime = currentTime;

								}
							}
						}
						clearSelection();
						// The lock that triggered this pass gets its own new countdown and
						// restarts its strip at frame 0.
						cells[i][j].wormCountdown = nextRandom() % 7 + 2;
						cells[i][j].frame = 0;
						cells[i][j].frameTime = currentTime;
						// spreadThisRow allows only one spread per row in each call.
						spreadThisRow = true;
					}
					// The countdown is drawn over every locked cell on every frame, 15 pixels
					// below the cell top at size 20.
					renderer.drawTextWithSize("" + cells[i][j].wormCountdown,
							(int) cells[i][j].x,
							(int) cells[i][j].y + 15, 20, -1);

					if (cells[i][j].frame >= 0 && cells[i][j].frame < cells[i][j].frameCount) {
						int sx = (int) (cells[i][j].frame);
						float uStart = sx / (float) cells[i][j].frameCount;
						float uEnd = uStart + 1 / (float) cells[i][j].frameCount;
						// The worm sprite is shifted 12 pixels to the right and sliced like the
						// other 8-frame strips.
						drawSpriteRegion(29, cells[i][j].x + -1.0F + 12.0F,
								cells[i][j].y + 1.0F, 40.0F, 40.0F,
								uStart, 0f, uEnd, 1.0F);
					}
					cells[i][j].frame += offset;
					cells[i][j].frameTime = currentTime;
					if (cells[i][j].frame >= cells[i][j].frameCount || cells[i][j].frame < 0)
						cells[i][j].frame = 0;
				}
			}
		}
	}


    // Draws the sweeping beam, marks the cells it crosses and ends the effect once it reaches its line.
    private static void updateBlaster() {
        // Milliseconds since the last frame; every step below is scaled from it.
        float time = currentTime - previousFrameTime;
        float frame = time / 800.0f * 16.0f;
        boolean lineDone = false;
        for (int i = 0; i < GRID_SIZE; i++) {
            for (int j = 0; j < GRID_SIZE; j++) {
                // Cells taken by the sweep are drawn whole until their burst begins, while
                // glowFrame is still below 1.
                if (cells[i][j].flying && cells[i][j].kind >= 0 && cells[i][j].glowFrame >= 0.0f && cells[i][j].glowFrame < 1.0f && cells[i][j].kind < 16) {
                    drawSpriteWithFlag(cells[i][j].kind, cells[i][j].x + -1.0f, cells[i][j].y + 1.0f, 38.0f, 38.0f, false);
                }
                if (cells[i][j].beamHit && cells[i][j].glowFrame >= 0.0f && cells[i][j].glowFrame < 16.0f) {
                    // The burst has 16 frames in a 4 by 4 sheet. The rounded frame picks a row by
                    // quarters and then a column inside it, so frame 6 uses v 0.25 to 0.5 and u
                    // 0.5 to 0.75.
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
                    // The 180-pixel burst is centred on the 40-pixel cell by shifting it 70 pixels
                    // up and left.
                    renderer.drawBitmapRegion(spriteIds[23], cells[i][j].x - 70.0f, cells[i][j].y - 70.0f, 180.0f, 180.0f, dj, offset, dk, di);
                    // The burst runs 16 frames per 800 ms, and once glowFrame reaches 16 it is no
                    // longer drawn.
                    cells[i][j].glowFrame = cells[i][j].glowFrame + frame;
                }
            }
        }
        if (currentTime - blasterStartTime > 60L) {
            blasterStartTime = currentTime;
        }
        float beamStep = time / 800.0f * 8.0f;
        // The runner is an 8-frame strip: sprite 21 for a row sweep and sprite 22 for a column
        // sweep, each offset so that it sits on the line.
        if (blasterProgress <= 7.0f) {
            float fi = (int) blasterProgress / 8.0f;
            float fj = fi + 0.125f;
            if (blasterDirection == 0) {
                drawSpriteRegion(21, blasterX - 5.0f, blasterY - 10.0f, 50.0f, 50.0f, fi, 0.0f, fj, 1.0f);
            }
            if (blasterDirection == 1) {
                drawSpriteRegion(22, blasterX - 8.0f, blasterY - 24.0f, 64.0f, 64.0f, fi, 0.0f, fj, 1.0f);
            }
            blasterProgress += beamStep;
            blasterFrameTime = currentTime;
        }
        if (blasterProgress > 7.0f) {
            blasterProgress = 0.0f;
        }
        // The runner moves 3 pixels per 20 ms.
        float sweepStep = time / 20.0f * 3.0f;
        // A row sweep moves left from the triggering cell and wraps from x 0 to 320. From column 3
        // it passes columns 2, 1, 0, 7, 6 and 5, and it stops on entering column 4.
        if (blasterDirection == 0) {
            int column = (int) ((blasterX -= sweepStep) / 40.0f);
            int endColumn = blasterIndex + 2;
            if (endColumn == 8) {
                endColumn = 0;
            }
            // The beam stops at blasterIndex + 2, wrapping 8 to column 0; since endColumn can never be
            // 9 here, the ternary always yields endColumn itself. Example: blasterIndex 6 gives end
            // column 0, blasterIndex 3 gives column 5.
            lineDone = column == (endColumn == 9 ? 2 : endColumn);
            if (blasterX <= 0.0f) {
                blasterX = 320.0f;
            }
        } else {
            // A column sweep moves down and wraps from y 400 to 80. From row 3 it passes rows 4 to
            // 7 and then 0 and 1, and it stops on entering row 2.
            if ((int) (((blasterY = sweepStep + blasterY) - 80.0f) / 40.0f) == blasterIndex) {
                lineDone = true;
            }
            if (blasterY >= 400.0f) {
                blasterY = 80.0f;
            }
        }
        blasterLastTime = currentTime;
        // The cell under the runner is marked beamHit once, which starts its burst above;
        // lastHitType keeps the kind of the last cell reached.
        int targetX = (int) (blasterX / 40.0f);
        int targetY = (int) ((blasterY - 80.0f) / 40.0f);
        if (targetY >= 0 && targetY < 8 && targetX >= 0 && targetX < 8 && !cells[targetY][targetX].beamHit) {
            cells[targetY][targetX].beamHit = true;
            lastHitType = cells[targetY][targetX].kind;
        }
        if (soundEnabled && specialSoundEnabled && blasterPending) {
            GameView.playSound(4);
            blasterPending = false;
        }
        // Ending clears only the flying cells, empties them while keeping their old type in
        // count, and then refills; layoutColumns has to run before refillBoard.
        if (lineDone) {
            cellsClearing = false;
            blasterActive = false;
            for (int i2 = 0; i2 < BOARD_SIZE; i2++) {
                for (int j = 0; j < BOARD_SIZE; j++) {
                    if (cells[i2][j].flying) {
                        cells[i2][j].beamHit = false;
                        cells[i2][j].flying = false;
                        cells[i2][j].previousKind = cells[i2][j].kind;
                        cells[i2][j].kind = CELL_EMPTY;
                        cells[i2][j].animating = false;
                    }
                }
            }
            layoutColumns();
            refillBoard();
            return;
        }
    }

    // Draws the firework and moves the flying fruits towards their targets, shrinking them on the way.
    private static void updateBomb() {
        // Frames 0 to 15 come from the top half of the sheet and frames from 16 on from the bottom
        // half, each one sixteenth wide. Frame 20 therefore uses u 0.25 to 0.3125 in the lower
        // row.
        if (bombProgress <= 47.0f) {
            float y2 = 0.5f;
            float x1 = bombProgress / 16.0f;
            float x2 = x1 + 0.0625f;
            float y1;
            if (bombProgress >= 16.0f) {
                y1 = 0.5f;
                y2 = 1.0f;
                x1 = (bombProgress - 16.0f) / 16.0f;
                x2 = x1 + 0.0625f;
            } else {
                y1 = 0.0f;
            }
            // The firework is drawn at 64 pixels, 12 pixels left of and 24 above the bomb cell.
            drawSpriteRegion(20, bombX - 12.0f, bombY - 24.0f, 64.0f, 64.0f, x1, y1, x2, y2);
            if (currentTime - bombFrameTime >= 2L) {
                // The frame advances by whole 30 ms steps of elapsed time, so gaps under 30 ms add
                // nothing until bombFrameTime is reset.
                bombProgress += (currentTime - bombFrameTime) / 30L;
            }
        }
        if (soundEnabled && specialSoundEnabled && bombPending) {
            GameView.playSound(2);
            bombPending = false;
        }
        // Flying tiles move 16 pixels per 300 ms, capped at 4 pixels per frame.
        float time = (currentTime - previousFrameTime) / 300.0f * 16.0f;
        if (time > 4.0f) {
            time = 4.0f;
        }
        boolean allDone = true;
        for (int i = 0; i < BOARD_SIZE; i++) {
            for (int j = 0; j < BOARD_SIZE; j++) {
                if (cells[i][j].flying && cells[i][j].kind >= 0) {
                    float destX = cells[i][j].destX;
                    // Tiles aim 40 pixels below destY. findMatches set destY to bombY - 20 and
                    // destX to bombX + 20, so the actual target is the centre of the bomb cell.
                    float destY = cells[i][j].destY + 40.0f;
                    float x0 = cells[i][j].destX;
                    float y0 = cells[i][j].destY + 40.0f;
                    float flyX = cells[i][j].flyX;
                    float flyY = cells[i][j].flyY;
                    float dist = (float) Math.sqrt((flyX - destX) * (flyX - destX) + (flyY - destY) * (flyY - destY));
                    float startX = cells[i][j].destX;
                    float startY = cells[i][j].destY + 40.0f;
                    float drawX = cells[i][j].x;
                    float drawY = cells[i][j].y;
                    float distToDest = (float) Math.sqrt((drawX - startX) * (drawX - startX) + (drawY - startY) * (drawY - startY));
                    float dx = cells[i][j].destX - cells[i][j].x;
                    float dy = cells[i][j].destY + 40.0f - cells[i][j].y;
                    // The direction is taken from x and y, which stay at the cell's origin, so
                    // every step follows the same straight line.
                    cells[i][j].flyX = dx / distToDest * time + cells[i][j].flyX;
                    cells[i][j].flyY = dy / distToDest * time + cells[i][j].flyY;
                    // On the first frame of a flight, lastDistance starts as the whole distance.
                    if (cells[i][j].lastDistance == 0.0f) {
                        cells[i][j].lastDistance = distToDest;
                    }
                    float size;
                    // While the tile is still closing in, its size follows a sine of the fraction
                    // of the path left: 40 pixels at the start, shrinking toward 0 near the
                    // centre. Once the distance starts growing again the size drops to 1, which
                    // empties the cell below.
                    if (dist <= cells[i][j].lastDistance) {
                        size = (float) (Math.sin(dist * 90.0 / distToDest * 3.14 / 180.0) * 40.0);
                    } else {
                        size = 1.0f;
                    }
                    cells[i][j].tileSize = size;
                    // Under 2 px the fruit counts as arrived: its size is reset for reuse and the
                    // cell emptied, keeping the old type in previousKind.
                    if (size < 2.0f) {
                        cells[i][j].tileSize = 40.0f;
                        cells[i][j].previousKind = cells[i][j].kind;
                        cells[i][j].kind = CELL_EMPTY;
                        allDone = false;
                    } else {
                        cells[i][j].lastDistance = dist;
                        int type = cells[i][j].kind;
                        // Stones and the special kinds are not drawn while they fly here.
                        if (type != 15 && type != CELL_SPECIAL_LOCKED && type != CELL_SPECIAL_ACTIVE && type != CELL_RESERVED_32 && type != CELL_SPECIAL_LOCKED_2 && type != CELL_SPLASH_LOCKED && type != CELL_SPLASH_ACTIVE) {
                            if (cells[i][j].flyX == x0 && cells[i][j].flyY == y0) {
                                cells[i][j].flying = false;
                            }
                            drawSpriteWithFlag(cells[i][j].kind, cells[i][j].flyX, cells[i][j].flyY, cells[i][j].tileSize, cells[i][j].tileSize, false);
                        }
                        allDone = false;
                    }
                }
            }
        }
        if (currentTime - bombFrameTime > 40L) {
            bombFrameTime = System.currentTimeMillis();
        }
        // To end the bomb, the flying flag is cleared on every tile that took part, the tiles
        // still holding a kind are emptied, and the board goes to layoutColumns and refillBoard.
        // cellsClearing and bombEffect are dropped first so that the refill's own phases can
        // start.
        if (bombProgress >= 32.0f && allDone) {
            cellsClearing = false;
            bombEffect = false;
            for (int i = 0; i < BOARD_SIZE; i++) {
                for (int j = 0; j < BOARD_SIZE; j++) {
                    if (cells[i][j].flying) {
                        cells[i][j].lastDistance = 0.0f;
                        cells[i][j].flying = false;
                        cells[i][j].previousKind = cells[i][j].kind;
                        cells[i][j].kind = CELL_EMPTY;
                    }
                }
            }
            layoutColumns();
            refillBoard();
            return;
        }
    }

    private static void animateSpecial() {
        // Eight frames per 800 ms.
        float frame = (currentTime - previousFrameTime) / 800.0f * 8.0f;
        for (int i = 0; i < BOARD_SIZE; i++) {
            for (int j = 0; j < BOARD_SIZE; j++) {
                // Handles kinds 30 to 33. A freshly placed 30 becomes 31 and starts its strip at
                // frame 0.
                if (cells[i][j].kind == CELL_SPECIAL_LOCKED || cells[i][j].kind == CELL_SPECIAL_ACTIVE || cells[i][j].kind == CELL_RESERVED_32 || cells[i][j].kind == CELL_SPECIAL_LOCKED_2) {
                    cells[i][j].frameCount = 8;
                    if (cells[i][j].kind == CELL_SPECIAL_LOCKED) {
                        cells[i][j].kind = CELL_SPECIAL_ACTIVE;
                        cells[i][j].frame = 0.0f;
                        cells[i][j].frameTime = currentTime;
                    }
                    if (cells[i][j].frame >= 0.0f && cells[i][j].frame < cells[i][j].frameCount) {
                        float fi = (float) (int) cells[i][j].frame / cells[i][j].frameCount;
                        float fj = fi + 1.0f / cells[i][j].frameCount;
                        float tempSize = 40.0f;
                        int y;
                        if (cells[i][j].kind == CELL_SPECIAL_ACTIVE) {
                            tempSize = 40.0f;
                            y = 0;
                        } else if (cells[i][j].kind == CELL_SPECIAL_LOCKED_2) {
                            // Kind 33 is drawn larger, at 49 pixels, and 5 pixels higher.
                            tempSize = 49.0f;
                            y = -5;
                        } else {
                            y = 0;
                        }
                        drawSpriteRegion(cells[i][j].kind, cells[i][j].x, y + cells[i][j].y, tempSize, tempSize, fi, 0.0f, fj, 1.0f);
                    }
                    cells[i][j].frame = cells[i][j].frame + frame;
                    cells[i][j].frameTime = currentTime;
                    if (cells[i][j].frame < 0.0f) {
                        cells[i][j].frame = 0.0f;
                    }
                    if (cells[i][j].frame >= cells[i][j].frameCount) {
                        // The first cycle repeats once before the sprite moves on to a random next one.
                        if (cells[i][j].kind == CELL_SPECIAL_ACTIVE && cells[i][j].loopCount == 0) {
                            cells[i][j].kind = CELL_SPECIAL_ACTIVE;
                            cells[i][j].loopCount = 1;
                        } else {
                            // Otherwise the kind steps forward by 1 or 2 at random, and anything
                            // past 33 returns to 31 with loopCount 0. So 31 plays twice, then 32
                            // or 33 follows, and then the cycle starts again.
                            cells[i][j].kind = nextRandom() % 2 + 1 + cells[i][j].kind;
                        }
                        cells[i][j].frame = 0.0f;
                        cells[i][j].frameTime = currentTime;
                        if (cells[i][j].kind < CELL_SPECIAL_ACTIVE || cells[i][j].kind > CELL_SPECIAL_LOCKED_2) {
                            cells[i][j].kind = CELL_SPECIAL_ACTIVE;
                            cells[i][j].loopCount = 0;
                        }
                    }
                }
            }
        }
    }

    private static void animateSplash() {
        // Turns a 16 into a 17 the first time it is seen and then loops the 17 strip, drawn 5
        // pixels to the left at 42 pixels.
        float frame = (currentTime - previousFrameTime) / 800.0f * 8.0f;
        for (int i = 0; i < BOARD_SIZE; i++) {
            for (int j = 0; j < BOARD_SIZE; j++) {
                if (cells[i][j].kind == CELL_SPLASH_LOCKED || cells[i][j].kind == CELL_SPLASH_ACTIVE) {
                    cells[i][j].frameCount = 8;
                    if (cells[i][j].kind == CELL_SPLASH_LOCKED) {
                        cells[i][j].kind = CELL_SPLASH_ACTIVE;
                        cells[i][j].frame = 0.0f;
                        cells[i][j].frameTime = currentTime;
                    }
                    if (cells[i][j].frame >= 0.0f && cells[i][j].frame < cells[i][j].frameCount) {
                        float fi = (float) (int) cells[i][j].frame / cells[i][j].frameCount;
                        float fj = fi + 1.0f / cells[i][j].frameCount;
                        drawSpriteRegion(cells[i][j].kind, cells[i][j].x - 5.0f, cells[i][j].y, 42.0f, 42.0f, fi, 0.0f, fj, 1.0f);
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

    /**
     * Draws one 20-pixel heart per life at y 50, 25 pixels apart, so three lives sit at x 10, 35
     * and 60.
     */
    private static void drawLives() {
        int i = 0;
        int posX = 10;
        while (i < lives) {
            renderer.drawBitmap(spriteIds[27], posX, 50.0f, 20.0f, 20.0f);
            i++;
            posX += 25;
        }
    }

    /**
     * Moves and draws the active particles, then advances the pop animation of freed worm cells
     * and lets each pop spread to its neighbours after 300 ms. Nothing here runs during the level
     * end.
     */
    private static void updateParticles() {
        if (!levelEnding) {
            float time = currentTime - previousFrameTime;
            float frame = time / 600.0f * 8.0f;
            for (int i = 0; i < 300; i++) {
                if (particles[i].active) {
                    // Each particle keeps the eighth of the sheet chosen for it when it spawned.
                    float fi = particles[i].frameIndex / 8.0f;
                    float fj = fi + 0.125f;
                    float tempSize = particles[i].scale * 24.0f;
                    if (fi > 7.0f) {
                        fi = 0.0f;
                    }
                    renderer.drawBitmapRegion(com.tszmso.eatfruit.R.drawable.brokenworms_256x32, particles[i].position[0], particles[i].position[1], tempSize, tempSize, fi, 0.0f,
                            fj, 1.0f);
                    // velocity holds a unit direction and speed its length, so each move is
                    // direction times speed times seconds.
                    particles[i].position[0] += particles[i].velocity[0] * (time / 1000.0f) * particles[i].speed;
                    particles[i].position[1] += particles[i].velocity[1] * (time / 1000.0f) * particles[i].speed;
                    particles[i].velocity[0] = particles[i].velocity[0] * particles[i].speed;
                    // A downward term proportional to speed and elapsed time bends the path. The
                    // vector is then split back into a unit direction and a new speed, so the
                    // speed grows from frame to frame.
                    particles[i].velocity[1] = particles[i].velocity[1] * particles[i].speed + particles[i].speed * (time / 1000.0f) * 3.0f;
                    float speed = (float) Math.sqrt(particles[i].velocity[0] * particles[i].velocity[0] + particles[i].velocity[1] * particles[i].velocity[1]);
                    if (speed > 0.0f) {
                        particles[i].speed = speed;
                        particles[i].velocity[0] = particles[i].velocity[0] / speed;
                        particles[i].velocity[1] = particles[i].velocity[1] / speed;
                    }
                    // Scale grows by at least 1.6 times per frame up to maxScale, so a start of
                    // 0.4 becomes 0.64 and then 0.8.
                    particles[i].scale = particles[i].scale * (1.6f + time / 1000.0f / 4.0f);
                    if (particles[i].scale > particles[i].maxScale) {
                        particles[i].scale = particles[i].maxScale;
                    }
                    if (particles[i].position[0] < 0.0f || particles[i].position[0] > 320.0f || particles[i].position[1] < 0.0f || particles[i].position[1] > 480.0f) {
                        particles[i].active = false;
                    }
                }
            }
            for (int i2 = 0; i2 < BOARD_SIZE; i2++) {
                for (int j = 0; j < BOARD_SIZE; j++) {
                    if (cells[i2][j].popping) {
                        cells[i2][j].popFrame = cells[i2][j].popFrame + frame;
                        cells[i2][j].animating = false;
                        if (cells[i2][j].popFrame >= 8.0f) {
                            cells[i2][j].popping = false;
                        }
                        // After 300 ms a popping cell frees its own locked neighbours, so a freed
                        // group opens one cell after another. Neighbours already freed are no
                        // longer locked, so the calls on later frames leave them alone.
                        if (currentTime - cells[i2][j].popStartTime > 300.0) {
                            revealNeighbors(i2, j);
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Called once the result popup has shrunk away. A run with lives left goes to state 3. A lost
     * run goes to state 4 and works out where its score would rank.
     */
    private static void finishGame() {
        gameEndState = 2;
        if (lives > 0) {
            state = 3;
        } else if (lives <= 0) {
            state = 4;
            if (!recordChecked) {
                long[] trend = new long[10];
                int currentScore = score;
                String base = null;
                // Each mode has its own table prefix, and mode 11 and the three time-attack
                // lengths each keep a separate table.
                if (gameMode == 10) {
                    base = "fruited2v1.0.0_cl";
                } else if (gameMode == 12) {
                    if (timeAttackMinutes == 5) {
                        base = "fruited2v1.0.0_ta5";
                    } else if (timeAttackMinutes == 10) {
                        base = "fruited2v1.0.0_ta10";
                    } else if (timeAttackMinutes == 30) {
                        base = "fruited2v1.0.0_ta30";
                    }
                } else if (gameMode == 11) {
                    // Mode 11 ranks by peakScore rather than score.
                    currentScore = peakScore;
                    base = "fruited2v1.0.0_sp";
                }
                // Finds the first stored high score this result beats.
                int k = 0;
                int topIndex;
                // Example: stored scores 900, 700 and 500 with a result of 800 stop at k 1, which
                // gives rank 2. A result that beats none of the ten gives -1, because trend always
                // has length 10.
                while (true) {
                    if (k >= 10) {
                        topIndex = trend.length < 10 ? k + 1 : -1;
                        break;
                    }
                    if (currentScore > prefs.getLong(new StringBuilder(String.valueOf(base)).append("score").append(k)
                            .toString(), 0L)) {
                        topIndex = k + 1;
                        break;
                    }
                    k++;
                }
                rank = topIndex;
                // scoreEntryPending asks the score screen to offer name entry.
                scoreEntryPending = true;
                return;
            }
        }
    }

    /**
     * Returns a non-negative value from random, which callers reduce with %; for instance,
     * nextRandom() % 7 + 2 gives a value from 2 to 8.
     */
    private static int nextRandom() {
        int r = random.nextInt();
        return r < 0 ? -r : r;
    }

    /**
     * Sets the current mode's saved-game flag back to 0 (saveGame sets it to 1) and clears the
     * exit flag, then commits. It is used when a run ends or when useHint runs in mode 13.
     */
    private static void resetSavedState() {
        if (gameMode == 10) {
            stateEditor.putInt("fruited2v1.0.0_cl_gamestate", 0);
        }
        if (gameMode == 11) {
            stateEditor.putInt("fruited2v1.0.0_sp_gamestate", 0);
        }
        if (gameMode == 12) {
            stateEditor.putInt("fruited2v1.0.0_tm_gamestate", 0);
        }
        if (gameMode == 13) {
            stateEditor.putInt("fruited2v1.0.0_cn_gamestate", 0);
        }
        stateEditor.putInt("fruited2v1.0.0_gameexit", 0);
        stateEditor.commit();
    }

    public static int getState() {
        return state;
    }

    /**
     * Starts a burst of eight particles, one per direction, 20 pixels right of and above the given
     * point, using the first free pool slots. If the pool of 300 is full, the rest of the burst is
     * dropped.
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
            // The directions already have unit length, so this normalisation only removes
            // rounding.
            float speed = (float) Math.sqrt(particles[j].velocity[0] * particles[j].velocity[0] + particles[j].velocity[1] * particles[j].velocity[1]);
            if (speed > 0.0f) {
                particles[j].velocity[0] = particles[j].velocity[0] / speed;
                particles[j].velocity[1] = particles[j].velocity[1] / speed;
            }
        }
    }

    /**
     * Lets the activity switch screens; render reads the state on every frame.
     */
    public static void setState(int gameState) {
        state = gameState;
    }

    /**
     * Draws the first frame of a sprite strip at the given size, with the clip flag set.
     */
    private static void drawSprite(int spriteId, float x, float y, float width, float height) {
        drawSpriteWithFlag(spriteId, x, y, width, height, true);
    }

    /**
     * Draws the texture region s0..s1 by t0..t1 of the sprite for this index; used to pick one
     * frame of a strip.
     */
    private static void drawSpriteRegion(int spriteId, float x, float y, float width, float height, float s0, float t0, float s1, float t1) {
        SpriteDrawer spriteDrawer = renderer;
        int identifier = spriteIds[spriteId];
        spriteDrawer.drawBitmapRegion(identifier, x, y, width, height, s0, t0, s1, t1);
    }

    /**
     * Draws frame 0 only, u 0 to 0.125, which is the first eighth of an 8-frame strip.
     */
    private static void drawSpriteWithFlag(int spriteId, float x, float y, float width, float height, boolean clip) {
        renderer.drawBitmapRegionOpt(spriteIds[spriteId], x, y, width, height, 0.0f, 0.0f, 0.125f, 1.0f, clip);
    }

    // ================== 逻辑函数 ==================

    public static void selectTile(int i, int j)
    {
        // Taps are ignored while any animation phase or popup runs. i is the row and j the column;
        // the first tap records a cell, and a second tap on an adjacent cell starts the swap.
        if(levelIntroRunning || levelEnding || resultPopupRunning || swapRunning || cellsClearing || refillDropping || bombEffect || blasterActive || combo || suspended)
            return;
        // A tap outside the board cancels any pending selection.
        if(i < 0 || i >= 8 || j < 0 || j >= 8)
        {
            swapRunning = false;
            tapCount = 0;
            selected[0][0] = -1;
            selected[0][1] = -1;
            selected[1][0] = -1;
            selected[1][1] = -1;
            return;
        }
        if(i < 0 || i >= 8 || j < 0 || j >= 8)
            return;
        // Tiles already marked wormLocked, or whose kind is 15, 16, 17 or 30 to 33, cannot be picked;
        // tapping one also drops the first pick.
        if(cells[i][j].wormLocked || cells[i][j].kind == 15 || cells[i][j].kind == CELL_SPECIAL_LOCKED || cells[i][j].kind == CELL_SPECIAL_ACTIVE || cells[i][j].kind == CELL_RESERVED_32 || cells[i][j].kind == CELL_SPECIAL_LOCKED_2 ||
           cells[i][j].kind == CELL_SPLASH_LOCKED || cells[i][j].kind == CELL_SPLASH_ACTIVE)
        {
            tapCount = 0;
            selected[0][0] = -1;
            selected[0][1] = -1;
            selected[1][0] = -1;
            selected[1][1] = -1;
            return;
        }
        if(tapCount != 0)
        {
            // Tapping the first tile again, or a tile with a negative kind, is ignored and keeps
            // the first pick.
            if(cells[i][j].kind < 0 || i == selected[0][0] && j == selected[0][1])
                return;
            int firstRow = selected[0][0];
            int firstCol = selected[0][1];
            // cellIndex numbers the 3x3 block around the first pick row by row, from 0 to 8, so 0,
            // 2, 6 and 8 are its corners. A tap one row down and one column right lands on index 8
            // and cancels.
            int cellIndex = 0;
            // 对角线上的格子不能交换
            for(int row = firstRow - 1; row <= firstRow + 1; row++)
            {
                for(int col = firstCol - 1; col <= firstCol + 1; col++)
                {
                    if(col == j && row == i && (cellIndex == 0 || cellIndex == 2 || cellIndex == 6 || cellIndex == 8))
                    {
                        swapRunning = false;
                        tapCount = 0;
                        selected[0][0] = -1;
                        selected[0][1] = -1;
                        selected[1][0] = -1;
                        selected[1][1] = -1;
                        return;
                    }
                    cellIndex++;
                }

            }

            // A tap outside the 3x3 block also cancels, which leaves only the four orthogonal
            // neighbours as valid second picks.
            boolean rowAdjacent = i == firstRow || i == firstRow - 1 || i == firstRow + 1;
            boolean colAdjacent = j == firstCol || j == firstCol - 1 || j == firstCol + 1;
            if(!rowAdjacent || !colAdjacent)
            {
                swapRunning = false;
                tapCount = 0;
                selected[0][0] = -1;
                selected[0][1] = -1;
                selected[1][0] = -1;
                selected[1][1] = -1;
                return;
            } else
            {
                // The second pick is stored, and tapCount reaches 2 below.
                selected[1][0] = i;
                selected[1][1] = j;
            }
        } else
        {
        	// A first pick on a tile with a negative kind is refused and the count stays at zero.
        	if (cells[i][j].kind < 0) {
        		return;
        	} else {
        		selected[0][0] = i;
        		selected[0][1] = j;
        		fallStartTime = currentTime;
        	}
        }
        tapCount++;
        if(tapCount != 2)
            return;
        swapRunning = false;
        tapCount = 0;
        // The pair is copied into swapPair, while selected keeps it for animateSwap to commit or
        // undo.
        swapPair[0][0] = selected[0][0];
        swapPair[0][1] = selected[0][1];
        swapPair[1][0] = selected[1][0];
        swapPair[1][1] = selected[1][1];
        if(swapPair[0][0] < 0 || swapPair[0][1] < 0 || swapPair[1][0] < 0 || swapPair[1][1] < 0 || swapPair[0][0] >= 8 || swapPair[0][1] >= 8 || swapPair[1][0] >= 8 || swapPair[1][1] >= 8)
        {
            selected[0][0] = -1;
            selected[0][1] = -1;
            selected[1][0] = -1;
            selected[1][1] = -1;
            return;
        }
        swapRunning = true;
        for(int row = 0; row < BOARD_SIZE; row++)
        {
            for(int col = 0; col < BOARD_SIZE; col++)
            {
                // Starting a swap removes every hint mark and arrow.
                cells[row][col].hintMarked = false;
                cells[row][col].hintArrow = false;
            }

        }

        // Each tile gets the other's kind in swapKind, and moves from its own cell to the partner's
        // cell at speed 2.
        lastSwapTime = currentTime;
        cells[swapPair[0][0]][swapPair[0][1]].swapping = true;
        cells[swapPair[1][0]][swapPair[1][1]].swapping = true;
        cells[swapPair[0][0]][swapPair[0][1]].swapKind = cells[swapPair[1][0]][swapPair[1][1]].kind;
        cells[swapPair[1][0]][swapPair[1][1]].swapKind = cells[swapPair[0][0]][swapPair[0][1]].kind;
        cells[swapPair[0][0]][swapPair[0][1]].fallSpeed = 2.0F;
        cells[swapPair[1][0]][swapPair[1][1]].fallSpeed = 2.0F;
        // Both positions are reset to the grid so that the two sprites start from their own cells.
        cells[swapPair[0][0]][swapPair[0][1]].x = swapPair[0][1] * 40;
        cells[swapPair[0][0]][swapPair[0][1]].y = swapPair[0][0] * 40 + 80;
        cells[swapPair[0][0]][swapPair[0][1]].destX = swapPair[1][1] * 40;
        cells[swapPair[0][0]][swapPair[0][1]].destY = swapPair[1][0] * 40 + 80;
        cells[swapPair[1][0]][swapPair[1][1]].x = swapPair[1][1] * 40;
        cells[swapPair[1][0]][swapPair[1][1]].y = swapPair[1][0] * 40 + 80;
        cells[swapPair[1][0]][swapPair[1][1]].destX = swapPair[0][1] * 40;
        cells[swapPair[1][0]][swapPair[1][1]].destY = swapPair[0][0] * 40 + 80;
        // A swap within one row moves along x, shown by swapAxis 1; a swap within one
        // column moves along y, shown by 0.
        if(swapPair[0][0] == swapPair[1][0])
        {
            cells[swapPair[0][0]][swapPair[0][1]].swapAxis = 1;
            cells[swapPair[1][0]][swapPair[1][1]].swapAxis = 1;
            // The movesForward flag goes to whichever tile moves toward larger x or y. Falling through to
            // the end gives it to the second tile, which covers a first tile moving left or up.
            if(cells[swapPair[0][0]][swapPair[0][1]].destX > cells[swapPair[0][0]][swapPair[0][1]].x)
            {
                cells[swapPair[0][0]][swapPair[0][1]].movesForward = true;
                cells[swapPair[1][0]][swapPair[1][1]].movesForward = false;
                return;
            }
        } else
        if(swapPair[0][1] == swapPair[1][1])
        {
            cells[swapPair[0][0]][swapPair[0][1]].swapAxis = 0;
            cells[swapPair[1][0]][swapPair[1][1]].swapAxis = 0;
            if(cells[swapPair[0][0]][swapPair[0][1]].destY > cells[swapPair[0][0]][swapPair[0][1]].y)
            {
                cells[swapPair[0][0]][swapPair[0][1]].movesForward = true;
                cells[swapPair[1][0]][swapPair[1][1]].movesForward = false;
                return;
            }
        }
        cells[swapPair[0][0]][swapPair[0][1]].movesForward = false;
        cells[swapPair[1][0]][swapPair[1][1]].movesForward = true;
    }

    /**
     * Runs once per frame. now and start are kept in currentTime and previousFrameTime, and every timer
     * below is worked out from them.
     */
    static void update(long now, long start) {
        currentTime = now;
        previousFrameTime = start;
        // While a combo is running or the game is suspended, the deadline keeps moving forward by
        // the clockValue seconds left, so no countdown runs out.
        if (combo || suspended) {
            nextDeadline = currentTime + clockValue * 1000;
        } else {
            if (newTurnPending) {
                // With timeLimit 30 the deadline is 31000 ms away, so clockValue reads 30 from
                // 30999 ms left down to 30000 ms.
                nextDeadline = currentTime + timeLimit * 1000 + 1000L;
                newTurnPending = false;
            }
            // 模式 10 倒计时结束
            if (gameMode == 10 && gameEndState == 0 && nextDeadline - currentTime <= 1000L) {
                // This block runs once 1 second or less is left, which is when clockValue shows 0.
                // The deadline reset at its end starts the next turn, so it runs once per turn,
                // and sound 5 plays unless input is awaited.
                if (soundEnabled && !awaitingInput) {
                    GameView.playSound(5);
                }

                if (lives > 0) {
                    markFoundMove = true;
                    clearSelection();
                    // With markFoundMove on, findMoveAndMark also flags the pair it finds, showing
                    // the player the move they missed.
                    moveAvailable = findMoveAndMark();

                    if (!moveAvailable) {
                        awaitingInput = false;
                        paused = true;
                        Message msg;
                        // The activity receives decide = moves and chooses what happens to a board
                        // with no moves left.
                        msg = ((GameActivity) context).getHandler().obtainMessage();
                        messageData.putString("decide", "moves");
                        msg.setData(messageData);
                        ((GameActivity) context).getHandler().sendMessage(msg);
                    }

                    if (moveAvailable) {
                        if (gameMode == 10) {
                            if (!awaitingInput) {
                                // A life is only taken when the game is not waiting for player
                                // input, and lastWarningTime is reset so the low-time warning sound
                                // waits again.
                                lives--;
                                lastWarningTime = currentTime;
                            }
                            // The save runs after the life is taken; saveGame itself returns early
                            // during any animation.
                            saveGame();
                        } else if (gameMode == 13 || gameMode == 11 || gameMode == 12) {
                            saveGame();
                        }
                    }
                }
                nextDeadline = currentTime + timeLimit * 1000 + 1000L;
                clockValue = timeLimit;
                markFoundMove = false;
            }

            // When levelProgress reaches levelTarget, outside mode 12 and with nothing animating,
            // the board is refilled and levelEnding is set.
            if (levelProgress >= levelTarget && gameMode != 12 && gameEndState == 0 && !refillDropping && !cellsClearing && !bombEffect && !blasterActive) {
                // levelProgress goes back to 0 before the check can run again, so this block fires
                // once per target.
                levelProgress = 0;
                if (!levelEnding && !resultPopupRunning) {
                    levelEnding = true;
                    levelEndTime = currentTime;
                    refillDropping = false;
                    cellsClearing = false;
                    swapRunning = false;
                    for (int i = 0; i < BOARD_SIZE; i++) {
                        for (int j = 0; j < BOARD_SIZE; j++) {
                            // Every tile is sent flying from (175, 220) to the centre of its cell,
                            // 20 pixels into the 40-pixel cell, and gets a random wormCountdown from 2
                            // to 8.
                            cells[i][j].destX = 175F;
                            cells[i][j].destY = 220F;
                            cells[i][j].x = j * 40 + 20;
                            cells[i][j].y = i * 40 + 80 + 20;
                            cells[i][j].flyX = j * 40 + 20;
                            cells[i][j].flyY = i * 40 + 80 + 20;
                            cells[i][j].flying = true;
                            cells[i][j].wormLocked = false;
                            cells[i][j].wormCountdown = nextRandom() % 7 + 2;
                            cells[i][j].swapping = false;
                            cells[i][j].jumping = false;
                            cells[i][j].bursting = false;
                            cells[i][j].dropRows = 0;
                            cells[i][j].hintMarked = false;
                            cells[i][j].hintArrow = false;
                            cells[i][j].incoming = false;
                            cells[i][j].animating = false;
                            cells[i][j].animating = false;
                            cells[i][j].popping = false;
                            cells[i][j].locked = false;
                        }
                    }
                    if (soundEnabled) {
                        GameView.playSound(0);
                    }
                }
            }
            if (!refillDropping && !cellsClearing && !bombEffect && !blasterActive) {
                // Mode 11 ends when the score falls to -1000 or lower, and mode 12 when clockValue
                // reaches zero; both only while nothing is animating.
                if (gameMode == 11 && gameEndState == 0 && score <= -1000) {
                    lives = 0;
                }
                if (gameMode == 12 && gameEndState == 0 && clockValue <= 0) {
                    lives = 0;
                }
            }
            if (gameEndState == 0) {
                // 关卡结束
                if (lives <= 0 && !levelEnding && !resultPopupRunning) {
                    levelEnding = true;
                    levelEndTime = currentTime;
                    refillDropping = false;
                    cellsClearing = false;
                    swapRunning = false;
                    // On game over the level counters are added to the run totals and the longest
                    // rally is carried over, before the saved game is cleared.
                    firstGoalTotal += firstGoalCount;
                    secondGoalTotal += secondGoalCount;
                    thirdGoalTotal += thirdGoalCount;
                    fourthGoalTotal += fourthGoalCount;
                    if (bestMatchCount > bestStreak) {
                        bestStreak = bestMatchCount;
                    }
                    // The mode's saved-game flag is set back to 0 because the run has ended.
                    resetSavedState();
                    for (int i = 0; i < BOARD_SIZE; i++) {
                        for (int j = 0; j < BOARD_SIZE; j++) {
                            cells[i][j].destX = 175F;
                            cells[i][j].destY = 220F;
                            cells[i][j].x = j * 40 + 20;
                            cells[i][j].y = i * 40 + 80 + 20;
                            cells[i][j].flyX = j * 40 + 20;
                            cells[i][j].flyY = i * 40 + 80 + 20;
                            cells[i][j].flying = true;
                            cells[i][j].wormLocked = false;
                            cells[i][j].wormCountdown = nextRandom() % 7 + 2;
                            cells[i][j].swapping = false;
                            cells[i][j].jumping = false;
                            cells[i][j].bursting = false;
                            cells[i][j].dropRows = 0;
                            cells[i][j].hintMarked = false;
                            cells[i][j].hintArrow = false;
                            cells[i][j].incoming = false;
                            cells[i][j].popping = false;
                            cells[i][j].locked = false;
                        }
                    }
                    if (soundEnabled) {
                        GameView.playSound(0);
                    }
                }
                // This branch runs once each time boardSettled is set: it starts the timer, looks for
                // a move, and either asks the activity what to do or saves.
                if (lives > 0 && !refillDropping && !resultPopupRunning && !cellsClearing && !levelEnding && !swapRunning && boardSettled) {
                    clearSelection();
                    moveAvailable = findMoveAndMark();
                    timerStarted = true;
                    nextDeadline = currentTime + timeLimit * 1000 + 1000L;
                    if (!moveAvailable) {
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
                    boardSettled = false;
                }
                if (gameEndState == 0) {
                    isGameOver = true;
                }
                // popupIndex drops to -1 when render has finished shrinking the level-end popup,
                // and that is the cue for finishGame.
                if (popupIndex < 0 && resultPopupRunning) {
                    resultPopupRunning = false;
                    finishGame();
                }

                if (awaitingInput) {
                    // While waiting for input the clocks are moved forward so the time spent
                    // waiting does not count. In mode 10 the deadline is set again from the
                    // seconds that were left; the counted-up clocks keep their seconds.
                    minuteStartTime = currentTime - pausedMinuteMs;
                    if (gameMode == 12) {
                        gameStart = currentTime - elapsedSeconds * 1000L;
                    }
                    if (gameMode == 10) {
                        nextDeadline = currentTime + clockValue * 1000;
                    }
                    // drainTickTime moves with the wait, so mode 11 does not charge a drain for
                    // it.
                    drainTickTime = currentTime;
                    if (gameMode != 12) {
                        gameStart = currentTime - clockValue * 1000L;
                    }
                }

                // A resume sets restoreDeadline, and the first mode 10 frame turns the saved
                // seconds back into an absolute deadline.
                if (restoreDeadline && gameMode == 10) {
                    nextDeadline = currentTime + clockValue * 1000;
                    restoreDeadline = false;
                }

                // 模式 10：剩余秒数
                if (timerStarted && gameMode == 10) {
                    // Truncating division, so 4500 ms left reads as 4.
                    clockValue = (int) ((nextDeadline - currentTime) / 1000L);

                    // After more than 10 seconds of a turn, findMove runs only once, because the
                    // autoHintTried latch stops it from running again.
                    if (timeLimit - clockValue > 10 && autoHintCount <= 0 && !autoHintTried) {
                        autoHintTried = true;
                        if (findMove()) {
                            autoHintCount++;
                        }
                    }
                }

                // --- 模式 13 ---
                if (gameMode == 13) {
                    // Counts up from gameStart: 1500 ms reads as 1, and the count stops at 999.
                    clockValue = (int) ((currentTime - gameStart) / 1000L);
                    if (clockValue > 999) {
                        clockValue = 999;
                    }
                }

                // --- 模式 11 ---
                if (gameMode == 11) {
                    // 计时器累加
                    clockValue = (int) ((currentTime - gameStart) / 1000L);
                    if (clockValue > 999) {
                        clockValue = 999;
                    }

                    if (clockValue > 10 && autoHintCount <= 0 && !autoHintTried) {
                        autoHintTried = true;
                        if (findMove()) {
                            autoHintCount++;
                        }
                    }

                    // 分数扣除逻辑
                    int penalty = 0;
                    if (currentTime - drainTickTime > 1000L) {
                        // drainTickTime is earlier than currentTime, so the penalty is zero or
                        // negative; after 2.5 s it is -2, and drainPerSecond is taken off the score
                        // for each of those seconds.
                        penalty = (int) ((drainTickTime - currentTime) / 1000L);
                        drainTickTime = currentTime;
                    }
                    int previousScore = score;
                    // drainPerSecond is (int)(70 * 1.4^level), so level 2 drains 137 points per
                    // second and level 3 drains 192.
                    score = previousScore + penalty * drainPerSecond;
                    // The score never goes below -1000. peakScore keeps the highest score reached.
                    if (score < -1000) {
                        score = -1000;
                    }
                    if (score > peakScore) {
                        peakScore = score;
                    }
                }

                // --- 模式 12 ---
                if (gameMode == 12) {
                    elapsedSeconds = (int) ((currentTime - gameStart) / 1000L);
                    int minutes = 0;

                    // 每分钟处理逻辑
                    if (currentTime - minuteStartTime >= 60000D) {
                        // Every full minute since minuteStartTime takes one from clockValue; 125000 ms
                        // gives 2.
                        minutes = (int) ((currentTime - minuteStartTime) / 60000D);
                        // Only whole minutes are added, so the remainder carries over into the
                        // next minute.
                        minuteStartTime = (long) (minuteStartTime + minutes * 60000D);
                    }

                    // minutes is 0 on most frames, so clockValue only changes at a minute
                    // boundary.
                    clockValue -= minutes;

                    // 每10秒存档
                    if (currentTime - lastAutoTime > 10000L && lives > 0 && !refillDropping && !cellsClearing && !bombEffect && !blasterActive && !swapRunning && !levelEnding) {
                        saveGame();
                        lastAutoTime = currentTime;
                    }

                    // Seconds left in the current minute; 15000 ms since minuteStartTime gives 45.
                    minuteSecondsLeft = 60L - (currentTime - minuteStartTime) / 1000L;

                    if (elapsedSeconds > 10 && autoHintCount <= 0 && !autoHintTried) {
                        autoHintTried = true;
                        if (findMove()) {
                            autoHintCount++;
                            System.out.println("Count : " + autoHintCount);
                        }
                    }
                    // In this mode updateProgressBar shows the time used out of timeAttackMinutes.
                    updateProgressBar();
                }

                // Level 1 uses scene row 0, and level 10 wraps back to row 0.
                int slot = level - 1;
                slot %= 9;

                if (gameMode == 11) {
                    // Mode 11 walks the table backward, as its fruit sets do, so level 1 uses row
                    // 8.
                    slot = 8 - slot;

                    if (score < 0) {
                        scoreColor = 0xffff0000; // 负分显示红色
                    } else {
                        // Entries 8 to 11 of a scene row are colour indices for colorOf. Only a
                        // non-negative score reloads them, so while the score is red the other
                        // colours keep their earlier values.
                        scoreColor = colorOf(sceneTable[slot][10]);
                        scoreAltColor = colorOf(sceneTable[slot][11]);

                        timerAltColor = colorOf(sceneTable[slot][8]);
                        secondaryColor = colorOf(sceneTable[slot][9]);

                        secondaryAltColor = colorOf(sceneTable[slot][8]);
                        timerColor = colorOf(sceneTable[slot][9]);
                    }
                }

                if (gameMode == 13 || gameMode == 10) {
                    timerColor = colorOf(sceneTable[slot][9]);
                    timerAltColor = colorOf(sceneTable[slot][8]);

                    scoreColor = colorOf(sceneTable[slot][10]);
                    scoreAltColor = colorOf(sceneTable[slot][11]);
                }

                if (gameMode == 10 || gameMode == 12) {
                    if (gameMode == 10) {
                        // 剩余时间不足时警告并显示红色
                        if (clockValue < 4) {
                            // The warning sound repeats at most every 10 seconds while fewer than
                            // 4 seconds remain.
                            if (currentTime - lastWarningTime > 10000L) {
                                if (soundEnabled && !awaitingInput && !levelEnding && !levelIntroRunning) {
                                    GameView.playSound(3);
                                }
                                lastWarningTime = currentTime;
                            }
                            // The same opaque red as a negative score.
                            timerColor = -65536;
                        }
                    } else if (gameMode == 12){
                        // Mode 12 takes its colours from selectedScene rather than from level.
                        timerColor = colorOf(sceneTable[selectedScene % 9][9]);
                        challengeAltColor = colorOf(sceneTable[selectedScene % 9][8]);

                        scoreColor = colorOf(sceneTable[selectedScene % 9][10]);
                        scoreAltColor = colorOf(sceneTable[selectedScene % 9][11]);
                    }
                }
            }
        }
        // While the level intro, the result popup or the level end runs, the deadline is pushed
        // forward every frame, so the mode 10 countdown is frozen.
        if (resultPopupRunning || levelIntroRunning || levelEnding) {
            nextDeadline = currentTime + timeLimit * 1000 + 1000L;
        }
    }

    public static void init(GameView gameView, Context context) {
        // Must run before any other method, because it creates the cells, particles, sprite table
        // and preference files that everything else uses.
        boardView = gameView;
        resources = gameView.getResources();
        boardCache = null;

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;
        decodeOptions.inSampleSize = 1;
        decodeOptions.inScaled = false;
        decodeOptions.inDensity = 0;
        decodeOptions.inDither = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        FruitBoard.context = context;
        // The particle pool and the direction table are rebuilt on every init.
        particles = new Particle[300];
        directions = new float[8][2];
        backgroundLoaded = false;
        particleIndex = 0;
        while (particleIndex < 300) {
            particles[particleIndex] = new Particle();
            particleIndex++;
        }

        // Saved games are kept in one preference file and high scores in another.
        gameStatePrefs = context.getSharedPreferences("gameStatePref",
                Context.MODE_PRIVATE);
        stateEditor = gameStatePrefs.edit();
        prefs = context.getSharedPreferences("scorePref", Context.MODE_PRIVATE);
        preferencesEditor = prefs.edit();
        // A fresh init starts on state 1 in mode 10 until setGameMode and startGame change that.
        state = 1;
        gameMode = 10;
        random = new Random();
        messageData = new Bundle();
        // Indices 0 to 14 are the fruit kinds a cell can hold and 15 is the stone, so
        // spriteIds[kind] draws a cell directly.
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
        // 28 is the burst strip that refillBoard puts on emptied cells and 29 the worm overlay
        // drawn on locked cells; 30 to 33, 16 and 17 are the special kinds.
        spriteIds[28] = R.drawable.stareffec_pink_512x64;
        spriteIds[29] = R.drawable.worm_fr2_8frm;
        spriteIds[18] = R.drawable.hint_256x64;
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
            if (idt == 20 || idt == 27 || idt == 19
                    || idt == 18 || idt == 23 || idt == 24
                    || idt == 25 || idt == 26
                    || idt == 21 || idt == 22)
                continue;
            // Strips that are drawn in eighths are loaded with 8, and the hint sheet, drawn in
            // quarters, with 4; single images use loadBitmap.
            renderer.loadScaledBitmap(spriteIds[idt], 8);
        }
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
        renderer.loadBitmap(R.drawable.arrow_128x128);
        renderer.loadBitmap(R.drawable.playername_frame);
        renderer.loadScaledBitmap(R.drawable.brokenworms_256x32, 8);
        renderer.loadBitmap(R.drawable.tilebar);
        renderer.loadBitmap(R.drawable.tile_end);
        renderer.loadScaledBitmap(R.drawable.pbar_monkey, 4);
        renderer.loadScaledBitmap(R.drawable.fr2_optionbg, 1);
        renderer.loadBitmap(R.drawable.score_head);

        // Each cell gets its own GameState in both layers. refillBoard and dropCells copy fields
        // between the layers rather than swapping the objects.
        for (int x = 0; x < BOARD_SIZE; x++) {
            for (int y = 0; y < BOARD_SIZE; y++) {
                cells[x][y] = new GameState();
                incomingTiles[x][y] = new GameState();
            }
        }

        // Nine rows, one per background entry and per sceneFruitCounts entry, each with 13 values. Every row
        // has -1 at index 12, so a row must keep at least 13 slots and end with that value.
        sceneTable[0][0] = 3;
        // In row 0, slots 0 to 7 are its eight fruit kinds, slots 8 and 9 the timer colours, and
        // slots 10 and 11 the score colours.
        sceneTable[0][1] = 1;
        sceneTable[0][2] = 2;
        sceneTable[0][3] = 4;
        sceneTable[0][4] = 6;
        sceneTable[0][5] = 8;
        sceneTable[0][6] = 12;
        sceneTable[0][7] = 13;
        sceneTable[0][8] = 9;
        sceneTable[0][9] = 3;
        sceneTable[0][10] = 3;
        sceneTable[0][11] = 0;
        sceneTable[0][12] = -1;

        sceneTable[1][0] = 0;
        sceneTable[1][1] = 1;
        sceneTable[1][2] = 3;
        sceneTable[1][3] = 6;
        sceneTable[1][4] = 5;
        sceneTable[1][5] = 8;
        sceneTable[1][6] = 11;
        sceneTable[1][7] = 10;
        sceneTable[1][8] = 9;
        sceneTable[1][9] = 3;
        sceneTable[1][10] = 3;
        sceneTable[1][11] = 0;
        sceneTable[1][12] = -1;
        sceneTable[2][0] = 3;
        sceneTable[2][1] = 5;
        sceneTable[2][2] = 7;
        sceneTable[2][3] = 6;
        sceneTable[2][4] = 9;
        sceneTable[2][5] = 10;
        sceneTable[2][6] = 11;
        sceneTable[2][7] = 13;
        sceneTable[2][8] = 7;
        sceneTable[2][9] = 0;
        sceneTable[2][10] = 0;
        sceneTable[2][11] = 2;
        sceneTable[2][12] = -1;
        sceneTable[3][0] = 0;
        sceneTable[3][1] = 1;
        sceneTable[3][2] = 2;
        sceneTable[3][3] = 5;
        sceneTable[3][4] = 4;
        sceneTable[3][5] = 8;
        sceneTable[3][6] = 10;
        sceneTable[3][7] = 12;
        sceneTable[3][8] = 9;
        sceneTable[3][9] = 11;
        sceneTable[3][10] = 11;
        sceneTable[3][11] = 0;
        sceneTable[3][12] = -1;
        sceneTable[4][0] = 3;
        sceneTable[4][1] = 2;
        sceneTable[4][2] = 6;
        sceneTable[4][3] = 7;
        sceneTable[4][4] = 9;
        sceneTable[4][5] = 11;
        sceneTable[4][6] = 13;
        sceneTable[4][7] = 14;
        sceneTable[4][8] = 12;
        sceneTable[4][9] = 3;
        sceneTable[4][10] = 3;
        sceneTable[4][11] = 0;
        sceneTable[4][12] = -1;
        sceneTable[5][0] = 0;
        sceneTable[5][1] = 2;
        sceneTable[5][2] = 3;
        sceneTable[5][3] = 5;
        sceneTable[5][4] = 8;
        sceneTable[5][5] = 6;
        sceneTable[5][6] = 12;
        sceneTable[5][7] = 14;
        sceneTable[5][8] = 9;
        sceneTable[5][9] = 3;
        sceneTable[5][10] = 3;
        sceneTable[5][11] = 0;
        sceneTable[5][12] = -1;
        sceneTable[6][0] = 1;
        sceneTable[6][1] = 5;
        sceneTable[6][2] = 6;
        sceneTable[6][3] = 4;
        sceneTable[6][4] = 7;
        sceneTable[6][5] = 8;
        sceneTable[6][6] = 11;
        sceneTable[6][7] = 13;
        sceneTable[6][8] = 9;
        sceneTable[6][9] = 0;
        sceneTable[6][10] = 0;
        sceneTable[6][11] = 3;
        sceneTable[6][12] = -1;
        sceneTable[7][0] = 1;
        sceneTable[7][1] = 3;
        sceneTable[7][2] = 4;
        sceneTable[7][3] = 6;
        sceneTable[7][4] = 7;
        sceneTable[7][5] = 8;
        sceneTable[7][6] = 9;
        sceneTable[7][7] = 11;
        sceneTable[7][8] = 5;
        sceneTable[7][9] = 0;
        sceneTable[7][10] = 0;
        sceneTable[7][11] = 3;
        sceneTable[7][12] = -1;
        sceneTable[8][0] = 0;
        sceneTable[8][1] = 1;
        sceneTable[8][2] = 5;
        sceneTable[8][3] = 10;
        sceneTable[8][4] = 8;
        sceneTable[8][5] = 9;
        sceneTable[8][6] = 12;
        sceneTable[8][7] = 14;
        sceneTable[8][8] = 9;
        sceneTable[8][9] = 3;
        sceneTable[8][10] = 0;
        sceneTable[8][11] = 3;
        sceneTable[8][12] = -1;

        // All eight fruit slots of every row are candidates for a level's fruits.
        sceneFruitCounts[0] = 8;
        sceneFruitCounts[1] = 8;
        sceneFruitCounts[2] = 8;
        sceneFruitCounts[3] = 8;
        sceneFruitCounts[4] = 8;
        sceneFruitCounts[5] = 8;
        sceneFruitCounts[6] = 8;
        sceneFruitCounts[7] = 8;
        sceneFruitCounts[8] = 8;
        // Fifteen entries, indices 0 to 14, one per fruit slot in spriteIds. Each gets eight
        // setFruitWeights values, which mostly descend and pad with zeros where an entry uses fewer.
        levelConfigs[0] = new Sprite(20, 6, 3, 2, 1);
        // In every entry the number of nonzero weights equals its second constructor argument: six
        // here and eight from entry 4 on. A roll of 0 to 99 lands on slot k with probability
        // weight/100, so slot 0 here gets 25 chances in 100.
        levelConfigs[0].setFruitWeights(25, 20, 17, 15, 13, 10, 0, 0);
        levelConfigs[1] = new Sprite(20, 6, 2, 3, 1);
        levelConfigs[1].setFruitWeights(22, 19, 18, 15, 13, 13, 0, 0);
        levelConfigs[2] = new Sprite(20, 7, 2, 2, 1);
        levelConfigs[2].setFruitWeights(20, 19, 17, 16, 12, 10, 6, 0);
        levelConfigs[3] = new Sprite(18, 7, 2, 2, 1);
        levelConfigs[3].setFruitWeights(19, 17, 16, 14, 12, 12, 10, 0);
        levelConfigs[4] = new Sprite(18, 8, 2, 2, 2);
        levelConfigs[4].setFruitWeights(18, 17, 16, 13, 12, 10, 7, 7);
        levelConfigs[5] = new Sprite(15, 8, 2, 2, 2);
        levelConfigs[5].setFruitWeights(17, 16, 14, 13, 12, 11, 9, 8);
        levelConfigs[6] = new Sprite(15, 8, 2, 2, 2);
        levelConfigs[6].setFruitWeights(17, 16, 13, 12, 12, 11, 6, 9);
        levelConfigs[7] = new Sprite(13, 8, 2, 2, 2);
        levelConfigs[7].setFruitWeights(17, 16, 13, 12, 12, 11, 10, 9);
        levelConfigs[8] = new Sprite(13, 8, 3, 2, 2);
        levelConfigs[8].setFruitWeights(17, 16, 13, 12, 12, 11, 10, 9);
        levelConfigs[9] = new Sprite(11, 8, 3, 2, 2);
        levelConfigs[9].setFruitWeights(17, 16, 13, 12, 12, 11, 10, 9);
        levelConfigs[10] = new Sprite(9, 8, 3, 2, 2);
        levelConfigs[10].setFruitWeights(17, 16, 13, 12, 12, 11, 10, 9);
        levelConfigs[11] = new Sprite(9, 8, 3, 2, 2);
        levelConfigs[11].setFruitWeights(17, 16, 13, 12, 12, 11, 10, 9);
        levelConfigs[12] = new Sprite(8, 8, 3, 2, 2);
        levelConfigs[12].setFruitWeights(17, 16, 13, 12, 12, 11, 10, 9);
        levelConfigs[13] = new Sprite(6, 8, 3, 2, 2);
        levelConfigs[13].setFruitWeights(17, 16, 13, 12, 12, 11, 10, 9);
        levelConfigs[14] = new Sprite(5, 8, 3, 2, 2);
        levelConfigs[14].setFruitWeights(17, 16, 13, 12, 12, 11, 10, 9);

        // Every particle starts inactive.
        for (int i = 0; i < 300; i++) {
            particles[i].active = false;
        }

        // unit vectors for eight directions
        directions[0][0] = -0.5f;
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

        score = 0;
        selectedScene = 0;
        level = 0;
        // A new game has three lives and level 0. startLevel increments the level before it uses
        // it.
        lives = 3;

        comboCount = 100;
        dragging = false;
        refillDropping = false;
        bonusShown = false;
        cellsClearing = false;
        // The first update frame sets the mode 10 deadline from this flag.
        newTurnPending = true;
        moveAvailable = false;
        markFoundMove = false;
        autoHintTried = false;
        majorVersion = 1;
        minorVersion = 1;
        subVersion = 0;
        onlineUpdateEnabled = true;
        plainMode = 0;
        shuffling = false;
        hintRequested = false;
        showingLevelUp = false;
        showingReward = false;
        firstRun = true;
        boardSettled = false;
        paused = false;
        swapRunning = false;
        timerStarted = false;
        bombEffect = false;
        blasterActive = false;
        levelIntroRunning = false;
        bigMatch = false;
        animProgress = 0.0f;
        cellAlpha = 0.0f;
        pendingCount = 0;
        levelProgress = 0;
        levelTarget = 100;
        comboTimer = 0;
        // Defaults before any level config applies: 30-second turns and a target of 100.
        timeLimit = 30;
        clockValue = 30;
        gameEndState = 0;
        scoreText = "";
        moveCount = 0;
        freezeCount = 80;
        tapCount = 0;
        lastWarningTime = 0L;
        quakeTimer = 0;
        monkeyTimer = 0;
        pausedMinuteMs = 0L;
        lifeCount = 0;
        pauseStartTime = 0L;
        elapsedMs = 0L;
        timeAttackMinutes = 0;
        frameSkip = 0;
        // The deadline starts at the current time until the first turn sets it.
        nextDeadline = System.currentTimeMillis();

    }


	/**
	 * Starts a game. With newGame false the saved game of gameMode is loaded from the preferences
	 * under keyPrefix: keys 0-3 hold level, lives, score and levelProgress, then 64 tile codes, 64
	 * wormLocked flags, 8 column sizes and the counters. With newGame true startLevel is used instead.
	 * gameMode must be 10-13, or keyPrefix keeps its previous value.
	 */
	public static void startGame(boolean newGame) {

		// Both bitmaps are recycled first, so every call decodes a fresh background. When
		// startLevel runs instead, it finds them null and builds its own.
		if (boardCache != null) {
			boardCache.recycle();
			boardCache = null;
		}

		if (plainBackground != null) {
			plainBackground.recycle();
			plainBackground = null;
		}

		selectedScene = 0;
		GameActivity.scoreSubmitted = false;
		// The settings are read from GameActivity at every start.
		if (GameActivity.isSoundOn())
			soundEnabled = true;
		else
			soundEnabled = false;
		if (GameActivity.isSpecialSoundOn())
			specialSoundEnabled = true;
		else
			specialSoundEnabled = false;
		if (GameActivity.isOnlineUpdateOn())
			onlineUpdateEnabled = true;
		else
			onlineUpdateEnabled = false;
		if (GameActivity.isPlainModeOn())
			plainMode = 1;
		else
			plainMode = 0;

		// Everything below resets the run's counters before either the resume path or startLevel
		// fills them.
		gamePhase = 0;
		stateTimer = 0;
		colorCount = 5;
		score = 0;
		level = 0;
		lives = 3;
		dragging = false;
		refillDropping = false;
		bonusShown = false;
		cellsClearing = false;
		newTurnPending = true;
		inputEnabled = true;
		moveAvailable = false;
		boardBusy = false;
		boardMoving = false;
		blinking = false;
		glowing = false;
		shaking = false;
		fading = false;
		flashing = false;
		firstRun = true;
		shuffling = false;
		paused = false;
		swapRunning = false;
		isRefilling = false;
		backgroundLoaded = false;
		bombEffect = false;
		bigMatch = false;
		minuteSecondsLeft = 60;
		firstGoalCount = 0;
		secondGoalCount = 0;
		thirdGoalCount = 0;
		fourthGoalCount = 0;
		firstGoalTotal = 0;
		fourthGoalTotal = 0;
		thirdGoalTotal = 0;
		secondGoalTotal = 0;
		bestStreak = 0;
		animProgress = 0;
		scoreUnit = 0;
		levelProgress = 0;
		levelTarget = 100;
		extraScore = 0;
		timeLimit = 30;
		clockValue = 30;
		gameEndState = 0;
		peakScore = 0;
		frameCounter = 0;
		barLength = 80;
		tapCount = 0;
		lastHintTime = 0;
		backgroundIndex = 0;
		isGameOver = false;
		resetTime = System.currentTimeMillis();
		if (!newGame) {
		// restore the saved game of the current mode from the preferences
		gamePhase = 2;
		currentTime = System.currentTimeMillis();
		// timeAttackMinutes is read here but then replaced by the saved value further down.
		timeAttackMinutes = GameActivity.getTimeAttackMinutes();
		restoreDeadline = true;

		if (gameMode == 10)
			keyPrefix = "fruited2v1.0.0_cl_game";
		if (gameMode == 11)
			keyPrefix = "fruited2v1.0.0_sp_game";
		if (gameMode == 12)
			keyPrefix = "fruited2v1.0.0_tm_game";
		if (gameMode == 13)
			keyPrefix = "fruited2v1.0.0_cn_game";

		// Keys 0 to 3 hold level, lives, score and levelProgress.
		level = gameStatePrefs.getInt(keyPrefix + "0", 0);
		// levelTarget is derived from the stored level minus one; e.g. level 3 gives 3 * 10...
		// after the decrement 2 * 10 + 100 = 120.
		level -= 1;
		levelTarget = 100;
		levelTarget = level * 10 + 100;
		level += 1;
		lives = gameStatePrefs.getInt(keyPrefix + "1", 0);
		score = gameStatePrefs.getInt(keyPrefix + "2", 0);
		levelProgress = gameStatePrefs.getInt(keyPrefix + "3", 0);

		// Every cell is reset before the saved kinds are read, so no flag from the previous board
		// carries over.
		for (int ii = 0; ii < BOARD_SIZE; ii++)
			for (int jj = 0; jj < BOARD_SIZE; jj++) {
				cells[ii][jj].x = jj * 40;
				cells[ii][jj].y = ii * 40 + 80;
				cells[ii][jj].frameCount = 8;
				cells[ii][jj].frame = -1;
				cells[ii][jj].glowFrame = 0;
				cells[ii][jj].popFrame = 0;
				// x and y are set from the grid position above and then zeroed here, so
				// only the zero remains.
				cells[ii][jj].x = 0;
				cells[ii][jj].y = 0;
				cells[ii][jj].swapKind = 0;
				cells[ii][jj].previousKind = 0;
				cells[ii][jj].wormLocked = false;
				cells[ii][jj].wormCountdown = nextRandom() % 7 + 2;

				cells[ii][jj].swapping = false;
				cells[ii][jj].jumping = false;
				cells[ii][jj].bursting = false;
				cells[ii][jj].dropRows = 0;
				cells[ii][jj].hintMarked = false;
				cells[ii][jj].hintArrow = false;
				cells[ii][jj].incoming = false;
				cells[ii][jj].flying = false;
				cells[ii][jj].popping = false;
				cells[ii][jj].frameTime = 0;
				cells[ii][jj].loopCount = 0;

				// A -1 in cachedKinds forces render to repaint boardCache.
				cachedKinds[ii][jj] = -1;
			}

		// the board cells are stored from key index 4 on
		int keyIndex = 4;
		for (int ii = 0; ii < BOARD_SIZE; ii++)
			for (int jj = 0; jj < BOARD_SIZE; jj++) {
				cells[ii][jj].kind = gameStatePrefs.getInt(keyPrefix
						+ String.valueOf(keyIndex), 0);

				// A bomb saved partway through its cycle restarts at kind 31 frame 0, so
				// animateSpecial begins the cycle again.
				if (cells[ii][jj].kind == CELL_SPECIAL_LOCKED || cells[ii][jj].kind == CELL_SPECIAL_ACTIVE
						|| cells[ii][jj].kind == CELL_RESERVED_32 || cells[ii][jj].kind == CELL_SPECIAL_LOCKED_2) {
					cells[ii][jj].frameCount = 8;
					cells[ii][jj].kind = CELL_SPECIAL_ACTIVE;
					cells[ii][jj].frame = 0;
					cells[ii][jj].frameTime = currentTime;
				}

				// A sweep tile restarts as kind 17.
				if (cells[ii][jj].kind == CELL_SPLASH_LOCKED || cells[ii][jj].kind == CELL_SPLASH_ACTIVE) {
					cells[ii][jj].frameCount = 8;
					cells[ii][jj].kind = CELL_SPLASH_ACTIVE;
					cells[ii][jj].frame = 0;
					cells[ii][jj].frameTime = currentTime;
				}
				keyIndex += 1;
			}

		// The second block of 64 keys marks wormLocked cells; a value of 1 flags the cell with frameCount
		// 4.
		for (int ii = 0; ii < BOARD_SIZE; ii++)
			for (int jj = 0; jj < BOARD_SIZE; jj++) {
				if (gameStatePrefs
						.getInt(keyPrefix + String.valueOf(keyIndex), 0) == 1) {
					cells[ii][jj].wormLocked = true;
					cells[ii][jj].frameCount = 4;
					cells[ii][jj].frame = 0;
					cells[ii][jj].frameTime = currentTime;
				}
				keyIndex += 1;
			}

		// scoreMultiplier scales every addScore and addBonus. At level 3 it is 300 in mode 10, 15
		// in mode 13 and 150 in mode 11.
		if (gameMode == 10) {
			stateEditor.putInt("fruited2v1.0.0_gameexit", 10);
			scoreMultiplier = level * 100;
		}

		if (gameMode == 13) {
			stateEditor.putInt("fruited2v1.0.0_gameexit", 13);
			scoreMultiplier = level * 5;
		}

		if (gameMode == 11) {
			stateEditor.putInt("fruited2v1.0.0_gameexit", 11);
			scoreMultiplier = level * 50;
			drainPerSecond = (int) (70.0 * Math.pow(1.4, level));
		}
		if (gameMode == 12) {
			stateEditor.putInt("fruited2v1.0.0_gameexit", 12);
			// Mode 12 fixes the level at 5, so difficultyIndex becomes 4 below. Its clockValue
			// here is overwritten by the saved value later on.
			level = 5;
			clockValue = timeAttackMinutes;
			scoreMultiplier = 1;
		}
		// The exit flag records which mode was being played.
		stateEditor.commit();

		isGameOver = false;
		elapsedSeconds = 0;
		gameEndState = 0;
		frameCounter = 0;
		barLength = 80;
		tapCount = 0;
		hintFromRow = -1;
		dragIndex = -1;
		arrowPhase = 0;
		pulsePhase = 0;

		scoreEntryPending = false;
		firstGoalTotal += firstGoalCount;
		secondGoalTotal += secondGoalCount;
		thirdGoalTotal += thirdGoalCount;
		fourthGoalTotal += fourthGoalCount;
		if (bestMatchCount > bestStreak)
			bestStreak = bestMatchCount;
		firstGoalCount = 0;
		secondGoalCount = 0;
		thirdGoalCount = 0;
		fourthGoalCount = 0;
		bestMatchCount = 0;
		chainCount = 0;
		selectedSlot = -1;
		selected[0][0] = -1;
		selected[0][1] = -1;
		selected[1][0] = -1;
		selected[1][1] = -1;
		hintSourceRow = -1;
		hintSourceCol = -1;
		hintTargetRow = -1;
		hintTargetCol = -1;
		scoreTextType = 0;
		scoreTextX = 100;
		scoreTextY = 80;
		scoreText = "";

		// Resets the goals left in every difficulty step.
		for (int ii = 0; ii < 15; ii++) {
			levelConfigs[ii].firstLeft = levelConfigs[ii].firstGoal;
			levelConfigs[ii].secondLeft = levelConfigs[ii].secondGoal;
			levelConfigs[ii].thirdLeft = levelConfigs[ii].thirdGoal;
			levelConfigs[ii].fourthLeft = levelConfigs[ii].fourthGoal;
			levelConfigs[ii].firstDone = false;
			levelConfigs[ii].secondDone = false;
			levelConfigs[ii].thirdDone = false;
			levelConfigs[ii].fourthDone = false;
		}

		// the settings of the last reached difficulty step apply
		for (int ii = 0; ii < level && ii < 15; ii++) {
			timeLimit = levelConfigs[ii].timeLimit;
			colorCount = levelConfigs[ii].colorCount;
			firstGoal = levelConfigs[ii].firstGoal;
			secondGoal = levelConfigs[ii].secondGoal;
			thirdGoal = levelConfigs[ii].thirdGoal;
			fourthGoal = levelConfigs[ii].fourthGoal;
			difficultyIndex = ii;
		}

		// The +1 keeps the divisor at least 1 even when all four goals are 0.
		int c = firstGoal + secondGoal + thirdGoal + fourthGoal + 1;
		remainingScoreUnit = scoreUnit = levelTarget / c;

		for (int ii = 0; ii < 8; ii++)
			levelFruits[ii] = -1;

		// Keys 132 to 139 follow the 64 kind keys (4 to 67) and the 64 lock keys (68 to 131).
		for (int ii = 0; ii < 8; ii++) {
			levelFruits[ii] = gameStatePrefs.getInt(keyPrefix
					+ String.valueOf(keyIndex), 0);
			keyIndex += 1;
		}

		// Keys 140 to 150 hold the four totals, bestStreak, peakScore, clockValue,
		// timeAttackMinutes, minuteSecondsLeft, selectedScene and plainMode, in the order saveGame
		// writes them.
		firstGoalTotal = gameStatePrefs.getInt(keyPrefix + String.valueOf(keyIndex), 0);
		keyIndex += 1;
		secondGoalTotal = gameStatePrefs.getInt(keyPrefix + String.valueOf(keyIndex), 0);
		keyIndex += 1;
		thirdGoalTotal = gameStatePrefs
				.getInt(keyPrefix + String.valueOf(keyIndex), 0);
		keyIndex += 1;
		// The key read into fourthGoalTotal holds the fourth total that the other three keys store
		// for their goals.
		fourthGoalTotal = gameStatePrefs
				.getInt(keyPrefix + String.valueOf(keyIndex), 0);
		keyIndex += 1;
		bestStreak = gameStatePrefs.getInt(keyPrefix + String.valueOf(keyIndex),
				0);
		keyIndex += 1;
		peakScore = gameStatePrefs.getInt(keyPrefix + String.valueOf(keyIndex),
				0);
		keyIndex += 1;
		clockValue = gameStatePrefs.getInt(keyPrefix + String.valueOf(keyIndex),
				0);
		keyIndex += 1;
		timeAttackMinutes = gameStatePrefs.getInt(keyPrefix + String.valueOf(keyIndex),
				0);
		keyIndex += 1;
		// minuteSecondsLeft is stored with getLong; the key must have been written as a long.
		minuteSecondsLeft = gameStatePrefs.getLong(keyPrefix + String.valueOf(keyIndex),
				0);
		keyIndex += 1;
		selectedScene = gameStatePrefs
				.getInt(keyPrefix + String.valueOf(keyIndex), 0);
		keyIndex += 1;

		// plainMode from the save overrides the setting read at the top.
		plainMode = gameStatePrefs.getInt(keyPrefix + String.valueOf(keyIndex),
				0);

		extraScore = 0;

		forgetTappedCells();

		// No particle from the previous board survives the load.
		for (int ii = 0; ii < 300; ii++) {
			if (particles[ii].active)
				particles[ii].active = false;
		}

		animProgress = 0;
		dragging = false;
		refillDropping = false;
		bonusShown = false;
		cellsClearing = false;
		inputEnabled = true;
		moveAvailable = false;
		boardBusy = false;
		glowing = false;
		shaking = false;
		fading = false;
		flashing = false;
		firstRun = true;
		shuffling = false;
		paused = false;
		swapRunning = false;
		isRefilling = true;
		// Every phase flag is cleared, so the loaded board starts idle and accepts taps straight
		// away.
		awaitingInput = false;
		combo = false;
		suspended = false;
		levelEnding = false;
		resultPopupRunning = false;
		bombEffect = false;
		blasterActive = false;
		bigMatch = false;

		// Picks the background index from 0-8: modes 10 and 13 cycle forward with the level, mode
		// 12 uses the saved selectedScene, others cycle backward. Level 0 gives (−1) % 9 = −1, an
		// index outside the array.
		if (gameMode == 10 || gameMode == 13)
			backgroundIndex = (level - 1) % 9 + 0;
		else if (gameMode == 12)
			backgroundIndex = selectedScene;
		else
			backgroundIndex = 8 - (level - 1) % 9 + 0;

		if (boardCache == null) {
			// boardCache was recycled and set to null at the top, so this decode runs on every
			// resume.
			boardCache = BitmapFactory.decodeResource(resources, backgroundIds[backgroundIndex], decodeOptions);

			// createScaledBitmap rejects a width or height of zero, so the game view must already
			// have been laid out.
			boardCache = Bitmap.createScaledBitmap(boardCache, boardView.getWidth(), boardView.getHeight(), true);
			backgroundLoaded = true;
		}

		lastUpdateTime = System.currentTimeMillis();
		lastTouchTime = System.currentTimeMillis();
		lastInputTime = System.currentTimeMillis();
		// The cells go back to their grid pixels, since x and y were zeroed while loading.
		resetLayout();

		gameStart = currentTime;
		drainTickTime = currentTime;
		lastAutoTime = currentTime;
		// minuteStartTime counts minuteSecondsLeft seconds less one minute from now; with the default 60 it
		// equals currentTime.
		minuteStartTime = currentTime - 60000 + minuteSecondsLeft * 1000;
		lastHintTime = currentTime;
		elapsedMs = currentTime;
		shakeStartTime = currentTime;
		pauseStart = currentTime;
		elapsedSeconds = 0;
		moveCount = 0;
		// updateSpecialBands needs the goals loaded just above.
		updateSpecialBands();
		if (plainBackground == null) {
			// plainBackground is a second scaled copy of boardCache; drawBoard(true) draws it
			// without a null check, so it must exist before that call.
			plainBackground = Bitmap.createScaledBitmap(boardCache, boardView.getWidth(), boardView.getHeight(), true);
		}
		} else
			startLevel();
	}

	/**
	 * Returns the game mode (10-13), not the level.
	 */
	public static int getGameMode() {
		return gameMode;
	}

	/**
	 * Must be called before startGame, which uses the mode to choose the keys, the scoring and the
	 * colours.
	 */
	public static void setGameMode(int mode) {
		gameMode = mode;
	}

	/**
	 * Draws the cached board with its fruits when alt is false, or the plain background over
	 * everything while input is awaited when alt is true.
	 */
	private static void drawBoard(boolean alt) {
		if (!alt) {

			if (boardCache != null)
				renderer.drawFullBitmap(boardCache);
		} else
			renderer.drawFullBitmap(plainBackground);
	}

	// Like hasLine, but only counts a line that includes a wildcard tile (30-33, 16, 17).
	private static boolean hasLineAt(int y, int x) {
		{
			int row = y;

			// Row scan. A run can only start at columns 0 to 5, because it needs three cells.
			for (int ii = 0; ii < 6 && row >= 0 && row <= 7; ii++)
			{
				int runKind = moveMap[row][ii];
				if (runKind < 0)
					continue;
				int nextKind = runKind;

				// wildcardInRun records that a wildcard code took part in the current run; a run only
				// counts when it is set, so plain three-in-a-row lines are ignored here.
				boolean wildcardInRun = false;
				for (int jj = ii + 1; jj < BOARD_SIZE; jj++) {
					nextKind = moveMap[row][jj];

					if (nextKind == CELL_SPECIAL_LOCKED || nextKind == CELL_SPECIAL_ACTIVE || nextKind == CELL_RESERVED_32 || nextKind == CELL_SPECIAL_LOCKED_2
							|| nextKind == CELL_SPLASH_LOCKED || nextKind == CELL_SPLASH_ACTIVE) {
						nextKind = runKind;
						wildcardInRun = true;
					}
					if (runKind == CELL_SPECIAL_LOCKED || runKind == CELL_SPECIAL_ACTIVE || runKind == CELL_RESERVED_32 || runKind == CELL_SPECIAL_LOCKED_2
							|| runKind == CELL_SPLASH_LOCKED || runKind == CELL_SPLASH_ACTIVE) {
						runKind = nextKind;
						wildcardInRun = true;
					}

					// A run ends at a different kind once it covers at least three cells (jj past
					// ii + 2), or when it reaches column 7 with at least three cells: ii 5 and jj
					// 7 cover columns 5, 6 and 7.
					if (runKind != nextKind && jj > ii + 2 && wildcardInRun
							|| runKind == nextKind && jj == 7 && jj >= ii + 2 && wildcardInRun)
						return true;

					if (runKind != nextKind)
						break;
					if (runKind == 15 && nextKind == 15)
						break;
				}
			}

			// The second scan reuses row as the column index, taken from x.
			row = x;
			for (int ii = 0; ii < 6 && row >= 0 && row <= 7; ii++)
			{
				int runKind = moveMap[ii][row];
				if (runKind < 0)
					continue;
				int nextKind = runKind;

				boolean wildcardInRun = false;
				for (int jj = ii + 1; jj < BOARD_SIZE; jj++) {
					nextKind = moveMap[jj][row];

					if (nextKind == CELL_SPECIAL_LOCKED || nextKind == CELL_SPECIAL_ACTIVE || nextKind == CELL_RESERVED_32
							|| nextKind == CELL_SPECIAL_LOCKED_2 || nextKind == CELL_SPLASH_LOCKED || nextKind == CELL_SPLASH_ACTIVE) {
						nextKind = runKind;
						wildcardInRun = true;
					}

					if (runKind == CELL_SPECIAL_LOCKED || runKind == CELL_SPECIAL_ACTIVE || runKind == CELL_RESERVED_32 || runKind == CELL_SPECIAL_LOCKED_2
							|| runKind == CELL_SPLASH_LOCKED || runKind == CELL_SPLASH_ACTIVE) {
						runKind = nextKind;
						wildcardInRun = true;
					}

					if (runKind != nextKind && jj > ii + 2 && wildcardInRun
							|| runKind == nextKind && jj == 7 && jj >= ii + 2
							&& wildcardInRun)
						return true;

					if (runKind != nextKind)
						break;
					if (runKind == 15 && nextKind == 15)
						break;
				}
			}
		}

		return false;
	}

	/**
	 * Clears the wormLocked flag only at the hint's source and target cells; a value of -1 in a row or
	 * column matches no cell.
	 */
	static void clearSelection() {
		for (int ii = 0; ii < BOARD_SIZE; ii++)
			for (int jj = 0; jj < BOARD_SIZE; jj++) {
				if (ii == hintSourceRow && jj == hintSourceCol)
					cells[ii][jj].wormLocked = false;
				if (ii == hintTargetRow && jj == hintTargetCol)
					cells[ii][jj].wormLocked = false;
			}
	}

	// Forgets the two tapped cells, so a loaded game starts with nothing selected.
	private static void forgetTappedCells() {
		selected[0][0] = -1;
		selected[0][1] = -1;
		selected[1][0] = -1;
		selected[1][1] = -1;
	}

	// Starts the effect phase; the board waits until it ends.
	private static void startEffectAnimation() {
		cellsClearing = true;
	}

	// Starts combo popup n: it grows from nothing, plays its sound and shrinks away.
	private static void startPopup(int n) {
		popupIndex = n;
		popupGrowing = true;
		popupScale = 0.0F;
		popupWidth = 0.0F;
		popupHeight = 0.0F;
	}

	/**
	 * Keeps scoreTextX within 10..310 so that scoreTextX + textLength never passes 310; e.g. textLength = 50 caps
	 * scoreTextX at 260. The lower clamp runs first, so a large textLength can still push scoreTextX below 10.
	 */
	private static void clampScoreTextX(int textLength) {

		if (scoreTextX < 10)
			scoreTextX = 10;

		if (scoreTextX + textLength > 310)
			scoreTextX = 310 - textLength;

	}

	// Checks the given row and column for a line of three or more equal tiles.
	private static boolean hasLine(int row, int col) {
		{

			// A row outside 0 to 7 skips its scan instead of failing.
			for (int ii = 0; ii < 6 && row >= 0 && row <= 7; ii++)
			{
				int runKind = moveMap[row][ii];
				if (runKind < 0)
					continue;
				int nextKind = runKind;

				for (int jj = ii + 1; jj < BOARD_SIZE; jj++) {
					nextKind = moveMap[row][jj];

					// A wildcard takes the kind of the run, and a run that starts on a wildcard
					// adopts the next kind, so 31, 4, 4 scans as a run of 4.
					if (nextKind == CELL_SPECIAL_LOCKED || nextKind == CELL_SPECIAL_ACTIVE || nextKind == CELL_RESERVED_32 || nextKind == CELL_SPECIAL_LOCKED_2
							|| nextKind == CELL_SPLASH_LOCKED || nextKind == CELL_SPLASH_ACTIVE)
						nextKind = runKind;

					if (runKind == CELL_SPECIAL_LOCKED || runKind == CELL_SPECIAL_ACTIVE || runKind == CELL_RESERVED_32 || runKind == CELL_SPECIAL_LOCKED_2
							|| runKind == CELL_SPLASH_LOCKED || runKind == CELL_SPLASH_ACTIVE)
						runKind = nextKind;

					if (runKind != nextKind && jj > ii + 2 || runKind == nextKind && jj == 7
							&& jj >= ii + 2)
						return true;

					if (runKind != nextKind)
						break;
					// Stones never chain with each other.
					if (runKind == 15 && nextKind == 15)
						break;
				}
			}

		}

		{
			// Column scan over moveMap, using the same rules.
			for (int ii = 0; ii < 6 && col >= 0 && col <= 7; ii++)
			{
				int runKind = moveMap[ii][col];
				if (runKind < 0)
					continue;
				int nextKind = runKind;

				for (int jj = ii + 1; jj < BOARD_SIZE; jj++) {
					nextKind = moveMap[jj][col];

					if (nextKind == CELL_SPECIAL_LOCKED || nextKind == CELL_SPECIAL_ACTIVE || nextKind == CELL_RESERVED_32 || nextKind == CELL_SPECIAL_LOCKED_2
							|| nextKind == CELL_SPLASH_LOCKED || nextKind == CELL_SPLASH_ACTIVE)
						nextKind = runKind;

					if (runKind == CELL_SPECIAL_LOCKED || runKind == CELL_SPECIAL_ACTIVE || runKind == CELL_RESERVED_32 || runKind == CELL_SPECIAL_LOCKED_2
							|| runKind == CELL_SPLASH_LOCKED || runKind == CELL_SPLASH_ACTIVE)
						runKind = nextKind;

					if (runKind != nextKind && jj > ii + 2 || runKind == nextKind && jj == 7
							&& jj >= ii + 2)
						return true;

					if (runKind != nextKind)
						break;
					if (runKind == 15 && nextKind == 15)
						break;
				}
			}

		}

		return false;
	}

    /**
     * Starts a fresh level: picks the per-level parameters for the game mode,
     * resets the board and animation state, chooses the fruit set and deals a new board.
     */
    static void startLevel() {
        // The level target is taken from the level before the increment. Level 0 becomes level 1
        // with target 100.
        currentTime = System.currentTimeMillis();
        levelTarget = 100;
        levelTarget = level * 10 + 100;
        level++;
        levelProgress = 0;
        scoreText = "";
        elapsedSeconds = 0;
        moveCount = 0;
        // Each mode sets its clock and multiplier. level is already the new level here, so mode 10
        // at level 1 scores 100 per unit.
        timeAttackMinutes = GameActivity.getTimeAttackMinutes();
        if (gameMode == 10) {
            clockValue = timeLimit;
            scoreMultiplier = level * 100;
        }
        if (gameMode == 13) {
            clockValue = 0;
            scoreMultiplier = level * 5;
        }
        if (gameMode == 11) {
            clockValue = 0;
            scoreMultiplier = level * 50;
            drainPerSecond = (int) (70.0 * Math.pow(1.4, level));
        }
        // Mode 12 ignores the level count. It plays scene selectedScene with the settings of level
        // 5 and counts clockValue down from the chosen minutes.
        if (gameMode == 12) {
            selectedScene = GameView.getSelectedLevel();
            level = 5;
            clockValue = timeAttackMinutes;
            scoreMultiplier = 1;
        }
        levelComplete = false;
        pendingScore = 0;
        gameEndState = 0;
        boardLeft = 0;
        boardTop = 80;
        tapCount = 0;
        tutorialTarget = -1;
        hintIndex = -1;
        dragX = 0.0F;
        dragY = 0.0F;
        scoreEntryPending = false;

        // Add the finished level's counters to the running totals
        firstGoalTotal += firstGoalCount;
        secondGoalTotal += secondGoalCount;
        thirdGoalTotal += thirdGoalCount;
        fourthGoalTotal += fourthGoalCount;
        if (bestMatchCount > bestStreak) {
            bestStreak = bestMatchCount;
        }
        firstGoalCount = 0;
        secondGoalCount = 0;
        thirdGoalCount = 0;
        fourthGoalCount = 0;
        bestMatchCount = 0;
        chainCount = 0;

        // -1 means no popup is showing.
        popupIndex = -1;
        selected[0][0] = -1;
        selected[0][1] = -1;
        selected[1][0] = -1;
        selected[1][1] = -1;
        hintSourceRow = -1;
        hintSourceCol = -1;
        hintTargetRow = -1;
        hintTargetCol = -1;
        scoreTextType = 0;
        scoreTextX = 100.0F;
        scoreTextY = 80.0F;
        popupScale = 1.0F;
        if (GameActivity.isSoundOn())
            soundEnabled = true;
        else
            soundEnabled = false;
        if (GameActivity.isSpecialSoundOn())
            specialSoundEnabled = true;
        else
            specialSoundEnabled = false;
        if (GameActivity.isOnlineUpdateOn())
            onlineUpdateEnabled = true;
        else
            onlineUpdateEnabled = false;
        if (GameActivity.isPlainModeOn())
            plainMode = 1;
        else
            plainMode = 0;

        // Restore the remaining goals of every level configuration
        for (int i = 0; i < 15; i++) {
            levelConfigs[i].firstLeft = levelConfigs[i].firstGoal;
            levelConfigs[i].secondLeft = levelConfigs[i].secondGoal;
            levelConfigs[i].thirdLeft = levelConfigs[i].thirdGoal;
            levelConfigs[i].fourthLeft = levelConfigs[i].fourthGoal;
            levelConfigs[i].firstDone = false;
            levelConfigs[i].secondDone = false;
            levelConfigs[i].thirdDone = false;
            levelConfigs[i].fourthDone = false;
        }

        // The configuration of the highest reached level (at most the 15th) applies
        for (int i = 0; i < level && i < 15; i++) {
            timeLimit = levelConfigs[i].timeLimit;
            colorCount = levelConfigs[i].colorCount;
            firstGoal = levelConfigs[i].firstGoal;
            secondGoal = levelConfigs[i].secondGoal;
            thirdGoal = levelConfigs[i].thirdGoal;
            fourthGoal = levelConfigs[i].fourthGoal;
            difficultyIndex = i;
        }

        int goalSum = firstGoal + secondGoal + thirdGoal + fourthGoal + 1;
        // scoreUnit is the target divided among the goals plus one, and refillBoard adds it to
        // remainingScoreUnit for every new fruit.
        remainingScoreUnit = scoreUnit = levelTarget / goalSum;

        for (int i = 0; i < 8; i++) {
            levelFruits[i] = -1;
        }

        // Choose the fruit set and background for this level
        int fruitSet;
        if (gameMode == 10 || gameMode == 13) {
            // Level 10 wraps back to scene 0.
            backgroundIndex = (level - 1) % 9;
            fruitSet = (level - 1) % 9;
        } else if (gameMode == 12) {
            // Out-of-range scenes fall back to 0 so the index into backgroundIds and sceneTable stays
            // within 0..8.
            if (selectedScene < 0 || selectedScene > 8) {
                selectedScene = 0;
            }
            backgroundIndex = selectedScene;
            fruitSet = selectedScene;
        } else {
            // Mode 11 runs through the scenes backward, so level 1 uses scene 8.
            fruitSet = 8 - (level - 1) % 9;
            backgroundIndex = fruitSet;
        }

        // Pick distinct fruits from the chosen set
        for (int kind = 0; kind < colorCount; kind++) {
            if (levelFruits[kind] < 0) {
                int candidate = -1;
                while (true) {
                    // sceneFruitCounts is 8, so idx runs from 0 to 7 and only the fruit slots of
                    // the row are picked. Each row holds eight distinct kinds in those slots,
                    // which lets the retry loop find up to eight different fruits.
                    int idx = nextRandom() % sceneFruitCounts[fruitSet];
                    if (idx >= 0) {
                        candidate = sceneTable[fruitSet][idx];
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
        refillDropping = false;
        bonusShown = false;
        cellsClearing = false;
        inputEnabled = true;
        hintShown = false;
        moveCheckActive = false;
        levelUpShown = false;
        clearActive = false;
        fallActive = false;
        refillActive = false;
        swapActive = false;
        boardReady = true;
        shuffling = false;
        paused = false;
        swapRunning = false;
        firstFrame = true;
        awaitingInput = false;
        combo = false;
        suspended = false;
        levelEnding = false;
        resultPopupRunning = false;
        bombEffect = false;
        blasterActive = false;
        expireRequested = false;
        expireLocked = false;

        // Reset every cell of the board
        for (int row = 0; row < BOARD_SIZE; row++) {
            for (int col = 0; col < BOARD_SIZE; col++) {
                // frame -1 keeps the cell's strip hidden until it is animated.
                cells[row][col].frameCount = 8;
                cells[row][col].frame = -1.0F;
                cells[row][col].destX = 0.0F;
                cells[row][col].destY = 0.0F;
                cells[row][col].x = 0.0F;
                cells[row][col].y = 0.0F;
                cells[row][col].swapKind = 0;
                cells[row][col].previousKind = 0;
                cells[row][col].wormLocked = false;

                cells[row][col].wormCountdown = nextRandom() % 7 + 2;
                cells[row][col].swapping = false;
                cells[row][col].jumping = false;
                cells[row][col].bursting = false;
                cells[row][col].dropRows = 0;
                cells[row][col].hintMarked = false;
                cells[row][col].hintArrow = false;
                cells[row][col].incoming = false;
                cells[row][col].flying = false;
                cells[row][col].frameTime = 0.0;
                cells[row][col].loopCount = 0;
                cells[row][col].animating = false;
                cells[row][col].popping = false;
                cachedKinds[row][col] = -1;
            }
        }

        // fillBoard rolls kinds for all 64 cells and removes any ready-made runs.
        fillBoard();

        // Entry animation: every fruit flies from the screen centre to its grid cell
        for (int row = 0; row < BOARD_SIZE; row++) {
            for (int col = 0; col < BOARD_SIZE; col++) {
                cells[row][col].flying = true;
                // The targets are cell centres, 20 pixels into each cell, because the flight draws
                // each tile centred on flyX and flyY.
                cells[row][col].destX = col * 40 + 20;
                cells[row][col].destY = row * 40 + 80 + 20;
                cells[row][col].x = 160.0F;
                cells[row][col].y = 240.0F;
                cells[row][col].flyX = 160.0F;
                cells[row][col].flyY = 240.0F;

                // Distance from the centre to the grid cell, used to pace the animation
                float gridX = cells[row][col].destX;
                float gridY = cells[row][col].destY;
                float originX = cells[row][col].flyX;
                float originY = cells[row][col].flyY;
                // Example: cell (0, 0) targets (20, 100), 140 pixels left of and 140 above (160,
                // 240), about 198 pixels away.
                float dist = (float) Math.sqrt((originX - gridX) * (originX - gridX) + (originY - gridY) * (originY - gridY));
                cells[row][col].flightDistance = dist;
            }
        }

        lastUpdateTime = System.currentTimeMillis();
        levelStartTime = System.currentTimeMillis();
        lastInputTime = System.currentTimeMillis();

        if (soundEnabled) {
            GameView.playSound(0);
        }
        // While this flag is set, render runs animateLevelIntro instead of the board logic, and
        // update keeps the mode 10 deadline frozen.
        levelIntroRunning = true;
        monkeyFrameTime = currentTime;
        gameStart = currentTime;
        drainTickTime = currentTime;
        minuteStartTime = currentTime;
        lastHintTime = currentTime;
        lastWarningTime = currentTime;
        lastSoundTime = currentTime;
        elapsedSeconds = 0;

        // The special-tile bands follow the goals just loaded for this level.
        updateSpecialBands();

        if (boardCache == null) {
            boardCache = Bitmap.createScaledBitmap(boardCache = BitmapFactory.decodeResource(resources, backgroundIds[backgroundIndex], decodeOptions), boardView.getWidth(), boardView.getHeight(),
                    true);
            backgroundLoaded = true;
        }
        if (plainBackground == null) {
            // This copy is scaled from boardCache before anything is drawn on it. It is painted
            // back under the fruits each time the cached layer is rebuilt.
            plainBackground = Bitmap.createScaledBitmap(boardCache, boardView.getWidth(), boardView.getHeight(), true);
        }
    }

    /**
     * Sets animating on every unlocked tile of the given kind in the incoming board and gives it a
     * fresh start time. Tiles started within the last 11 ms are left alone, and nothing happens
     * while expireLocked is set.
     */
    private static void animateKind(int kind) {
        if (expireLocked == true) return;
        else {
            expireRequested = false;
            for (int x = 0; x < BOARD_SIZE; x++) {
                for (int y = 0; y < BOARD_SIZE; y++) {
                    if (incomingTiles[x][y].wormLocked == false && incomingTiles[x][y].animating == false && incomingTiles[x][y].kind == kind && currentTime - incomingTiles[x][y].animStartTime > 11.0) {
                        incomingTiles[x][y].animStartTime = currentTime;
                        incomingTiles[x][y].animating = true;
                    }
                }
            }
        }
    }

    /**
     * Frees the worm locks on the eight cells around (row, col). Each freed cell starts popping,
     * emits particles and, through updateParticles, frees its own neighbours 300 ms later. Cells
     * freed here are not counted in fourthGoalCount.
     */
    private static void revealNeighbors(int row, int col) {
        if (row < 0 || row > 7 || col < 0 || col > 7) return;

        boolean hasReveal = false;

        int nr, nc;
        // Up
        nr = row - 1; nc = col;
        if (nr >= 0 && nr <= 7 && nc >= 0 && nc <= 7 && cells[nr][nc].wormLocked) {
            cells[nr][nc].popping = true;
            cells[nr][nc].popFrame = 0f;
            cells[nr][nc].popStartTime = currentTime;
            cells[nr][nc].wormLocked = false;
            spawnParticles(cells[nr][nc].x, cells[nr][nc].y);
            hasReveal = true;
        }
        // Left
        nr = row; nc = col - 1;
        if (nr >= 0 && nr <= 7 && nc >= 0 && nc <= 7 && cells[nr][nc].wormLocked) {
            cells[nr][nc].popping = true;
            cells[nr][nc].popFrame = 0f;
            cells[nr][nc].popStartTime = currentTime;
            cells[nr][nc].wormLocked = false;
            spawnParticles(cells[nr][nc].x, cells[nr][nc].y);
            hasReveal = true;
        }
        // Right
        nr = row; nc = col + 1;
        if (nr >= 0 && nr <= 7 && nc >= 0 && nc <= 7 && cells[nr][nc].wormLocked) {
            cells[nr][nc].popping = true;
            cells[nr][nc].popFrame = 0f;
            cells[nr][nc].popStartTime = currentTime;
            cells[nr][nc].wormLocked = false;
            spawnParticles(cells[nr][nc].x, cells[nr][nc].y);
            hasReveal = true;
        }
        // Down
        nr = row + 1; nc = col;
        if (nr >= 0 && nr <= 7 && nc >= 0 && nc <= 7 && cells[nr][nc].wormLocked) {
            cells[nr][nc].popping = true;
            cells[nr][nc].popFrame = 0f;
            cells[nr][nc].popStartTime = currentTime;
            cells[nr][nc].wormLocked = false;
            spawnParticles(cells[nr][nc].x, cells[nr][nc].y);
            hasReveal = true;
        }
        // Up-left
        nr = row - 1; nc = col - 1;
        // The diagonal neighbours also skip cells that are already popping; the orthogonal ones
        // only need the lock.
        if (nr >= 0 && nr <= 7 && nc >= 0 && nc <= 7 && cells[nr][nc].wormLocked && !cells[nr][nc].popping) {
            cells[nr][nc].popping = true;
            cells[nr][nc].popFrame = 0f;
            cells[nr][nc].popStartTime = currentTime;
            cells[nr][nc].wormLocked = false;
            spawnParticles(cells[nr][nc].x, cells[nr][nc].y);
            hasReveal = true;
        }
        // Down-right
        nr = row + 1; nc = col + 1;
        if (nr >= 0 && nr <= 7 && nc >= 0 && nc <= 7 && cells[nr][nc].wormLocked && !cells[nr][nc].popping) {
            cells[nr][nc].popping = true;
            cells[nr][nc].popFrame = 0f;
            cells[nr][nc].popStartTime = currentTime;
            cells[nr][nc].wormLocked = false;
            spawnParticles(cells[nr][nc].x, cells[nr][nc].y);
            hasReveal = true;
        }
        // Down-left
        nr = row + 1; nc = col - 1;
        if (nr >= 0 && nr <= 7 && nc >= 0 && nc <= 7 && cells[nr][nc].wormLocked && !cells[nr][nc].popping) {
            cells[nr][nc].popping = true;
            cells[nr][nc].popFrame = 0f;
            cells[nr][nc].popStartTime = currentTime;
            cells[nr][nc].wormLocked = false;
            spawnParticles(cells[nr][nc].x, cells[nr][nc].y);
            hasReveal = true;
        }
        // Up-right
        nr = row - 1; nc = col + 1;
        if (nr >= 0 && nr <= 7 && nc >= 0 && nc <= 7 && cells[nr][nc].wormLocked && !cells[nr][nc].popping) {
            cells[nr][nc].popping = true;
            cells[nr][nc].popFrame = 0f;
            cells[nr][nc].popStartTime = currentTime;
            cells[nr][nc].wormLocked = false;
            spawnParticles(cells[nr][nc].x, cells[nr][nc].y);
            hasReveal = true;
        }

        // The reveal sound plays once per call however many cells opened, and only if both soundEnabled
        // and specialSoundEnabled are set.
        if (hasReveal && soundEnabled && specialSoundEnabled) {
            GameView.playSound(11);
        }
    }

    /**
     * Main render dispatcher: draws the screen for the current board state.
     * State 1 = loading screen or gameplay, states 2 to 4 = game-over screen.
     */
    public static void render() {
        switch (state) {
            case 1: {
                // Until a background is decoded, only the loading screen is drawn.
                if (!backgroundLoaded) {
                    // Loading screen
                    renderer.drawBitmap(R.drawable.fr2_optionbg, 0.0F, 0.0F, 320.0F, 480.0F);
                    renderer.drawShadowedText("加载等级信息……", loadingAlpha);
                    if ((loadingAlpha += 10) > 255) {
                        loadingAlpha = 255;
                    }
                    break;
                }
                // Reset so that the next loading screen fades in from 100.
                loadingAlpha = 100;

                // Compare the fruits that belong in the cached board layer with what was
                // drawn into it last time. Types 15, 16, 17 and 30 to 33 are never cached.
                boolean boardChanged = false;
                for (int row = 0; row < BOARD_SIZE; row++) {
                    for (int col = 0; col < BOARD_SIZE; col++) {
                        int drawnType = -1;
                        // A settled cell is cached at its grid position when no drop, intro,
                        // ending or result popup runs and the cell is not animating, flying or
                        // swapping.
                        if (!levelIntroRunning && !levelEnding && !resultPopupRunning && !refillDropping
                                && !cells[row][col].animating && cells[row][col].kind >= 0
                                && !cells[row][col].flying && !cells[row][col].swapping
                                && cells[row][col].kind != CELL_SPECIAL_LOCKED && cells[row][col].kind != CELL_SPECIAL_ACTIVE
                                && cells[row][col].kind != CELL_RESERVED_32 && cells[row][col].kind != CELL_SPECIAL_LOCKED_2
                                && cells[row][col].kind != CELL_SPLASH_LOCKED && cells[row][col].kind != CELL_SPLASH_ACTIVE
                                && cells[row][col].kind != 15) {
                            drawnType = cells[row][col].kind;
                        }
                        // During a drop whose bursts have finished, cells that have landed are
                        // cached at their current x and y.
                        if (!levelIntroRunning && !levelEnding && !resultPopupRunning && refillDropping && !cellsClearing
                                && cells[row][col].kind >= 0 && !cells[row][col].animating
                                && !cells[row][col].falling && !cells[row][col].flying
                                && cells[row][col].kind != CELL_SPECIAL_LOCKED && cells[row][col].kind != CELL_SPECIAL_ACTIVE
                                && cells[row][col].kind != CELL_RESERVED_32 && cells[row][col].kind != CELL_SPECIAL_LOCKED_2
                                && cells[row][col].kind != CELL_SPLASH_LOCKED && cells[row][col].kind != CELL_SPLASH_ACTIVE
                                && cells[row][col].kind != 15) {
                            drawnType = cells[row][col].kind;
                        }
                        // The inner break only ends this row; boardChanged is already set.
                        if (cachedKinds[row][col] != drawnType) {
                            boardChanged = true;
                            break;
                        }
                    }
                }

                // If the board changed, redraw the cached board bitmap
                if (boardChanged && boardCache != null && plainBackground != null) {
                    Canvas canvas = new Canvas(boardCache);
                    // The clean background is painted first so that old fruit pixels are wiped.
                    renderer.drawBitmapWithPaint(canvas, plainBackground);

                    int drawX = boardLeft;
                    int drawY = boardTop;
                    for (int row = 0; row < BOARD_SIZE; row++, drawY += 40) {
                        for (int col = 0; col < BOARD_SIZE; col++) {
                            int drawnType = -1;
                            if (!levelIntroRunning && !levelEnding && !resultPopupRunning && !refillDropping
                                    && !cells[row][col].animating && cells[row][col].kind >= 0
                                    && !cells[row][col].flying && !cells[row][col].swapping
                                    && cells[row][col].kind != CELL_SPECIAL_LOCKED && cells[row][col].kind != CELL_SPECIAL_ACTIVE
                                    && cells[row][col].kind != CELL_RESERVED_32 && cells[row][col].kind != CELL_SPECIAL_LOCKED_2
                                    && cells[row][col].kind != CELL_SPLASH_LOCKED && cells[row][col].kind != CELL_SPLASH_ACTIVE
                                    && cells[row][col].kind != 15) {
                                renderer.drawBitmapOnCanvas(canvas, spriteIds[cells[row][col].kind], drawX - 1, drawY + 1);
                                drawnType = cells[row][col].kind;
                            }
                            if (!levelIntroRunning && !levelEnding && !resultPopupRunning && refillDropping && !cellsClearing
                                    && cells[row][col].kind >= 0 && !cells[row][col].animating
                                    && !cells[row][col].falling && !cells[row][col].flying
                                    && cells[row][col].kind != CELL_SPECIAL_LOCKED && cells[row][col].kind != CELL_SPECIAL_ACTIVE
                                    && cells[row][col].kind != CELL_RESERVED_32 && cells[row][col].kind != CELL_SPECIAL_LOCKED_2
                                    && cells[row][col].kind != CELL_SPLASH_LOCKED && cells[row][col].kind != CELL_SPLASH_ACTIVE
                                    && cells[row][col].kind != 15) {
                                renderer.drawBitmapOnCanvas(canvas, spriteIds[cells[row][col].kind],
                                        cells[row][col].x + -1.0F, cells[row][col].y + 1.0F);
                                drawnType = cells[row][col].kind;
                            }
                            drawX += 40;
                            cachedKinds[row][col] = drawnType;
                        }
                        drawX = boardLeft;
                    }
                }

                // Draw order matters, because each layer covers the one before: the cached board,
                // then hints, animated cells, HUD, phase animations, selection, progress bar,
                // effects, popups and arrows.
                drawBoard(false);
                drawHintHighlights();
                drawAnimatedCells();

                if (gameMode == 10) {
                    drawLives();
                }

                int scoreDigitCount = String.valueOf(score).length();

                // On-screen HUD
                if (state == 1 && backgroundLoaded) {
                    // The score is right-aligned by its digit count, so three digits start at x
                    // 225, with a 1-pixel shadow below and to the right.
                    renderer.drawTextWithSize("" + score, 255 - scoreDigitCount * 10 + 1, 67, 24, scoreAltColor);
                    renderer.drawTextWithSize("" + score, 255 - scoreDigitCount * 10, 66, 24, scoreColor);

                    if (gameMode == 11) {
                        renderer.drawTextWithSize("PeakScore", 5, 53, 13, secondaryAltColor);
                        renderer.drawTextWithSize("" + peakScore, 5, 70, 20, secondaryColor);
                    }

                    if (gameMode != 12) {
                        // Outside mode 12 the level label and clockValue are drawn; mode 12 shows
                        // elapsedSeconds and an mm:ss countdown instead.
                        renderer.drawTextWithSize("等级 " + level, 10, 30, 15, timerAltColor);
                        renderer.drawTextWithSize("" + clockValue, 145, 34, 24, timerColor);
                    } else {
                        renderer.drawTextWithSize("" + elapsedSeconds, 145, 34, 24, timerColor);

                        // The minute figure is clockValue - 1. A negative value shows as 00:00.
                        int minutes = clockValue - 1;
                        if (minutes < 0) {
                            minuteSecondsLeft = 0L;
                            minutes = 0;
                        }

                        // Format: mm:ss
                        if (state == 1 && backgroundLoaded) {
                            // Each branch pads the values under 10, so 4 minutes and 7 seconds
                            // prints as 04:07.
                            if (minutes >= 10 && minuteSecondsLeft >= 10L) {
                                renderer.drawTextWithSize(minutes + ":" + minuteSecondsLeft, 10, 65, 20, challengeAltColor);
                            } else if (minutes < 10 && minuteSecondsLeft < 10L) {
                                renderer.drawTextWithSize("0" + minutes + ":0" + minuteSecondsLeft, 10, 65, 20, challengeAltColor);
                            } else if (minutes >= 10 && minuteSecondsLeft < 10L) {
                                renderer.drawTextWithSize(minutes + ":0" + minuteSecondsLeft, 10, 65, 20, challengeAltColor);
                            } else if (minutes < 10 && minuteSecondsLeft >= 10L) {
                                renderer.drawTextWithSize("0" + minutes + ":" + minuteSecondsLeft, 10, 65, 20, challengeAltColor);
                            }
                        }
                    }
                }

                // Board logic while no intro, finish or game-over animation runs
                if (!levelIntroRunning && !levelEnding && !resultPopupRunning) {
                    if (swapRunning && !refillDropping) {
                        animateSwap();
                    }
                    if (refillDropping && !cellsClearing) {
                        // The deadline keeps moving while fruits drop or clear, so the time limit
                        // is not hit mid-cascade. It is always timeLimit seconds plus 1 s from
                        // now.
                        nextDeadline = currentTime + timeLimit * 1000 + 1000L;
                        dropCells();
                    }
                    if (cellsClearing) {
                        nextDeadline = currentTime + timeLimit * 1000 + 1000L;
                        animateClearing();
                    }
                    // These run on every frame outside the intro, the ending and the result popup,
                    // whatever the other phases are doing.
                    animateSpecial();
                    animateSplash();
                    updateWormLocks();
                    updateParticles();
                }

                if (!selectionHidden) {
                    drawSelection();
                }

                // Progress bar
                renderer.drawBitmap(R.drawable.tile_end, 75.0F, 387.0F, 46.0F, 46.0F);
                // The bar is levelProgress plus a band offset wide, so a progress of 60 draws 85
                // pixels from x 78.
                if (levelProgress <= 50) {
                    renderer.drawBitmap(R.drawable.tilebar, 82.0F, 410.0F, levelProgress + 15, 23.0F);
                }
                if (levelProgress > 50 && levelProgress <= 70) {
                    renderer.drawBitmap(R.drawable.tilebar, 78.0F, 410.0F, levelProgress + 25, 23.0F);
                }
                if (levelProgress > 70 && levelProgress <= 120) {
                    renderer.drawBitmap(R.drawable.tilebar, 76.0F, 410.0F, levelProgress + 35, 23.0F);
                }
                if (levelProgress > 120) {
                    renderer.drawBitmap(R.drawable.tilebar, 75.0F, 410.0F, levelProgress + 55, 23.0F);
                }

                // Monkey animation on the progress bar, 4 frames of 400 ms
                if (currentTime - monkeyFrameTime > 400.0F) {
                    monkeyFrameTime = currentTime;
                    if (monkeyFrame < 3) {
                        monkeyFrame++;
                    } else {
                        monkeyFrame = 0;
                    }
                }
                float uOffset = monkeyFrame / 4.0F;
                float uEnd = uOffset + 0.25F;
                // The monkey rides at the end of the bar once progress reaches 7.
                int monkeyDrawX = levelProgress < 7 ? 75 : levelProgress + 75;
                renderer.drawBitmapRegion(R.drawable.pbar_monkey, monkeyDrawX, 397.0F, 36.0F, 36.0F, uOffset, 0.0F, uEnd, 1.0F);

                // The effects are drawn after the progress bar, so they appear over it.
                if (bombEffect) {
                    updateBomb();
                }
                if (blasterActive) {
                    updateBlaster();
                }
                if (levelIntroRunning) {
                    animateLevelIntro();
                }
                if (levelEnding) {
                    animateLevelEnd();
                }
                // While input is awaited, the plain background hides the board and its animations.
                if (awaitingInput) {
                    drawBoard(true);
                }

                // Floating message text rising up to its stop position
                int dominantColor = Color.argb(255, 240, 220, 10);
                int shadowColor = Color.argb(255, 0, 0, 0);
                if (scoreText.length() > 0) {
                    // The text rises 2 pixels per 100 ms and is no longer drawn once it reaches
                    // scoreTextTop.
                    float scrollVelocity = (currentTime - previousFrameTime) / 100.0F * 2.0F;
                    if (scoreTextY > scoreTextTop) {
                        scoreTextY -= scrollVelocity;
                        // Shadow 1px right and 2px down
                        renderer.drawTextWithSize(scoreText, (int) scoreTextX - 20 + 1, (int) (scoreTextY + 20.0F + 2.0F), 30, shadowColor);
                        renderer.drawTextWithSize(scoreText, (int) scoreTextX - 20, (int) (scoreTextY + 20.0F), 30, dominantColor);
                    }
                }

                // Popup: grows to 1.6 scale with a sound, then shrinks away
                if (popupIndex >= 0) {
                    // A 20 ms frame gives speed 1, so the scale grows by 0.15 per frame and
                    // reaches 1.6 in 11 frames. The width grows by 7 per step but shrinks by only
                    // 1.75, so the popup disappears at about three quarters of its peak width when
                    // the scale returns to 0.
                    float speed = (currentTime - previousFrameTime) / 200.0F * 10.0F;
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
                    popupTime = currentTime;

                    if (!popupGrowing && popupScale <= 0.0) {
                        popupGrowing = true;
                        popupIndex = -1;
                        popupScale = 0.0F;
                    }
                    if (popupGrowing && popupScale >= 1.6) {
                        if (soundEnabled && specialSoundEnabled) {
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
                    // Drawn centred on (160, 240), using row popupIndex of an 8-row sheet.
                    renderer.drawBitmapRegion(spriteIds[24], 160.0F - popupWidth / 2.0F, 240.0F - popupHeight / 2.0F, popupWidth, popupHeight, 0.0F, vOffset, 1.0F, vOffset + 0.125F);
                }

                drawArrows();
                break;
            }
            case 2:
                drawScoreScreen();
                break;
            // State 3 sets its flags and then falls through to draw the same score screen as state
            // 4.
            case 3:
                resultPopupRunning = true;
                awaitingInput = true;
            case 4:
                drawScoreScreen();
                break;
            default:
                break;
        }
    }


	/**
	 * Adds scoreMultiplier per point, doubled outside mode 12. For example, mode 10 at level 2
	 * with a 9-cell bomb adds 200 * 9 * 2 = 3600.
	 */
	private static void addScore(int points) {
		if (FruitBoard.gameMode == 12) {
			score = score + (scoreMultiplier * points);
		} else {
			score = score + (scoreMultiplier * points * 2);
		}
	}

	/**
	 * Fills all 64 cells with weighted random fruits and rerolls until the board has no run of
	 * three. Each pass rerolls the last cell of every triple it finds, and a board on which
	 * findMoveAndMark sees no move is rolled again in full.
	 */
	static void fillBoard() {
		// With markFoundMove off, the move search flags no cells while the board is being built.
		markFoundMove = false;
		for (int i = 0; i < BOARD_SIZE; i++) {
			for (int j = 0; j < BOARD_SIZE; j++) {
				// weighted random pick of a fruit type
				int rand = nextRandom() % 100;
				int sum = 0;
				int k;
				for (k = 0; k < 8; k++) {
					sum = sum + levelConfigs[difficultyIndex].fruitWeights[k];
					if (sum > rand) break;
				}
				cells[i][j].kind = levelFruits[k];
				cells[i][j].x = j * 40;
				cells[i][j].y = i * 40 + 80;
			}
		}
		while (hasMatches()) {
			// break up horizontal runs of three
			for (int i = 0; i < BOARD_SIZE; i++) {
				// j stops at 5 so that j + 2 stays on the board. A triple at j, j+1 and j+2
				// rerolls the third cell, and the outer loop checks again because a reroll can
				// create a new run.
				for (int j = 0; j < 6; j++) {
					int start = cells[i][j].kind;
					for (int k = j + 1; k <= j + 2; k++) {
						int end = cells[i][k].kind;
						if (start != end) break;
						if (start == end && k == j + 2) {
							int rand = nextRandom() % 100;
							int sum = 0;
							int l;
							for (l = 0; l < 8; l++) {
								sum = sum + levelConfigs[difficultyIndex].fruitWeights[l];
								if (sum > rand) break;
							}
							cells[i][k].kind = levelFruits[l];
						}
					}
				}
			}
			// break up vertical runs of three
			for (int i = 0; i < BOARD_SIZE; i++) {
				for (int j = 0; j < 6; j++) {
					int start = cells[j][i].kind;
					for (int k = j + 1; k <= j + 2; k++) {
						int end = cells[k][i].kind;
						if (start != end) break;
						if (start == end && k == j + 2) {
							int rand = nextRandom() % 100;
							int sum = 0;
							int l;
							for (l = 0; l < 8; l++) {
								sum = sum + levelConfigs[difficultyIndex].fruitWeights[l];
								if (sum > rand) break;
							}
							cells[k][i].kind = levelFruits[l];
						}
					}
				}
			}
			boolean flg = FruitBoard.findMoveAndMark();
			if (!flg) {
				for (int i = 0; i < BOARD_SIZE; i++) {
					for (int j = 0; j < BOARD_SIZE; j++) {
						int rand = nextRandom() % 100;
						int sum = 0;
						int k;
						for (k = 0; k < 8; k++) {
							sum = sum + levelConfigs[difficultyIndex].fruitWeights[k];
							if (sum > rand) break;
						}
						cells[i][j].kind = levelFruits[k];
						cells[i][j].x = j * 40;
						cells[i][j].y = i * 40 + 80;
					}
				}
			}
		}
	}

	/**
	 * Example: with multiplier 100, 5 cells give 500 * 2^2 = 2000, while 3 cells give 300. The
	 * product is formed as a long and cast back to int when it is added.
	 */
	private static void addBonus(int remaining) {
		long points = scoreMultiplier * remaining;
		// from three on, every extra fruit doubles the points
		score = (int) ((remaining >= 3 ? (long) (points * Math.pow(2.0D, remaining - 3)) : points) + score);
	}

	/**
	 * Shows a move in modes 10 and 13. In mode 10 it costs a life, and it needs more than one life
	 * to run; otherwise it disables the hint button.
	 */
	static void useHint() {
		if (gameMode != 11 && gameMode != 12) {
			if (lives > 1 && !levelIntroRunning && !levelEnding && !bombEffect && !blasterActive) {
				markFoundMove = true;
				FruitBoard.clearSelection();
				moveAvailable = FruitBoard.findMoveAndMark();
				// With no move on the board, the activity decides what happens and the turn clock
				// restarts.
				if (!moveAvailable) {
					awaitingInput = false;
					paused = true;
					Message message = ((GameActivity) context).getHandler().obtainMessage();
					messageData.putString("decide", "moves");
					message.setData(messageData);
					((GameActivity) context).getHandler().sendMessage(message);
					nextDeadline = currentTime + timeLimit * 1000 + 1000L;
					clockValue = timeLimit;
					markFoundMove = false;
				} else {
					if (moveAvailable) {
						if (gameMode == 10) {
							if (!awaitingInput) {
								lives--;
								lastWarningTime = currentTime;
							}
							saveGame();
						} else if (gameMode == 13 || gameMode == 11 || gameMode == 12) {
							resetSavedState();
						}
					}
					if (soundEnabled && !awaitingInput)
						GameView.playSound(5);
					if (lives <= 0) {
						finishGame();
						resetSavedState();
					}
					nextDeadline = currentTime + timeLimit * 1000 + 1000L;
					clockValue = timeLimit;
					markFoundMove = false;
				}
			} else {
				GameView.hintButton.setEnabled(false);
			}
		}
	}

	/**
	 * Starts the level-end popup, 5 or 6, together with the fade values. render then grows and
	 * shrinks it like a combo popup.
	 */
	private static void beginTransition(int popup) {
		popupIndex = popup;
		animStart = currentTime;
		animating = true;
		fadeAlpha = 0.0F;
		fadeStart = 50.0F;
		fadeTarget = 200.0F;
	}

	/**
	 * Maps a scene colour index to an ARGB colour. Index 3 and any index not listed return -1,
	 * which as an ARGB int is opaque white.
	 */
	private static int colorOf(int colorIndex) {
		int out = -1;
		int bgBlack = Color.BLACK;
		int bgGray = Color.DKGRAY;
		int bgWhite = Color.LTGRAY;
		int bgLightGray = Color.GRAY;
		int red = Color.RED;
		int green = Color.GREEN;
		int blue = Color.BLUE;
		int cyan = Color.CYAN;
		int yellow = Color.YELLOW;
		int magenta = Color.MAGENTA;
		int orange = Color.argb(255, 255, 83, 0);
		int purple = Color.argb(255, 120, 63, 226);
		int darkOrange = Color.argb(255, 147, 86, 0);
		if (colorIndex == 0) out = bgBlack;
		if (colorIndex == 1) out = bgGray;
		if (colorIndex == 2) out = bgWhite;
		if (colorIndex == 4) out = bgLightGray;
		if (colorIndex == 5) out = red;
		if (colorIndex == 6) out = green;
		if (colorIndex == 7) out = blue;
		if (colorIndex == 8) out = cyan;
		if (colorIndex == 9) out = yellow;
		if (colorIndex == 10) out = magenta;
		if (colorIndex == 11)  out = orange;
		if (colorIndex == 12)  out = purple;
		if (colorIndex == 13)  out = darkOrange;
		return out;
	}

	/**
	 * Writes the current game under the mode's prefix as 151 numbered keys, 0 to 150, in the order
	 * startGame reads them, sets the mode's saved-game flag and commits. It returns without
	 * writing while any animation or popup runs, so only idle boards are stored.
	 */
	public static void saveGame() {
		if (levelIntroRunning || levelEnding || resultPopupRunning || swapRunning || refillDropping || cellsClearing || bombEffect || blasterActive || FruitBoard.combo
				|| suspended) return;
		if (gameMode == 10) keyPrefix = "fruited2v1.0.0_cl_game";
		if (gameMode == 11) keyPrefix = "fruited2v1.0.0_sp_game";
		if (gameMode == 12) keyPrefix = "fruited2v1.0.0_tm_game";
		if (gameMode == 13) keyPrefix = "fruited2v1.0.0_cn_game";
		int idx = 0;
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), level);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), lives);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), score);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), levelProgress);
		// Keys 4 to 67 hold the kinds, row by row.
		for (int row = 0; row < BOARD_SIZE; row++)
			for (int col = 0; col < BOARD_SIZE; col++) {
				stateEditor.putInt(keyPrefix + String.valueOf(idx++), cells[row][col].kind);
			}

		// Keys 68 to 131 hold 1 for each locked cell.
		for (int row = 0; row < BOARD_SIZE; row++)
			for (int col = 0; col < BOARD_SIZE; col++)
				stateEditor.putInt(keyPrefix + String.valueOf(idx++), cells[row][col].wormLocked ? 1 : 0);

		for (int col = 0; col < 8; col++)
			stateEditor.putInt(keyPrefix + String.valueOf(idx++), levelFruits[col]);

		stateEditor.putInt(keyPrefix + String.valueOf(idx++), firstGoalTotal);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), secondGoalTotal);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), thirdGoalTotal);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), fourthGoalTotal);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), bestStreak);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), peakScore);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), clockValue);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), timeAttackMinutes);
		// This is the only long value, which is why startGame reads it with getLong.
		stateEditor.putLong(keyPrefix + String.valueOf(idx++), minuteSecondsLeft);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), selectedScene);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), plainMode);

		if (gameMode == 10) stateEditor.putInt("fruited2v1.0.0_cl_gamestate", 1);
		if (gameMode == 11) stateEditor.putInt("fruited2v1.0.0_sp_gamestate", 1);
		if (gameMode == 12) stateEditor.putInt("fruited2v1.0.0_tm_gamestate", 1);
		if (gameMode == 13) stateEditor.putInt("fruited2v1.0.0_cn_gamestate", 1);

		stateEditor.putInt("fruited2v1.0.0_gameexit", gameMode);
		stateEditor.commit();
	}

	/**
	 * Enters the finished run in the mode's top-ten table under the player's name and, when online
	 * updates are on, sends it through GameActivity.fetchScoresAsync. It only runs after a lost
	 * game, with gameEndState 2.
	 */
	static void submitScore() {
		if (gameEndState != 2 || lives > 0) return;
		CharSequence boardName = GameActivity.nameInput.getText();
		// An empty name leaves the stored name unchanged; the default name is Player.
		if (boardName.length() > 0) preferencesEditor.putString("fruited2v1.0.0_playername", String.valueOf(boardName));
		preferencesEditor.commit();
		GameActivity.scoreSubmitted = true;

		// Mode 13 saves the name but keeps no table.
		if (gameMode == 13)
			return;
		String name = prefs.getString("fruited2v1.0.0_playername", "Player");
		// Scores above 999999999 are not stored.
		if (score > 999999999)
			return;
		String scorePrefix = null;
		int finalScore = score;
		int finalLevel = level;
		if (gameMode == 10) {
			scorePrefix = "fruited2v1.0.0_cl";
		} else if (gameMode == 12) {
			finalLevel = 1;
			if (timeAttackMinutes == 5)
				scorePrefix = "fruited2v1.0.0_ta5";
			else if (timeAttackMinutes == 10)
				scorePrefix = "fruited2v1.0.0_ta10";
			else if (timeAttackMinutes == 30)
				scorePrefix = "fruited2v1.0.0_ta30";
		} else if (gameMode == 11) {
			finalScore = peakScore;
			scorePrefix = "fruited2v1.0.0_sp";
		}
		long[] scores = new long[10];
		String[] names = new String[10];
		int[] scoreLevels = new int[10];
		for (int i = 0; i < 10; i++) {
			scores[i] = 0L;
			names[i] = "Player";
			scoreLevels[i] = 0;
		}
		for (int i = 0; i < 10; i++) {
			scores[i] = prefs.getLong(scorePrefix + "score" + i, 0L);
			names[i] = prefs.getString(scorePrefix + "name" + i, "Player");
			scoreLevels[i] = prefs.getInt(scorePrefix + "level" + i, 1);
		}
		// insert the new entry and shift the lower ones down
		for (int i = 0; i < 10; i++) {
			// The new entry goes above the first stored score it equals or beats, and the entries
			// below it move down one place, with the last one dropping off. With 900, 700 and 500
			// and a result of 700, the table becomes 900, the new 700, the old 700, then 500.
			if (finalScore >= scores[i]) {
				long oldScore = scores[i];
				String oldName = names[i];
				int oldLevel = scoreLevels[i];
				for (int j = i; j < 10; j++) {
					if (j + 1 < 10) {
						long nextScore = scores[j + 1];
						String nextName = names[j + 1];
						int nextLevel = scoreLevels[j + 1];
						scores[j + 1] = oldScore;
						names[j + 1] = oldName;
						scoreLevels[j + 1] = oldLevel;
						oldScore = nextScore;
						oldName = nextName;
						oldLevel = nextLevel;
					}
				}
				names[i] = name;
				scores[i] = finalScore;
				scoreLevels[i] = finalLevel;
				break;
			}
		}
		for (int i = 0; i < 10; i++) {
			preferencesEditor.putLong(scorePrefix + "score" + i, scores[i]);
			preferencesEditor.putString(scorePrefix + "name" + i, names[i]);
			preferencesEditor.putInt(scorePrefix + "level" + i, scoreLevels[i]);
		}
		// Mode ids: mode 10 is 0, mode 12 is 1 and mode 11 is 2. The time-attack lengths 5, 10 and
		// 30 become sub-modes 0, 1 and 2.
		if (onlineUpdateEnabled) {
			int modeId = 0, subId = 0;
			if (gameMode == 10) {
				modeId = 0;
			} else if (gameMode == 11) {
				modeId = 2;
			} else if (gameMode == 12) {
				modeId = 1;
				if (timeAttackMinutes == 5)
					subId = 0;
				if (timeAttackMinutes == 10)
					subId = 1;
				if (timeAttackMinutes == 30)
					subId = 2;
			}
			String plain = "2YOUR_GAME_ID" + modeId + subId + "YOUR_SALT" + name + finalScore + "0" + finalLevel + majorVersion + minorVersion
					+ subVersion + "YOUR_SECRET";
			// The key comes from GameActivity.adler32 over the concatenated fields, and the name
			// is URL-encoded in the request.
			int key = GameActivity.adler32(plain);
			String base = GameActivity.scoreServer;
			String url = base + "?update=1" + "&game_id=YOUR_GAME_ID" + "&game_type=2" + "&scr_name=" + Uri.encode(name) + "&scr_score=" + finalScore
					+ "&scr_subscore=0" + "&scr_level=" + finalLevel + "&maj_ver=" + majorVersion + "&min_ver=" + minorVersion + "&sub_ver="
					+ subVersion + "&lang=0" + "&key=" + key + "&game_mode=" + modeId + "&sub_mode=" + subId;
			GameActivity.fetchScoresAsync(url, true);
		}
		// The table is committed after the request has been queued.
		preferencesEditor.commit();
	}

	/**
	 * Turns the four goals into rising thresholds. With fourthGoal 1, firstGoal 2, secondGoal 2
	 * and thirdGoal 3, the bands are 1, 3, 5 and 8 and specialChance is 8.
	 */
	private static void updateSpecialBands() {
		specialChance = fourthGoal + firstGoal + secondGoal + thirdGoal;
		specialBands[0] = fourthGoal;
		specialBands[1] = specialBands[0] + firstGoal;
		specialBands[2] = specialBands[1] + secondGoal;
		specialBands[3] = specialBands[2] + thirdGoal;
	}


    /**
     * Turns the current board into a settled board: copies cells into incomingTiles, drops
     * the remaining fruits down, fills the gaps from above and makes sure at least one move
     * exists. incomingTiles is fully rewritten here, while cells keeps the pre-refill board
     * that the retry loop starts from.
     */
    private static void refillBoard() {
        // Each call starts a new settle cycle.
        settled = false;
        for (int row = 0; row < BOARD_SIZE; row++) {
            for (int col = 0; col < BOARD_SIZE; col++) {
                cells[row][col].x = col * 40;
                cells[row][col].y = row * 40 + 80;
                // y runs from 80 (row 0) to 360 (row 7), so percent runs from 20 to 90.
                float percent = cells[row][col].y / 400.0F * 100.0F;
                // Speeds range from 5.4 at row 0 to about 10.3 at row 7.
                cells[row][col].fallSpeed = percent * 7.0F / 100.0F + 4.0F;
                // incomingTiles starts as a full copy of the board, with positions snapped to the
                // grid.
                incomingTiles[row][col].kind = cells[row][col].kind;
                incomingTiles[row][col].animating = cells[row][col].animating;
                incomingTiles[row][col].animStartTime = cells[row][col].animStartTime;
                incomingTiles[row][col].wormLocked = cells[row][col].wormLocked;
                incomingTiles[row][col].wormCountdown = cells[row][col].wormCountdown;
                incomingTiles[row][col].destX = cells[row][col].destX;
                incomingTiles[row][col].destY = cells[row][col].destY;
                incomingTiles[row][col].x = col * 40;
                incomingTiles[row][col].y = row * 40 + 80;
                incomingTiles[row][col].jumping = cells[row][col].jumping;
                incomingTiles[row][col].falling = cells[row][col].falling;
                incomingTiles[row][col].swapKind = cells[row][col].swapKind;
                incomingTiles[row][col].previousKind = cells[row][col].previousKind;
                incomingTiles[row][col].fallSpeed = cells[row][col].fallSpeed;
                incomingTiles[row][col].frame = cells[row][col].frame;
                incomingTiles[row][col].frameCount = cells[row][col].frameCount;
            }
        }
        // Let the remaining fruits fall down so the empty cells end up at the top of each column.
        for (int col = 0; col < BOARD_SIZE; col++) {
            int row = 0;
            while (row < 8) {
                int found = 0;
                // Rows above the first occupied one are already empty and stay where they are.
                if (incomingTiles[row][col].kind >= 0) {
                    found = 1;
                }
                if (found == 0) {
                    row++;
                    continue;
                }
                for (; row < 8; row++) {
                    // An empty cell is rotated up to row 0 while everything above it moves down
                    // one row, and this repeats until the cell holds a tile. A column of -1, 5,
                    // -1, 7 from the top becomes -1, -1, 5, 7. The kind, lock flag and animation
                    // fields move with the tile.
                    while (incomingTiles[row][col].kind < 0) {
                        for (int above = row - 1; above >= 0; above--) {
                            boolean hasBonus = incomingTiles[above][col].wormLocked;
                            boolean tagged = incomingTiles[above][col].animating;
                            double tagValue = incomingTiles[above][col].animStartTime;
                            int type = incomingTiles[above][col].kind;
                            int bonusValue = incomingTiles[above][col].wormCountdown;
                            incomingTiles[above][col].kind = incomingTiles[above + 1][col].kind;
                            incomingTiles[above][col].wormLocked = incomingTiles[above + 1][col].wormLocked;
                            incomingTiles[above][col].animating = incomingTiles[above + 1][col].animating;
                            incomingTiles[above][col].animStartTime = incomingTiles[above + 1][col].animStartTime;
                            incomingTiles[above + 1][col].wormCountdown = bonusValue;
                            incomingTiles[above + 1][col].kind = type;
                            incomingTiles[above + 1][col].wormLocked = hasBonus;
                            incomingTiles[above + 1][col].animating = tagged;
                            incomingTiles[above + 1][col].animStartTime = tagValue;
                        }
                    }
                }
                break;
            }
        }
        // Fill the empty cells with new fruits that drop in from above the board.
        for (int col = 0; col < BOARD_SIZE; col++) {
            int emptyAtTop = 0;
            int emptyCount = 0;
            // emptyCount is the number of empty cells at the top of the column, which after
            // compaction are all of its empty cells.
            for (int row = 0; row < BOARD_SIZE; row++) {
                if (incomingTiles[row][col].kind < 0 && row == 0) {
                    emptyAtTop = 1;
                }
                if (incomingTiles[row][col].kind < 0) {
                    emptyCount++;
                }
                if (incomingTiles[row][col].kind >= 0) {
                    break;
                }
            }
            int previousIndex = -1;
            int row = 0;
            int dropCount = -1;
            while (row < 8) {
                incomingTiles[row][col].x = col * 40;
                incomingTiles[row][col].y = row * 40 + 80;
                int fruitIndex;
                if (incomingTiles[row][col].kind < 0) {
                    if (emptyAtTop != 0) {
                        if (dropCount == -1) {
                            dropCount = emptyCount;
                        }
                        // incoming makes dropCells animate the tile, and dropRows is the number of
                        // new tiles in its column.
                        incomingTiles[row][col].incoming = true;
                        incomingTiles[row][col].dropRows = dropCount;
                    }
                    incomingTiles[row][col].x = col * 40;
                    if (emptyCount > 0) {
                        // Each new tile starts emptyCount rows above its slot. With three new
                        // tiles, rows 0, 1 and 2 start at y -40, 0 and 40, all 120 pixels above
                        // their targets.
                        incomingTiles[row][col].y = 80 - emptyCount * 40;
                    }
                    // Pick a weighted fruit that differs from the one placed just before it.
                    fruitIndex = previousIndex;
                    while (fruitIndex == previousIndex) {
                        int roll = nextRandom() % 100;
                        int sum = 0;
                        // fruitWeights are cumulative weights against a roll of 0 to 99. The first
                        // index whose running sum exceeds the roll wins.
                        for (fruitIndex = 0; fruitIndex < 8; fruitIndex++) {
                            sum += levelConfigs[difficultyIndex].fruitWeights[fruitIndex];
                            if (sum > roll) {
                                break;
                            }
                        }
                    }
                    incomingTiles[row][col].kind = levelFruits[fruitIndex];
                    remainingScoreUnit += scoreUnit;
                    if (plainMode == 0) {
                        // Three rolls are added and reduced to 0 to 99, and a roll of 0 never
                        // makes a special.
                        int roll = (nextRandom() % 999 + nextRandom() % 456 + nextRandom() % 379) % 100;
                        if (roll <= specialChance && roll != 0) {
                            // specialBands form rising bands: up to [0] gives a bonus, then
                            // up to [1] gives type 33, up to [2] gives type 17 and up to [3] gives
                            // type 15. Rolls above specialChance make nothing special.
                            if (roll <= specialBands[0]) {
                                spawnedBonus = true;
                                if (incomingTiles[row][col].kind != CELL_SPECIAL_LOCKED && incomingTiles[row][col].kind != CELL_SPECIAL_ACTIVE
                                        && incomingTiles[row][col].kind != CELL_RESERVED_32 && incomingTiles[row][col].kind != CELL_SPECIAL_LOCKED_2
                                        && incomingTiles[row][col].kind != CELL_SPLASH_LOCKED && incomingTiles[row][col].kind != CELL_SPLASH_ACTIVE) {
                                    // A roll in the first band puts a worm lock on the new fruit
                                    // instead of changing its kind.
                                    incomingTiles[row][col].wormLocked = true;
                                    // wormCountdown falls in the range 2 to 8.
                                    incomingTiles[row][col].wormCountdown = nextRandom() % 7 + 2;
                                    incomingTiles[row][col].frame = 0.0F;
                                    incomingTiles[row][col].frameCount = 4;
                                    incomingTiles[row][col].frameTime = currentTime;
                                }
                            } else if (roll > specialBands[0] && roll <= specialBands[1]) {
                                spawnedMonkey = true;
                                // Bomb tiles enter as kind 33 and sweep tiles as kind 17;
                                // animateSpecial and animateSplash then cycle them.
                                incomingTiles[row][col].kind = CELL_SPECIAL_LOCKED_2;
                                incomingTiles[row][col].loopCount = 3;
                            } else if (roll > specialBands[1] && roll <= specialBands[2]) {
                                spawnedSquirrel = true;
                                incomingTiles[row][col].kind = CELL_SPLASH_ACTIVE;
                                incomingTiles[row][col].loopCount = 2;
                            } else if (roll > specialBands[2] && roll <= specialBands[3]) {
                                spawnedStone = true;
                                incomingTiles[row][col].kind = 15;
                            }
                        }
                    }
                    lastProgress = levelProgress;
                    incomingTiles[row][col].falling = true;
                    incomingTiles[row][col].destX = col * 40;
                    incomingTiles[row][col].destY = row * 40 + 80;
                    // dropCells recomputes fallSpeed on every frame, so this value only starts the
                    // fall.
                    incomingTiles[row][col].fallSpeed = 1.0F;
                    emptyCount--;
                } else {
                    fruitIndex = previousIndex;
                }
                row++;
                previousIndex = fruitIndex;
            }
        }
        // Without any possible move, refill again from the previous board until one appears.
        if (!findHint()) {
            // Each attempt starts again from the board saved in cells. The loop gives up
            // after 1001 attempts and keeps the last result even if no move exists.
            int attempts = 0;
            while (attempts <= 1000) {
                for (int row = 0; row < BOARD_SIZE; row++) {
                    for (int col = 0; col < BOARD_SIZE; col++) {
                        incomingTiles[row][col].kind = cells[row][col].kind;
                        incomingTiles[row][col].wormLocked = cells[row][col].wormLocked;
                        incomingTiles[row][col].wormCountdown = cells[row][col].wormCountdown;
                        if (incomingTiles[row][col].kind < 0) {
                            incomingTiles[row][col].wormLocked = false;
                        }
                        incomingTiles[row][col].animating = cells[row][col].animating;
                        incomingTiles[row][col].animStartTime = cells[row][col].animStartTime;
                        incomingTiles[row][col].jumping = cells[row][col].jumping;
                        incomingTiles[row][col].falling = cells[row][col].falling;
                        incomingTiles[row][col].swapKind = cells[row][col].swapKind;
                        incomingTiles[row][col].previousKind = cells[row][col].previousKind;
                        incomingTiles[row][col].fallSpeed = cells[row][col].fallSpeed;
                        incomingTiles[row][col].frame = cells[row][col].frame;
                        incomingTiles[row][col].frameCount = cells[row][col].frameCount;
                    }
                }
                attempts++;
                for (int col = 0; col < BOARD_SIZE; col++) {
                    int row = 0;
                    while (row < 8) {
                        int found = 0;
                        if (incomingTiles[row][col].kind >= 0) {
                            found = 1;
                        }
                        if (found == 0) {
                            row++;
                            continue;
                        }
                        for (; row < 8; row++) {
                            while (incomingTiles[row][col].kind < 0) {
                                for (int above = row - 1; above >= 0; above--) {
                                    boolean hasBonus = incomingTiles[above][col].wormLocked;
                                    int type = incomingTiles[above][col].kind;
                                    int bonusValue = incomingTiles[above][col].wormCountdown;
                                    incomingTiles[above][col].kind = incomingTiles[above + 1][col].kind;
                                    incomingTiles[above][col].wormLocked = incomingTiles[above + 1][col].wormLocked;
                                    incomingTiles[above + 1][col].wormCountdown = bonusValue;
                                    incomingTiles[above + 1][col].kind = type;
                                    incomingTiles[above + 1][col].wormLocked = hasBonus;
                                }
                            }
                        }
                        break;
                    }
                }
                int filled = 0;
                for (int col = 0; col < BOARD_SIZE; col++) {
                    int previousIndex = -1;
                    int row = 0;
                    while (row < 8) {
                        int fruitIndex;
                        if (incomingTiles[row][col].kind < 0) {
                            filled++;
                            // A retry fill picks uniformly from the first colorCount types
                            // instead of using the difficulty weights. It still avoids repeating
                            // the previous pick.
                            for (fruitIndex = previousIndex; fruitIndex == previousIndex; fruitIndex = nextRandom() % colorCount) {}
                            // On a retry, the second cell filled across the whole board becomes a
                            // bomb or a sweep at even odds, unless plainMode is on.
                            if (filled == 2 && plainMode == 0) {
                                if (nextRandom() % 100 < 50) {
                                    incomingTiles[row][col].kind = CELL_SPECIAL_ACTIVE;
                                    incomingTiles[row][col].loopCount = 3;
                                } else {
                                    incomingTiles[row][col].kind = CELL_SPLASH_ACTIVE;
                                    incomingTiles[row][col].loopCount = 2;
                                }
                            } else {
                                incomingTiles[row][col].kind = levelFruits[fruitIndex];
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
        // Every empty cell of the old board that is not flying becomes kind 28 with bursting set,
        // so animateClearing plays the burst strip where each fruit was removed.
        for (int row = 0; row < BOARD_SIZE; row++) {
            for (int col = 0; col < BOARD_SIZE; col++) {
                if (cells[row][col].kind < 0) {
                    if (!cells[row][col].flying) {
                        cells[row][col].kind = 28;
                        cells[row][col].bursting = true;
                        cells[row][col].frame = 0.0F;
                        cells[row][col].frameCount = 8;
                    }
                    if (cells[row][col].wormLocked) {
                        cells[row][col].wormLocked = false;
                    }
                }
            }
        }
        updateProgressBar();
        lastRefillTime = currentTime;
        // cellsClearing is raised together with refillDropping, so render plays the bursts first
        // and only starts dropCells after animateClearing drops the flag.
        cellsClearing = true;
        refillDropping = true;
        if (soundEnabled) {
            GameView.playSound(1);
        }
    }

    /**
     * Sets the bar width from 0 to 138 pixels. In mode 12 it shows the time left, and otherwise it
     * shows progress towards levelTarget. For example, levelProgress 50 of target 100 gives 69.
     */
    private static void updateProgressBar() {
        if (gameMode == 12) {
            // Example in mode 12: 5 minutes with clockValue 3 gives 2 * 138 / 5 = 55.
            progressBarWidth = (timeAttackMinutes - clockValue) * 138 / timeAttackMinutes;
        } else {
            progressBarWidth = levelProgress * 138 / levelTarget;
        }
        if (progressBarWidth >= 138) {
            progressBarWidth = 138;
        }
    }

    /**
     * Flies every tile from the screen centre to its cell, growing along a cosine of the remaining
     * distance. When none is still flying, it ends the intro, resets the per-cell animation fields
     * and saves.
     */
    private static void animateLevelIntro() {
        // 3.5 pixels per 20 ms, capped at 10 pixels per frame.
        float step = (currentTime - previousFrameTime) / 20.0F * 3.5F;
        if (step > 10.0) {
            step = 10.0F;
        }
        for (int index = 0; index < 300; index++) {
            if (particles[index].active) {
                particles[index].active = false;
            }
        }
        int allSettled = 1;
        for (int row = 0; row < BOARD_SIZE; row++) {
            for (int col = 0; col < BOARD_SIZE; col++) {
                if (cells[row][col].flying) {
                    float destX = cells[row][col].destX;
                    float destY = cells[row][col].destY;
                    float fromX = cells[row][col].x;
                    float fromY = cells[row][col].y;
                    // x and y stay at (160, 240), so distance is the full flight length and the
                    // direction never changes.
                    float distance = (float) Math.sqrt((fromX - destX) * (fromX - destX) + (fromY - destY) * (fromY - destY));
                    float deltaX = cells[row][col].destX - cells[row][col].x;
                    float deltaY = cells[row][col].destY - cells[row][col].y;
                    cells[row][col].flyX = deltaX / distance * step + cells[row][col].flyX;
                    cells[row][col].flyY = deltaY / distance * step + cells[row][col].flyY;
                    float destXNow = cells[row][col].destX;
                    float destYNow = cells[row][col].destY;
                    float posX = cells[row][col].flyX;
                    float posY = cells[row][col].flyY;
                    float remaining = (float) Math.sqrt((posX - destXNow) * (posX - destXNow) + (posY - destYNow) * (posY - destYNow));
                    float travelled = cells[row][col].flightDistance - remaining;
                    // The size is the cosine of remaining/distance times 90 degrees, scaled to 40
                    // pixels: about 0 at the start and 40 at the cell.
                    float size = (float) Math.cos(remaining * 90.0F / distance * 3.14F / 180.0F) * 40.0F;
                    if (size > 40.0F) {
                        size = 40.0F;
                    }
                    cells[row][col].tileSize = (int) size;
                    // The slide ends within 5 pixels of flightDistance, or once travelled becomes
                    // negative, and the tile snaps to full size.
                    if (travelled >= cells[row][col].flightDistance - 5.0F && travelled <= cells[row][col].flightDistance + 5.0F || travelled < 0.0F) {
                        cells[row][col].tileSize = 40.0F;
                        cells[row][col].flying = false;
                    }
                    allSettled = 0;
                }
                // Every tile is drawn from flyX and flyY, centred by the 20-pixel shift.
                drawSpriteWithFlag(cells[row][col].kind, cells[row][col].flyX - 20.0F, cells[row][col].flyY - 20.0F, cells[row][col].tileSize, cells[row][col].tileSize, false);
            }
        }
        if (currentTime - lastFrameTime > 0.001) {
            lastFrameTime = System.currentTimeMillis();
        }
        // Once every tile has stopped moving, a requested restart resets the whole board.
        if (levelIntroRunning && allSettled != 0) {
            levelIntroRunning = false;
            for (int row = 0; row < BOARD_SIZE; row++) {
                for (int col = 0; col < BOARD_SIZE; col++) {
                    cells[row][col].wormLocked = false;
                    cells[row][col].wormCountdown = nextRandom() % 7 + 2;
                    cells[row][col].destX = 0.0F;
                    cells[row][col].destY = 0.0F;
                    cells[row][col].x = row * 40;
                    cells[row][col].y = col * 40 + 80;
                    cells[row][col].swapKind = 0;
                    cells[row][col].previousKind = 0;
                    cells[row][col].incoming = false;
                    cells[row][col].dropRows = 0;
                    cells[row][col].frame = -1.0F;
                    cells[row][col].bursting = false;
                    cells[row][col].frameCount = 8;
                    cells[row][col].frameTime = 0.0;
                    cells[row][col].loopCount = 0;
                    cells[row][col].hintMarked = false;
                    cells[row][col].hintArrow = false;
                    cells[row][col].flying = false;
                }
            }
            // Modes 10, 11 and 12 save on restart. Mode 13 also saves and resets clockValue.
            // Other modes do not save.
            if (gameMode != 10 && gameMode != 12 && gameMode != 11) {
                if (gameMode == 13) {
                    saveGame();
                    clockValue = 0;
                }
            } else {
                saveGame();
            }
        }
        // The counted-up clocks restart from the end of the intro.
        gameStart = currentTime;
        minuteStartTime = currentTime;
    }

    /**
     * Draws the result screen. While lives remain it shows the level summary with the per-level
     * counts; once they are gone it shows the game-over score, the name frame and the run totals.
     * On its first frame it frees both board bitmaps.
     */
    private static void drawScoreScreen() {
        int labelColor = Color.argb(255, 254, 179, 95);
        int scoreColor = Color.argb(255, 192, 102, 1);
        int shadowColor = Color.argb(180, 0, 0, 0);
        if (!GameActivity.altBackground) {
            renderer.drawBitmap(com.tszmso.eatfruit.R.drawable.fr2_optionbg, 0.0F, 0.0F, 320.0F, 480.0F);
        } else {
            renderer.drawBitmap(com.tszmso.eatfruit.R.drawable.aboutbgf_256x256, 0.0F, 0.0F, 320.0F, 480.0F);
        }
        // After recycling, backgroundLoaded is false, so the next board shows the loading screen
        // until a new background has been decoded.
        if (state == 3 || state == 4) {
            backgroundCached = false;
            if (boardCache != null) {
                boardCache.recycle();
                boardCache = null;
            }
            if (plainBackground != null) {
                plainBackground.recycle();
                plainBackground = null;
            }
            backgroundLoaded = false;
            if (lives > 0) {
                renderer.drawBitmap(com.tszmso.eatfruit.R.drawable.score_head, 40.0F, 86.0F, 256.0F, 128.0F);
                renderer.drawBitmap(spriteIds[25], 75.0F, 25.0F, 256.0F, 64.0F);
                int length = String.valueOf(score).length();
                // The score is centred on x 155 by half its width, at 10 pixels per digit, so four
                // digits start at 135.
                renderer.drawTextWithSize("" + score, 155 - length * 10 / 2 + 1, 159, 24, shadowColor);
                renderer.drawTextWithSize("" + score, 155 - length * 10 / 2, 157, 24, scoreColor);
                renderer.drawTextWithSize("Longest Rally        " + bestMatchCount, 90 - length / 2 + 1, 217, 16, shadowColor);
                renderer.drawTextWithSize("Longest Rally        " + bestMatchCount, 90 - length / 2, 215, 16, labelColor);
                renderer.drawTextWithSize("Monkey                 " + firstGoalCount, 90 - length / 2 + 1, 242, 16, shadowColor);
                renderer.drawTextWithSize("Monkey                 " + firstGoalCount, 90 - length / 2, 240, 16, labelColor);
                renderer.drawTextWithSize("Squirrel                  " + secondGoalCount, 90 - length / 2 + 1, 267, 16, shadowColor);
                renderer.drawTextWithSize("Squirrel                  " + secondGoalCount, 90 - length / 2, 265, 16, labelColor);
                renderer.drawTextWithSize("Stone                     " + thirdGoalCount, 90 - length / 2 + 1, 292, 16, shadowColor);
                renderer.drawTextWithSize("Stone                     " + thirdGoalCount, 90 - length / 2, 290, 16, labelColor);
                renderer.drawTextWithSize("Worm                    " + fourthGoalCount, 90 - length / 2 + 1, 317, 16, shadowColor);
                renderer.drawTextWithSize("Worm                    " + fourthGoalCount, 90 - length / 2, 315, 16, labelColor);
            }
            if (lives <= 0) {
                if (gameMode == 11) {
                    shareText = "I just scored " + peakScore + " in Scorepanic mode of Fruited Android game . Its pretty cool !!!";
                } else if (gameMode == 10) {
                    shareText = "I just scored " + score + " in Classic mode of Fruited Android game . Its pretty cool !!!";
                } else if (gameMode == 12) {
                    shareText = "I just scored " + score + " in Time Attack mode of Fruited Android game . Its pretty cool !!!";
                }
                // After a lost game, the handler receives decide = game with the share text on
                // every frame this screen is drawn.
                Message message = ((GameActivity) context).getHandler().obtainMessage();
                messageData.putString("decide", "game");
                messageData.putString("hzText", shareText);
                message.setData(messageData);
                ((GameActivity) context).getHandler().sendMessage(message);
                // Mode 11 shows peakScore, while the other modes show score.
                if (gameMode != 11) {
                    int length = String.valueOf(score).length();
                    renderer.drawBitmap(com.tszmso.eatfruit.R.drawable.score_head, 40.0F, 86.0F, 256.0F, 128.0F);
                    renderer.drawBitmap(spriteIds[26], 75.0F, 25.0F, 256.0F, 64.0F);
                    renderer.drawTextWithSize("" + score, 155 - length * 10 / 2 + 1, 159, 24, shadowColor);
                    renderer.drawTextWithSize("" + score, 155 - length * 10 / 2, 157, 24, scoreColor);
                } else {
                    int length = String.valueOf(peakScore).length();
                    renderer.drawBitmap(com.tszmso.eatfruit.R.drawable.score_head, 40.0F, 86.0F, 256.0F, 128.0F);
                    renderer.drawBitmap(spriteIds[26], 75.0F, 25.0F, 256.0F, 64.0F);
                    renderer.drawTextWithSize("" + peakScore, 155 - length * 10 / 2 + 1, 159, 24, shadowColor);
                    renderer.drawTextWithSize("" + peakScore, 155 - length * 10 / 2, 157, 24, scoreColor);
                }
                // The name frame is shown until the score is submitted.
                if (!GameActivity.scoreSubmitted) {
                    renderer.drawBitmap(com.tszmso.eatfruit.R.drawable.playername_frame, 80.0F, 219.0F, 160.0F, 40.0F);
                }
                // A submitStatus of 0 after submitting means the request is still running.
                if (GameActivity.submitStatus == 0 && GameActivity.scoreSubmitted) {
                    int length = "Submitting ,Please wait...".length();
                    renderer.drawTextWithSize("Submitting ,Please wait...", 174 - length * 8 / 2 + 1, 277, 16, shadowColor);
                    renderer.drawTextWithSize("Submitting ,Please wait...", 174 - length * 8 / 2, 275, 16, labelColor);
                } else if (GameActivity.submitStatus != 0) {
                    // Once a status arrives, the run totals replace the name entry area.
                    scoreEntryPending = false;
                    if (GameActivity.scoreSubmitted) {
                        renderer.drawTextWithSize("Longest Rally        " + bestStreak, 91, 217, 16, shadowColor);
                        renderer.drawTextWithSize("Longest Rally        " + bestStreak, 90, 215, 16, labelColor);
                        renderer.drawTextWithSize("Monkey                 " + firstGoalTotal, 91, 242, 16, shadowColor);
                        renderer.drawTextWithSize("Monkey                 " + firstGoalTotal, 90, 240, 16, labelColor);
                        renderer.drawTextWithSize("Squirrel                  " + secondGoalTotal, 91, 267, 16, shadowColor);
                        renderer.drawTextWithSize("Squirrel                  " + secondGoalTotal, 90, 265, 16, labelColor);
                        renderer.drawTextWithSize("Stone                     " + thirdGoalTotal, 91, 292, 16, shadowColor);
                        renderer.drawTextWithSize("Stone                     " + thirdGoalTotal, 90, 290, 16, labelColor);
                        renderer.drawTextWithSize("Worm                    " + fourthGoalTotal, 91, 317, 16, shadowColor);
                        renderer.drawTextWithSize("Worm                    " + fourthGoalTotal, 90, 315, 16, labelColor);
                    }
                }
            }
        }
    }

    // Checks the board for a run of three or more equal fruits in a row or a column.
    // Types 30 to 33, 16 and 17 match any fruit.
    private static boolean hasMatches() {
        boolean found = true;
        for (int row = 0; row < BOARD_SIZE; row++) {
            for (int start = 0; start < 6; start++) {
                int first = cells[row][start].kind;
                if (first >= 0) {
                    for (int next = start + 1; next < BOARD_SIZE; next++) {
                        int other = cells[row][next].kind;
                        if (other == CELL_SPECIAL_LOCKED || other == CELL_SPECIAL_ACTIVE || other == CELL_RESERVED_32 || other == CELL_SPECIAL_LOCKED_2 || other == CELL_SPLASH_LOCKED || other == CELL_SPLASH_ACTIVE) {
                            other = first;
                        }
                        if (first == CELL_SPECIAL_LOCKED || first == CELL_SPECIAL_ACTIVE || first == CELL_RESERVED_32 || first == CELL_SPECIAL_LOCKED_2 || first == CELL_SPLASH_LOCKED || first == CELL_SPLASH_ACTIVE) {
                            first = other;
                        }
                        // The same run rule as hasLine: kinds 2, 2, 2, 5 in columns 0 to 3 end at
                        // column 3 with three equal cells and return true.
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
        for (int col = 0; col < BOARD_SIZE; col++) {
            for (int start = 0; start < 6; start++) {
                int first = cells[start][col].kind;
                if (first >= 0) {
                    for (int next = start + 1; next < BOARD_SIZE; next++) {
                        int other = cells[next][col].kind;
                        if (other == CELL_SPECIAL_LOCKED || other == CELL_SPECIAL_ACTIVE || other == CELL_RESERVED_32 || other == CELL_SPECIAL_LOCKED_2 || other == CELL_SPLASH_LOCKED || other == CELL_SPLASH_ACTIVE) {
                            other = first;
                        }
                        if (first == CELL_SPECIAL_LOCKED || first == CELL_SPECIAL_ACTIVE || first == CELL_RESERVED_32 || first == CELL_SPECIAL_LOCKED_2 || first == CELL_SPLASH_LOCKED || first == CELL_SPLASH_ACTIVE) {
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


  /**
   * This method moves the two swapped cells toward destX/destY, on the X axis when swapAxis is 1
   * and otherwise on the Y axis. movesForward picks the direction. A cell stops swapping once it reaches or
   * passes its target. The commit or revert below runs only on a frame where no cell is still
   * moving. selected must hold valid coordinates by then, or the indexing fails.
   */
  private static void animateSwap() {
    boolean isanimating = false;
    for (int p = 0; p < BOARD_SIZE; ++p) {
      for (int q = 0; q < BOARD_SIZE; ++q) {
        // Only cells with swapping set and a kind of 0 or more are moved here.
        if (!cells[p][q].swapping || cells[p][q].kind < 0) continue;
        if (cells[p][q].swapping) {
          // These kinds, and animating cells, are not drawn here.
          if (!cells[p][q].animating && cells[p][q].kind != CELL_SPECIAL_LOCKED && cells[p][q].kind != CELL_SPECIAL_ACTIVE && cells[p][q].kind != CELL_RESERVED_32 && cells[p][q].kind != CELL_SPECIAL_LOCKED_2 && cells[p][q].kind != CELL_SPLASH_LOCKED && cells[p][q].kind != CELL_SPLASH_ACTIVE && cells[p][q].kind != 15) {
            FruitBoard.drawSprite(cells[p][q].kind, cells[p][q].x, cells[p][q].y, 40.0f, 40.0f);
          }
          // The overlay sprite 29 cycles through frames 0 to 3. It advances only when currentTime
          // has moved on since frameTime, and wraps to 0 at frameCount.
          if (cells[p][q].wormLocked) {
            cells[p][q].frameCount = 4;
            int gemMax = cells[p][q].wormLocked ? 29 : 0;
            if (cells[p][q].frame >= 0.0f && cells[p][q].frame < cells[p][q].frameCount) {
              FruitBoard.drawSpriteWithFlag(gemMax, cells[p][q].x, cells[p][q].y, 40.0f, 40.0f, false);
              if (currentTime - cells[p][q].frameTime >= 0.1f) {
                cells[p][q].frame += 1.0f;
                cells[p][q].frameTime = currentTime;
              }
            }
            if (cells[p][q].frame >= cells[p][q].frameCount) {
              cells[p][q].frame = 0.0f;
            }
          }
          // The step grows with the time since previousFrameTime. At 40 ms elapsed it is 6 pixels per
          // frame.
          float step2 = (currentTime - previousFrameTime) / 40.0f * 6.0f;
          // swapAxis 1 moves along x and any other value along y; movesForward chooses the plus or
          // minus direction.
          if (cells[p][q].swapAxis == 1) {
            if (cells[p][q].movesForward) {
              cells[p][q].x += step2;
              // x is not snapped to destX here. The refill after a match, or the swap-back branch,
              // puts the cells back on the grid later.
              if (cells[p][q].x >= cells[p][q].destX) {
                cells[p][q].swapping = false;
                continue;
              }
              isanimating = true;
              continue;
            }
            cells[p][q].x -= step2;
            if (cells[p][q].x <= cells[p][q].destX) {
              cells[p][q].swapping = false;
              continue;
            }
            isanimating = true;
            continue;
          }
          if (cells[p][q].movesForward) {
            cells[p][q].y += step2;
            if (cells[p][q].y >= cells[p][q].destY) {
              cells[p][q].swapping = false;
              continue;
            }
            isanimating = true;
            continue;
          }
          cells[p][q].y -= step2;
          if (cells[p][q].y <= cells[p][q].destY) {
            cells[p][q].swapping = false;
            continue;
          }
          isanimating = true;
          continue;
        }
      }
    }
    // Swap finished: commit it, or animate it back when it makes no match.
    if (!isanimating && !swappingBack) {
      // Both cells' kind is replaced by swapKind, and the old kind is kept in previousKind. The swap-back
      // branch restores kind from previousKind, so this copy must happen before kind is overwritten.
      cells[selected[0][0]][selected[0][1]].previousKind = cells[selected[0][0]][selected[0][1]].kind;
      cells[selected[0][0]][selected[0][1]].kind = cells[selected[0][0]][selected[0][1]].swapKind;
      cells[selected[1][0]][selected[1][1]].previousKind = cells[selected[1][0]][selected[1][1]].kind;
      cells[selected[1][0]][selected[1][1]].kind = cells[selected[1][0]][selected[1][1]].swapKind;
      // The worm lock, its countdown and the frame time travel with the tile rather than staying
      // with the slot.
      boolean wonSwap = cells[selected[0][0]][selected[0][1]].wormLocked;
      cells[selected[0][0]][selected[0][1]].wormLocked = cells[selected[1][0]][selected[1][1]].wormLocked;
      cells[selected[1][0]][selected[1][1]].wormLocked = wonSwap;
      int wormCountdownSwap = cells[selected[0][0]][selected[0][1]].wormCountdown;
      cells[selected[0][0]][selected[0][1]].wormCountdown = cells[selected[1][0]][selected[1][1]].wormCountdown;
      cells[selected[1][0]][selected[1][1]].wormCountdown = wormCountdownSwap;
      double lastTimeSwap = cells[selected[0][0]][selected[0][1]].frameTime;
      cells[selected[0][0]][selected[0][1]].frameTime = cells[selected[1][0]][selected[1][1]].frameTime;
      cells[selected[1][0]][selected[1][1]].frameTime = lastTimeSwap;
      boolean hintMarkedSwap = cells[selected[0][0]][selected[0][1]].hintMarked;
      cells[selected[0][0]][selected[0][1]].hintMarked = cells[selected[1][0]][selected[1][1]].hintMarked;
      cells[selected[1][0]][selected[1][1]].hintMarked = hintMarkedSwap;
      boolean animatingSwap = cells[selected[0][0]][selected[0][1]].animating;
      cells[selected[0][0]][selected[0][1]].animating = cells[selected[1][0]][selected[1][1]].animating;
      cells[selected[1][0]][selected[1][1]].animating = animatingSwap;
      double animStartTimeSwap = cells[selected[0][0]][selected[0][1]].animStartTime;
      cells[selected[0][0]][selected[0][1]].animStartTime = cells[selected[1][0]][selected[1][1]].animStartTime;
      cells[selected[1][0]][selected[1][1]].animStartTime = animStartTimeSwap;
      // Only the first cell's frame and frameCount go to the second cell. The first cell keeps its
      // own values, so the two cells do not trade these fields.
      int frame = (int) cells[selected[0][0]][selected[0][1]].frame;
      cells[selected[1][0]][selected[1][1]].frame = frame;
      cells[selected[1][0]][selected[1][1]].frameCount = cells[selected[0][0]][selected[0][1]].frameCount;
      for (int p = 0; p < BOARD_SIZE; ++p) {
        for (int q = 0; q < BOARD_SIZE; ++q) {
          if (cells[p][q].hintMarked) {
            cells[p][q].hintMarked = false;
          }
        }
      }
      // If the committed swap makes no match, both cells are set swapping again and swappingBack is
      // raised. The next settle pass then takes the swap-back branch instead of resolving matches.
      if (!FruitBoard.hasMatches()) {
        cells[selected[0][0]][selected[0][1]].fallSpeed = 2.0f;
        cells[selected[1][0]][selected[1][1]].fallSpeed = 2.0f;
        cells[selected[0][0]][selected[0][1]].swapping = true;
        cells[selected[1][0]][selected[1][1]].swapping = true;
        lastSwapTime = currentTime;
        // Each cell now holds the partner's fruit, so replaying the same slide from its own cell
        // toward the partner's looks like the fruits moving back.
        cells[selected[0][0]][selected[0][1]].x = selected[0][1] * 40;
        cells[selected[0][0]][selected[0][1]].y = selected[0][0] * 40 + 80;
        cells[selected[1][0]][selected[1][1]].x = selected[1][1] * 40;
        cells[selected[1][0]][selected[1][1]].y = selected[1][0] * 40 + 80;
        swappingBack = true;
        return;
      }
      // This repeats the kind-from-swapKind assignment made above. Both cells keep their swapKind value
      // for findMatches.
      cells[selected[0][0]][selected[0][1]].kind = cells[selected[0][0]][selected[0][1]].swapKind;
      cells[selected[1][0]][selected[1][1]].kind = cells[selected[1][0]][selected[1][1]].swapKind;
      cells[selected[0][0]][selected[0][1]].hintMarked = false;
      cells[selected[1][0]][selected[1][1]].hintMarked = false;
      for (int p = 0; p < 2; ++p) {
        for (int q = 0; q < 2; ++q) {
          selected[p][q] = -1;
        }
      }
      // Every cell with wormLocked set loses one wormCountdown per committed swap. A failed swap returns
      // before this point and costs nothing.
      for (int p = 0; p < BOARD_SIZE; ++p) {
        for (int q = 0; q < BOARD_SIZE; ++q) {
          if (cells[p][q].wormLocked) {
            --cells[p][q].wormCountdown;
          }
        }
      }
      selected[0][0] = -1;
      selected[0][1] = -1;
      selected[1][0] = -1;
      selected[1][1] = -1;
      // A good move in mode 10 restarts the turn clock.
      if (gameMode == 10) {
        nextDeadline = currentTime + timeLimit * 1000 + 1000L;
        clockValue = timeLimit;
      }
      if (gameMode == 13) {
        clockValue = 0;
      }
      // matchCount restarts for the cascade this swap begins.
      matchCount = 0;
      // findMatches clears the first run and starts the refill, and dropCells keeps calling it
      // until a pass finds no run.
      matchFound = FruitBoard.findMatches();
      swapRunning = false;
      swappingBack = false;
    }
    // Swap-back finished: restore both cells.
    if (!isanimating && swappingBack) {
      // kind returns to the value saved before the commit. The lock fields are swapped a second
      // time, which puts them back on their own cells.
      cells[selected[0][0]][selected[0][1]].kind = cells[selected[0][0]][selected[0][1]].previousKind;
      cells[selected[1][0]][selected[1][1]].kind = cells[selected[1][0]][selected[1][1]].previousKind;
      boolean wormLockedSwap = cells[selected[0][0]][selected[0][1]].wormLocked;
      cells[selected[0][0]][selected[0][1]].wormLocked = cells[selected[1][0]][selected[1][1]].wormLocked;
      cells[selected[1][0]][selected[1][1]].wormLocked = wormLockedSwap;
      int wormCountdownSwap = cells[selected[0][0]][selected[0][1]].wormCountdown;
      cells[selected[0][0]][selected[0][1]].wormCountdown = cells[selected[1][0]][selected[1][1]].wormCountdown;
      cells[selected[1][0]][selected[1][1]].wormCountdown = wormCountdownSwap;
      boolean hintMarkedSwap = cells[selected[0][0]][selected[0][1]].hintMarked;
      cells[selected[0][0]][selected[0][1]].hintMarked = cells[selected[1][0]][selected[1][1]].hintMarked;
      cells[selected[1][0]][selected[1][1]].hintMarked = hintMarkedSwap;
      boolean animatingSwap = cells[selected[0][0]][selected[0][1]].animating;
      cells[selected[0][0]][selected[0][1]].animating = cells[selected[1][0]][selected[1][1]].animating;
      cells[selected[1][0]][selected[1][1]].animating = animatingSwap;
      double animStartTimeSwap = cells[selected[0][0]][selected[0][1]].animStartTime;
      cells[selected[0][0]][selected[0][1]].animStartTime = cells[selected[1][0]][selected[1][1]].animStartTime;
      cells[selected[1][0]][selected[1][1]].animStartTime = animStartTimeSwap;
      cells[selected[0][0]][selected[0][1]].x = selected[0][1] * 40;
      cells[selected[0][0]][selected[0][1]].y = selected[0][0] * 40 + 80;
      cells[selected[1][0]][selected[1][1]].x = selected[1][1] * 40;
      cells[selected[1][0]][selected[1][1]].y = selected[1][0] * 40 + 80;
      selected[0][0] = -1;
      selected[0][1] = -1;
      selected[1][0] = -1;
      selected[1][1] = -1;
      swapRunning = false;
      swappingBack = false;
    }
  }

  /**
   * Draws the selection frame on each picked cell and, while no swap runs, plays the picked
   * fruit's strip in place.
   */
  private static void drawSelection() {
    float step = (currentTime - previousFrameTime) / 1000.0f * 8.0f;
    for (int u = 0; u < 2; ++u) {
      if (selected[u][0] < 0 || selected[u][1] < 0 || selected[u][0] >= 8 || selected[u][1] >= 8) continue;
      int row = selected[u][0];
      int col = selected[u][1];
      int cellTop = row * 40 + 80;
      int cellLeft = col * 40;
      if (row < 0 || col < 0 || row >= 8 || col >= 8) continue;
      // tapped keeps animateClearing from drawing the cell; dropCells clears it when a refill
      // lands.
      cells[row][col].tapped = true;
      if (!swapRunning) {
        if (cells[row][col].frame >= 0.0f && cells[row][col].frame < cells[row][col].frameCount) {
          // frameCount is forced to 8 before the slice is taken. The strip is read as eight frames,
          // so frame 3 covers texture u 0.375 to 0.5.
          cells[row][col].frameCount = 8;
          float texLeft = (int)cells[row][col].frame / (float)cells[row][col].frameCount;
          float texRight = texLeft + 1.0f / cells[row][col].frameCount;
          if (cells[row][col].kind >= 0 && cells[row][col].kind <= 16) {
            FruitBoard.drawSpriteRegion(cells[row][col].kind, cellLeft - 1, cellTop + 1, 40.0f, 40.0f, texLeft, 0.0f, texRight, 1.0f);
          }
        }
        cells[row][col].frame += step;
        cells[row][col].frameTime = currentTime;
        if (cells[row][col].frame >= cells[row][col].frameCount || cells[row][col].frame < 0.0f) {
          cells[row][col].frame = 0.0f;
        }
      }
      // The frame sprite 19 is drawn at the same offset as the fruits.
      renderer.drawBitmap(spriteIds[19], cellLeft - 1, cellTop + 1, 40.0f, 40.0f);
    }
  }

  /**
   * A clearing cell plays its eight-frame strip. Once frame passes 7 its kind moves to previousKind
   * and the cell is emptied to -1. cellsClearing stays set while any strip is still playing, or
   * while bombEffect or blasterActive is set.
   */
  private static void animateClearing() {
    int cleanup = 1;
    // Eight frames per 400 ms, so a burst lasts about 400 ms.
    float step = (currentTime - previousFrameTime) / 400.0f * 8.0f;
    for (int i = 0; i < BOARD_SIZE; ++i) {
      for (int j = 0; j < BOARD_SIZE; ++j) {
        if (cells[i][j].bursting) {
          if (cells[i][j].frame > 7.0f) {
            cells[i][j].previousKind = cells[i][j].kind;
            cells[i][j].kind = CELL_EMPTY;
            cells[i][j].frame = -1.0f;
            cells[i][j].bursting = false;
            cells[i][j].wormLocked = false;
          } else {
            // Eight-frame strip: pick the current frame's horizontal slice.
            float fCur = (float)((int)(0.5f + cells[i][j].frame)) / 8.0f;
            float fNext = fCur + 0.125f;
            FruitBoard.drawSpriteRegion(cells[i][j].kind, cells[i][j].x, cells[i][j].y, 40.0f, 40.0f, fCur, 0.0f, fNext, 1.0f);
            cleanup = 0;
          }
          cells[i][j].frame += step;
          continue;
        }
        // Untouched fruits are drawn here as well, because after refillBoard render leaves every
        // fruit out of boardCache until the bursts are done.
        if (cells[i][j].animating || cells[i][j].tapped) continue;
        if (cells[i][j].kind < 0 || cells[i][j].kind == CELL_SPECIAL_LOCKED || cells[i][j].kind == CELL_SPECIAL_ACTIVE || cells[i][j].kind == CELL_RESERVED_32 || cells[i][j].kind == CELL_SPECIAL_LOCKED_2 || cells[i][j].kind == CELL_SPLASH_LOCKED || cells[i][j].kind == CELL_SPLASH_ACTIVE || cells[i][j].kind == 15) continue;
        FruitBoard.drawSprite(cells[i][j].kind, cells[i][j].x + -1.0f, cells[i][j].y + 1.0f, 40.0f, 40.0f);
      }
    }
    // cleanup is 1 only when no burst was drawn this frame.
    if (cleanup != 0 && !bombEffect && !blasterActive) {
      cellsClearing = false;
    }
    if (currentTime - lastTick > 0.006) {
      lastTick = currentTime;
    }
    elapsedMs = currentTime;
  }

  /**
   * This animates falling in two layers. cells holds tiles already on the board moving down to
   * destY, and incomingTiles holds the incoming board. When nothing moved this frame, incomingTiles
   * is copied into cells and matches are resolved again. This repeats until a pass finds no match.
   */
  private static void dropCells() {
    boolean hasMovement = false;
    float topSpeed = 1.0f;
    int count = 0;
    // 6 pixels per 40 ms are added on top of the speed based on distance.
    float step = (currentTime - previousFrameTime) / 40.0f * 6.0f;
    for (int row = 0; row < BOARD_SIZE; ++row) {
      // activeComboKind holds the row of the last landing counted, so each row adds at most one to
      // chainCount per frame.
      int activeComboKind = -1;
      for (int col = 0; col < BOARD_SIZE; ++col) {
        if (cells[row][col].kind >= 0 && cells[row][col].falling) {
          if (cells[row][col].y >= cells[row][col].destY) {
            cells[row][col].falling = false;
          } else {
            hasMovement = true;
            if (cells[row][col].y < cells[row][col].destY) {
              // Fall speed grows with the distance already fallen.
              float percent = cells[row][col].y / 400.0f * 100.0f;
              float speed = 7.0f;
              float speed2 = percent * speed / 100.0f + 0.0f;
              cells[row][col].fallSpeed = speed2;
              // The speed of the first falling old tile becomes topSpeed, which caps the incoming
              // tiles below.
              if (count == 0) {
                topSpeed = cells[row][col].fallSpeed;
                count = 1;
              }
              cells[row][col].y += cells[row][col].fallSpeed + step;
              if (cells[row][col].y >= cells[row][col].destY) {
                cells[row][col].y = cells[row][col].destY;
              }
            }
          }
          if (!(cells[row][col].animating || cells[row][col].kind == CELL_SPECIAL_LOCKED || cells[row][col].kind == CELL_SPECIAL_LOCKED_2 || cells[row][col].kind == CELL_RESERVED_32 || cells[row][col].kind == CELL_SPLASH_LOCKED || cells[row][col].kind == 15)) {
            if (cells[row][col].kind != CELL_SPECIAL_ACTIVE && cells[row][col].kind != CELL_SPLASH_ACTIVE) {
              // Tiles above y 80, the top of the board, are not drawn.
              if (cells[row][col].y >= 80.0f) {
                FruitBoard.drawSpriteWithFlag(cells[row][col].kind, cells[row][col].x + -1.0f, cells[row][col].y + 1.0f, 40.0f, 40.0f, false);
              }
            } else if (cells[row][col].y >= 80.0f) {
              FruitBoard.drawSpriteWithFlag(cells[row][col].kind, cells[row][col].x, cells[row][col].y, 40.0f, 40.0f, false);
            }
          }
          if (cells[row][col].wormLocked) {
            cells[row][col].frameCount = 8;
            if (cells[row][col].frame >= 0.0f && cells[row][col].frame < cells[row][col].frameCount) {
              if (cells[row][col].y >= 80.0f) {
                // Locked tiles also show the worm overlay, 10 pixels to the right.
                FruitBoard.drawSpriteWithFlag(29, cells[row][col].x + 10.0f, cells[row][col].y + 1.0f, 40.0f, 40.0f, false);
              }
              if (currentTime - cells[row][col].frameTime >= 0.1f) {
                cells[row][col].frame += 1.0f;
                cells[row][col].frameTime = currentTime;
              }
            }
            if (cells[row][col].frame >= cells[row][col].frameCount) {
              cells[row][col].frame = 0.0f;
            }
          }
        }
        // Only the incoming tiles that refillBoard flagged are moved and drawn from the new layer.
        if (incomingTiles[row][col].kind < 0 || !incomingTiles[row][col].incoming) continue;
        if (incomingTiles[row][col].y >= incomingTiles[row][col].destY) {
          incomingTiles[row][col].x = col * 40;
          incomingTiles[row][col].y = row * 40 + 80;
          if (incomingTiles[row][col].falling) {
            incomingTiles[row][col].falling = false;
            if (soundEnabled && specialSoundEnabled && activeComboKind != row) {
              ++chainCount;
              activeComboKind = row;
            }
          }
        } else {
          hasMovement = true;
          if (incomingTiles[row][col].y < incomingTiles[row][col].destY) {
            // dropRows rows of 40 pixels are added before the speed is computed, so tiles that start
            // higher fall faster. For example, dropRows 2 at y=120 gives 200/400*7 = 3.5.
            float percentAdjustY = (incomingTiles[row][col].y + (float)(incomingTiles[row][col].dropRows * 40)) / 400.0f * 100.0f;
            float speed = 7.0f;
            float speedAdjustY = percentAdjustY * speed / 100.0f + 0.0f;
            incomingTiles[row][col].fallSpeed = speedAdjustY;
            // Incoming tiles never fall faster than the first old tile did this frame.
            if (count != 0 && incomingTiles[row][col].fallSpeed > topSpeed) {
              incomingTiles[row][col].fallSpeed = topSpeed;
            }
            incomingTiles[row][col].y += incomingTiles[row][col].fallSpeed + step;
            if (incomingTiles[row][col].y >= incomingTiles[row][col].destY) {
              incomingTiles[row][col].x = col * 40;
              incomingTiles[row][col].y = row * 40 + 80;
            }
          }
        }
        if (incomingTiles[row][col].y >= 80.0f) {
          FruitBoard.drawSprite(incomingTiles[row][col].kind, incomingTiles[row][col].x + -1.0f, incomingTiles[row][col].y + 1.0f, 40.0f, 40.0f);
        }
        if (!incomingTiles[row][col].wormLocked) continue;
        incomingTiles[row][col].frameCount = 8;
        if (incomingTiles[row][col].frame < 0.0f) {
          incomingTiles[row][col].frame = 0.0f;
        }
        if (incomingTiles[row][col].frame < incomingTiles[row][col].frameCount) {
          if (incomingTiles[row][col].y >= 80.0f) {
            FruitBoard.drawSprite(29, incomingTiles[row][col].x + 10.0f, incomingTiles[row][col].y + 1.0f, 40.0f, 40.0f);
          }
          // The worm overlay on incoming tiles steps every 100 ms.
          if (currentTime - incomingTiles[row][col].frameTime >= 100.0) {
            incomingTiles[row][col].frame += 1.0f;
            incomingTiles[row][col].frameTime = currentTime;
          }
        }
        if (incomingTiles[row][col].frame < incomingTiles[row][col].frameCount) continue;
        incomingTiles[row][col].frame = 0.0f;
      }
    }
    // Everything has landed: copy the new board state into the cells.
    if (!hasMovement) {
      // Nothing moved this frame, so the new layer is committed.
      refillDropping = false;
      for (int row = 0; row < BOARD_SIZE; ++row) {
        for (int col = 0; col < BOARD_SIZE; ++col) {
          cells[row][col].falling = false;
          cells[row][col].swapping = false;
          incomingTiles[row][col].incoming = false;
        }
      }
      for (int row = 0; row < BOARD_SIZE; ++row) {
        for (int col = 0; col < BOARD_SIZE; ++col) {
          cells[row][col].kind = incomingTiles[row][col].kind;
          cells[row][col].wormLocked = incomingTiles[row][col].wormLocked;
          cells[row][col].animating = incomingTiles[row][col].animating;
          cells[row][col].animStartTime = incomingTiles[row][col].animStartTime;
          incomingTiles[row][col].wormLocked = false;
          incomingTiles[row][col].animating = false;
          cells[row][col].wormCountdown = incomingTiles[row][col].wormCountdown;
          cells[row][col].x = col * 40;
          cells[row][col].y = row * 40 + 80;
          cells[row][col].destX = incomingTiles[row][col].destX;
          cells[row][col].destY = incomingTiles[row][col].destY;
          cells[row][col].swapAxis = incomingTiles[row][col].swapAxis;
          cells[row][col].swapping = false;
          cells[row][col].falling = false;
          cells[row][col].swapKind = incomingTiles[row][col].swapKind;
          cells[row][col].previousKind = incomingTiles[row][col].previousKind;
          cells[row][col].fallSpeed = incomingTiles[row][col].fallSpeed;
          cells[row][col].tapped = false;
          // Cells without wormLocked get frame -1, which turns off the overlay. Cells with wormLocked restart at
          // frame 0 of a four-frame cycle.
          if (!cells[row][col].wormLocked) {
            cells[row][col].frame = -1.0f;
            continue;
          }
          cells[row][col].frame = 0.0f;
          cells[row][col].frameCount = 4;
        }
      }
      // A further match restarts the refill and leaves boardSettled false; only a pass with no
      // match marks the board as settled.
      if (!(matchFound = FruitBoard.findMatches())) {
        boardSettled = true;
        // Each animating kind is spread only once, and handledKinds records up to eight kinds
        // already handled.
        int[] handledKinds = new int[8];
        for (int k = 0; k < 8; ++k) {
          handledKinds[k] = -1;
        }
        // Spread the animating state to every cell of the same kind not yet animating, sharing one start time.
        for (int row = 0; row < BOARD_SIZE; ++row) {
          for (int col = 0; col < BOARD_SIZE; ++col) {
            if (cells[row][col].animating) {
              boolean handled = false;
              for (int k = 0; k < 8; ++k) {
                if (handledKinds[k] == cells[row][col].kind) {
                  handled = true;
                  break;
                }
              }
              if (!handled) {
                int kind = cells[row][col].kind;
                for (int r2 = 0; r2 < BOARD_SIZE; ++r2) {
                  for (int c2 = 0; c2 < BOARD_SIZE; ++c2) {
                    if (!cells[r2][c2].wormLocked && !cells[r2][c2].animating && cells[r2][c2].kind == kind) {
                      cells[r2][c2].animating = true;
                      // A cell newly animating with an older animStartTime takes the animStartTime of the
                      // first animating cell of its kind. The inner break only leaves the column
                      // loop, so a later row's match can overwrite sharedStart.
                      if (currentTime - cells[r2][c2].animStartTime > 11.0) {
                        double sharedStart = currentTime;
                        for (int r3 = 0; r3 < BOARD_SIZE; ++r3) {
                          for (int c3 = 0; c3 < BOARD_SIZE; ++c3) {
                            if (cells[r3][c3].kind == kind && cells[r3][c3].animating) {
                              sharedStart = cells[r3][c3].animStartTime;
                              break;
                            }
                          }
                        }
                        cells[r2][c2].animStartTime = sharedStart;
                      }
                    }
                  }
                }
                for (int k = 0; k < 8; ++k) {
                  if (handledKinds[k] < 0) {
                    handledKinds[k] = cells[row][col].kind;
                    break;
                  }
                }
              }
            }
          }
        }
        if (matchCount > bestMatchCount) {
          bestMatchCount = matchCount;
        }
        // The chain size picks the popup: 10 to 12 cells show popup 0, 13 to 15 show 1, 16 to 20
        // show 3, and 21 or more show 4.
        if (matchCount >= 10 && matchCount <= 12) {
          FruitBoard.startPopup(0);
        }
        if (matchCount >= 13 && matchCount <= 15) {
          FruitBoard.startPopup(1);
        }
        if (matchCount >= 16 && matchCount <= 18) {
          FruitBoard.startPopup(3);
        }
        if (matchCount >= 19 && matchCount <= 20) {
          FruitBoard.startPopup(3);
        }
        if (matchCount >= 21) {
          FruitBoard.startPopup(4);
        }
      }
      // Cleared on every landing, so the next turn may try an automatic hint again.
      autoHintTried = false;
      return;
    }
  }

  /**
   * This puts every cell back on the grid and restarts gameStart. It does not touch incomingTiles.
   */
  private static void resetLayout() {
    gameStart = currentTime;
    for (int row = 0; row < BOARD_SIZE; ++row) {
      for (int col = 0; col < BOARD_SIZE; ++col) {
        cells[row][col].x = col * 40;
        cells[row][col].y = row * 40 + 80;
      }
    }
  }

	// Finds the first run of three or more matching tiles, removes it and
	// triggers any bomb or line blaster inside it; returns whether a run was found.
	private static boolean findMatches()
	{
		// The effect flags start cleared, and the run found below may set one of them.
		bombEffect = false;
		blasterActive = false;
		bigMatch = false;
		for (int row = 0; row < BOARD_SIZE; row++)
		{
			for (int col = 0; col < BOARD_SIZE; col++)
			{
				cells[row][col].jumping = false;
			}
		}
		// scoreTextX and scoreTextY stay -1 until a run places the text.
		scoreTextX = -1.0F;
		scoreTextY = -1.0F;
		// Snapshot taken before any lock is released. The gameMode 12 scoring below compares
		// fourthGoalCount against this value.
		int lockedBefore = fourthGoalCount;

		// Horizontal runs
		for (int row = 0; row < BOARD_SIZE; row++)
		{
			// Runs start at columns 0 to 5, and end walks right until the kind changes.
			for (int start = 0; start < 6; start++)
			{
				int startType = cells[row][start].kind;
				if (startType >= 0)
				{
					for (int end = start + 1; end < BOARD_SIZE; end++)
					{
						int nextType = cells[row][end].kind;
						// Bombs and line blasters match any fruit
						if (nextType == CELL_SPECIAL_LOCKED || nextType == CELL_SPECIAL_ACTIVE || nextType == CELL_RESERVED_32 || nextType == CELL_SPECIAL_LOCKED_2 || nextType == CELL_SPLASH_LOCKED || nextType == CELL_SPLASH_ACTIVE)
						{
							nextType = startType;
						}
						if (startType == CELL_SPECIAL_LOCKED || startType == CELL_SPECIAL_ACTIVE || startType == CELL_RESERVED_32 || startType == CELL_SPECIAL_LOCKED_2 || startType == CELL_SPLASH_LOCKED || startType == CELL_SPLASH_ACTIVE)
						{
							startType = nextType;
						}
						// A run ended by a different kind covers start to end - 1, so kinds 4, 4,
						// 4, 7 in columns 0 to 3 give start 0 and end 3.
						if (startType != nextType && end > start + 2)
						{
							// triggered stops a second effect in the same run. A bomb found first
							// blocks the sweep, and only the first bomb fires.
							int triggered = 0;
							int scoreBefore = score;
							for (int col = start; col < end; col++)
							{
								if (cells[row][col].kind == CELL_SPECIAL_LOCKED || cells[row][col].kind == CELL_SPECIAL_ACTIVE || cells[row][col].kind == CELL_RESERVED_32 || cells[row][col].kind == CELL_SPECIAL_LOCKED_2)
								{
									if (triggered == 0)
									{
										bombEffect = true;
										bombPending = true;
										// The bomb cell is emptied before the area loop. It is
										// still marked flying and counted in affected, but it does
										// not add to firstGoalCount a second time.
										cells[row][col].kind = CELL_EMPTY;
										cells[row][col].frame = 0;
										bombProgress = 0.0F;
										bombX = col * 40;
										bombY = row * 40 + 80;
										firstGoalCount++;
										scoreTextType = 11;
										scoreTextX = bombX;
										scoreTextTop = (int) ((scoreTextY = bombY) - 10.0F);
										bombStartTime = System.currentTimeMillis();
										bombFrameTime = System.currentTimeMillis();
										int affected = 0;
										// Blow up the 3x3 area around the bomb
										for (int r = row - 1; r <= row + 1; r++)
										{
											for (int c = col - 1; c <= col + 1; c++)
											{
												if (r >= 0 && r <= 7 && c >= 0 && c <= 7)
												{
													if (cells[r][c].kind == CELL_SPECIAL_LOCKED || cells[r][c].kind == CELL_SPECIAL_ACTIVE || cells[r][c].kind == CELL_RESERVED_32
															|| cells[r][c].kind == CELL_SPECIAL_LOCKED_2)
													{
														firstGoalCount++;
													}
													if (cells[r][c].kind == CELL_SPLASH_LOCKED || cells[r][c].kind == CELL_SPLASH_ACTIVE)
													{
														secondGoalCount++;
													}
													if (cells[r][c].kind == 15)
													{
														thirdGoalCount++;
													}
													if (cells[r][c].wormLocked)
													{
														fourthGoalCount++;
													}
													cells[r][c].hintMarked = false;
													cells[r][c].hintArrow = false;
													cells[r][c].wormLocked = false;
													// Each cell in the area flies to the bomb cell,
													// where updateBomb shrinks it and empties it on
													// arrival.
													cells[r][c].flying = true;
													cells[r][c].swapping = false;
													cells[r][c].x = c * 40;
													cells[r][c].y = r * 40 + 80;
													cells[r][c].flyX = c * 40;
													cells[r][c].flyY = r * 40 + 80;
													cells[r][c].destX = bombX + 20.0F;
													cells[r][c].destY = bombY - 20.0F;
													float fromX = cells[r][c].destX;
													float fromY = cells[r][c].destY;
													float toX = cells[r][c].flyX;
													float toY = cells[r][c].flyY;
													float distance = (float) Math.sqrt((toX - fromX) * (toX - fromX)
															+ (toY - fromY) * (toY - fromY));
													cells[r][c].flightDistance = distance;
													affected++;
													matchCount++;
													// Every area cell counts once toward progress and
													// the chain, the bomb cell included.
													levelProgress++;
												}
											}
										}
										// affected is 9 in the open and fewer at an edge; a bomb
										// at row 0, column 0 affects 4 cells.
										addScore(affected);
										triggered = 1;
										// continue keeps scanning the run, but triggered is now 1,
										// so any later bomb hits the break below.
										continue;
									}
									break;
								}
							}
							for (int col = start; col < end; col++)
							{
								// A sweep fires only when no bomb did.
								if (cells[row][col].kind == CELL_SPLASH_LOCKED || cells[row][col].kind == CELL_SPLASH_ACTIVE)
								{
									if (triggered == 0)
									{
										triggered = 1;
										blasterPending = true;
										blasterActive = true;
										cells[row][col].kind = CELL_EMPTY;
										blasterProgress = 0.0F;
										blasterX = col * 40;
										blasterY = row * 40 + 80;
										secondGoalCount++;
										scoreTextType = 12;
										scoreTextX = blasterX;
										scoreTextTop = (int) ((scoreTextY = blasterY) - 10.0F);
										// A run along a row gives a row sweep.
										blasterDirection = 0;
										blasterStartTime = blasterFrameTime = System.currentTimeMillis();
										blasterLastTime = blasterFrameTime;
										if (col == 0)
										{
											blasterIndex = 7;
										}
										else
										{
											blasterIndex = col - 1;
										}
										int affected = 0;
										// Clear the whole row
										for (int c = 0; c < BOARD_SIZE; c++)
										{
											if (cells[row][c].kind == CELL_SPECIAL_LOCKED || cells[row][c].kind == CELL_SPECIAL_ACTIVE || cells[row][c].kind == CELL_RESERVED_32
													|| cells[row][c].kind == CELL_SPECIAL_LOCKED_2)
											{
												firstGoalCount++;
											}
											if (cells[row][c].kind == CELL_SPLASH_LOCKED || cells[row][c].kind == CELL_SPLASH_ACTIVE)
											{
												secondGoalCount++;
											}
											if (cells[row][c].kind == 15)
											{
												thirdGoalCount++;
											}
											if (cells[row][c].wormLocked)
											{
												fourthGoalCount++;
											}
											// Swept cells wait with glowFrame 0 and beamHit false
											// until the runner reaches them.
											cells[row][c].glowFrame = 0.0F;
											cells[row][c].beamHit = false;
											cells[row][c].flying = true;
											cells[row][c].hintMarked = false;
											cells[row][c].hintArrow = false;
											cells[row][c].wormLocked = false;
											cells[row][c].swapping = false;
											affected++;
											matchCount++;
											levelProgress++;
										}
										// A row sweep always affects all 8 cells.
										addScore(affected);
										continue;
									}
									break;
								}
							}
							// removed counts the plain cells cleared by this run. Cells already
							// flying from an effect are skipped, but they still lose their lock
							// and hint flags.
							int removed = 0;
							// Only the first locked tile in a run calls revealNeighbors. Later locked
							// tiles in the same run are just counted and unlocked.
							int firstLock = 1;
							for (int col = start; col < end; col++)
							{
								if (triggered == 0)
								{
									// The text is placed at the centre of the run, so columns 2 to
									// 4 (end 5) give x 140, with y at the middle of the row.
									scoreTextX = (end - start) * 40 / 2 + start * 40;
									scoreTextTop = (int) ((scoreTextY = row * 40 + 80 + 20) - 10.0F);
									scoreTextType = startType;
								}
								if (!cells[row][col].flying)
								{
									if (cells[row][col].kind == 15)
									{
										thirdGoalCount++;
									}
									if (cells[row][col].wormLocked)
									{
										if (firstLock != 0)
										{
											revealNeighbors(row, col);
											firstLock = 0;
										}
										fourthGoalCount++;
									}
									cells[row][col].kind = CELL_EMPTY;
									removed++;
									matchCount++;
									levelProgress++;
								}
								cells[row][col].wormLocked = false;
								cells[row][col].hintMarked = false;
								cells[row][col].hintArrow = false;
								cells[row][col].swapping = false;
							}
							if (removed > 0)
							{
								if (gameMode == 12)
								{
									// In gameMode 12 the score grows with the run length. With
									// lockedDelta at 0, a 3-run adds 3 and a 5-run adds (5-3)*2*5
									// = 20; each unit of lockedDelta adds 3.
									int plain = removed - (fourthGoalCount - lockedBefore);
									int lockedDelta = fourthGoalCount - lockedBefore;
									score = (plain >= 4 ? (plain - 3) * 2 : 1) * plain + score + lockedDelta * 3;
								}
								else
								{
									addBonus(removed);
								}
								// A run of four or more sets bigMatch, which makes findHint start
								// an animation on the hinted kind.
								if (removed > 3)
								{
									bigMatch = true;
								}
							}
							// The floating text shows everything this call added, including effect
							// points.
							int length = (scoreText = "" + (score - scoreBefore)).length();
							scoreTextX -= length / 2;
							clampScoreTextX(length);
							// Without an effect the refill starts now. With one, updateBomb or
							// updateBlaster runs layoutColumns and refillBoard when the effect
							// ends.
							if (!bombEffect && !blasterActive)
							{
								layoutColumns();
								refillBoard();
							}
							else
							{
								startEffectAnimation();
							}
							// Only one run is handled per call; dropCells calls again after the
							// refill lands.
							return true;
						}
						// A run that reaches the right edge
						if (startType == nextType && end == 7 && end >= start + 2)
						{
							int triggered = 0;
							int scoreBefore = score;
							// A run at the edge includes column 7, so these loops use <= end.
							for (int col = start; col <= end; col++)
							{
								if (cells[row][col].kind == CELL_SPECIAL_LOCKED || cells[row][col].kind == CELL_SPECIAL_ACTIVE || cells[row][col].kind == CELL_RESERVED_32 || cells[row][col].kind == CELL_SPECIAL_LOCKED_2)
								{
									if (triggered == 0)
									{
										bombEffect = true;
										bombPending = true;
										cells[row][col].kind = CELL_EMPTY;
										cells[row][col].frame = 0;
										bombProgress = 0.0F;
										bombX = col * 40;
										bombY = row * 40 + 80;
										firstGoalCount++;
										scoreTextType = 11;
										scoreTextX = bombX;
										scoreTextTop = (int) ((scoreTextY = bombY) - 10.0F);
										bombStartTime = System.currentTimeMillis();
										bombFrameTime = System.currentTimeMillis();
										int affected = 0;
										for (int r = row - 1; r <= row + 1; r++)
										{
											for (int c = col - 1; c <= col + 1; c++)
											{
												if (r >= 0 && r <= 7 && c >= 0 && c <= 7)
												{
													if (cells[r][c].kind == CELL_SPECIAL_LOCKED || cells[r][c].kind == CELL_SPECIAL_ACTIVE || cells[r][c].kind == CELL_RESERVED_32
															|| cells[r][c].kind == CELL_SPECIAL_LOCKED_2)
													{
														firstGoalCount++;
													}
													if (cells[r][c].kind == CELL_SPLASH_LOCKED || cells[r][c].kind == CELL_SPLASH_ACTIVE)
													{
														secondGoalCount++;
													}
													if (cells[r][c].kind == 15)
													{
														thirdGoalCount++;
													}
													if (cells[r][c].wormLocked)
													{
														fourthGoalCount++;
													}
													cells[r][c].hintMarked = false;
													cells[r][c].hintArrow = false;
													cells[r][c].wormLocked = false;
													cells[r][c].flying = true;
													cells[r][c].swapping = false;
													cells[r][c].x = c * 40;
													cells[r][c].y = r * 40 + 80;
													cells[r][c].flyX = c * 40;
													cells[r][c].flyY = r * 40 + 80;
													cells[r][c].destX = bombX + 20.0F;
													cells[r][c].destY = bombY - 20.0F;
													float fromX = cells[r][c].destX;
													float fromY = cells[r][c].destY;
													float toX = cells[r][c].flyX;
													float toY = cells[r][c].flyY;
													float distance = (float) Math.sqrt((toX - fromX) * (toX - fromX)
															+ (toY - fromY) * (toY - fromY));
													cells[r][c].flightDistance = distance;
													affected++;
													matchCount++;
													levelProgress++;
												}
											}
										}
										addScore(affected);
										triggered = 1;
										continue;
									}
									break;
								}
							}
							for (int col = start; col <= end; col++)
							{
								if (cells[row][col].kind == CELL_SPLASH_LOCKED || cells[row][col].kind == CELL_SPLASH_ACTIVE)
								{
									if (triggered == 0)
									{
										triggered = 1;
										blasterPending = true;
										blasterActive = true;
										cells[row][col].kind = CELL_EMPTY;
										blasterProgress = 0.0F;
										blasterX = col * 40;
										blasterY = row * 40 + 80;
										secondGoalCount++;
										scoreTextType = 12;
										scoreTextX = blasterX;
										scoreTextTop = (int) ((scoreTextY = blasterY) - 10.0F);
										blasterDirection = 0;
										blasterStartTime = blasterFrameTime = System.currentTimeMillis();
										blasterLastTime = blasterFrameTime;
										if (col == 0)
										{
											blasterIndex = 7;
										}
										else
										{
											blasterIndex = col - 1;
										}
										int affected = 0;
										for (int c = 0; c < BOARD_SIZE; c++)
										{
											if (cells[row][c].kind == CELL_SPECIAL_LOCKED || cells[row][c].kind == CELL_SPECIAL_ACTIVE || cells[row][c].kind == CELL_RESERVED_32
													|| cells[row][c].kind == CELL_SPECIAL_LOCKED_2)
											{
												firstGoalCount++;
											}
											if (cells[row][c].kind == CELL_SPLASH_LOCKED || cells[row][c].kind == CELL_SPLASH_ACTIVE)
											{
												secondGoalCount++;
											}
											if (cells[row][c].kind == 15)
											{
												thirdGoalCount++;
											}
											if (cells[row][c].wormLocked)
											{
												fourthGoalCount++;
											}
											cells[row][c].glowFrame = 0.0F;
											cells[row][c].beamHit = false;
											cells[row][c].flying = true;
											cells[row][c].hintMarked = false;
											cells[row][c].hintArrow = false;
											cells[row][c].wormLocked = false;
											cells[row][c].swapping = false;
											affected++;
											matchCount++;
											levelProgress++;
										}
										addScore(affected);
										continue;
									}
									break;
								}
							}
							int removed = 0;
							int firstLock = 1;
							for (int col = start; col <= end; col++)
							{
								if (triggered == 0)
								{
									// This gives end + 1 - start cells, so columns 5 to 7 put the
									// text at x 260.
									scoreTextX = (end + 1 - start) * 40 / 2 + start * 40;
									scoreTextTop = (int) ((scoreTextY = row * 40 + 80 + 20) - 10.0F);
									scoreTextType = startType;
								}
								if (!cells[row][col].flying)
								{
									if (cells[row][col].kind == 15)
									{
										thirdGoalCount++;
									}
									if (cells[row][col].wormLocked)
									{
										if (firstLock != 0)
										{
											revealNeighbors(row, col);
											firstLock = 0;
										}
										fourthGoalCount++;
									}
									cells[row][col].kind = CELL_EMPTY;
									removed++;
									matchCount++;
									levelProgress++;
								}
								cells[row][col].wormLocked = false;
								cells[row][col].hintMarked = false;
								cells[row][col].hintArrow = false;
								cells[row][col].swapping = false;
							}
							if (removed > 0)
							{
								if (gameMode == 12)
								{
									int plain = removed - (fourthGoalCount - lockedBefore);
									int lockedDelta = fourthGoalCount - lockedBefore;
									score = (plain >= 4 ? (plain - 3) * 2 : 1) * plain + score + lockedDelta * 3;
								}
								else
								{
									addBonus(removed);
								}
								if (removed > 3)
								{
									bigMatch = true;
								}
							}
							int length = (scoreText = "" + (score - scoreBefore)).length();
							scoreTextX -= length / 2;
							clampScoreTextX(length);
							if (!bombEffect && !blasterActive)
							{
								layoutColumns();
								refillBoard();
							}
							else
							{
								startEffectAnimation();
							}
							return true;
						}
						// A change of kind, or two stones in a row, ends the run from this start
						// position.
						if (startType != nextType || startType == 15 && nextType == 15)
						{
							break;
						}
					}
				}
			}
		}

		// Vertical runs
		for (int col = 0; col < BOARD_SIZE; col++)
		{
			// Column runs follow the same rules, scanning rows from top to bottom.
			for (int start = 0; start < 6; start++)
			{
				int startType = cells[start][col].kind;
				if (startType >= 0)
				{
					for (int end = start + 1; end < BOARD_SIZE; end++)
					{
						int nextType = cells[end][col].kind;
						if (nextType == CELL_SPECIAL_LOCKED || nextType == CELL_SPECIAL_ACTIVE || nextType == CELL_RESERVED_32 || nextType == CELL_SPECIAL_LOCKED_2 || nextType == CELL_SPLASH_LOCKED || nextType == CELL_SPLASH_ACTIVE)
						{
							nextType = startType;
						}
						if (startType == CELL_SPECIAL_LOCKED || startType == CELL_SPECIAL_ACTIVE || startType == CELL_RESERVED_32 || startType == CELL_SPECIAL_LOCKED_2 || startType == CELL_SPLASH_LOCKED || startType == CELL_SPLASH_ACTIVE)
						{
							startType = nextType;
						}
						if (startType != nextType && end > start + 2)
						{
							int triggered = 0;
							int scoreBefore = score;
							for (int row = start; row < end; row++)
							{
								if (cells[row][col].kind == CELL_SPECIAL_LOCKED || cells[row][col].kind == CELL_SPECIAL_ACTIVE || cells[row][col].kind == CELL_RESERVED_32 || cells[row][col].kind == CELL_SPECIAL_LOCKED_2)
								{
									if (triggered == 0)
									{
										bombEffect = true;
										bombPending = true;
										cells[row][col].kind = CELL_EMPTY;
										cells[row][col].frame = 0;
										bombProgress = 0.0F;
										bombX = col * 40;
										bombY = row * 40 + 80;
										firstGoalCount++;
										scoreTextType = 11;
										scoreTextX = bombX;
										scoreTextTop = (int) ((scoreTextY = bombY) - 10.0F);
										bombStartTime = System.currentTimeMillis();
										bombFrameTime = System.currentTimeMillis();
										int affected = 0;
										for (int r = row - 1; r <= row + 1; r++)
										{
											for (int c = col - 1; c <= col + 1; c++)
											{
												if (r >= 0 && r <= 7 && c >= 0 && c <= 7)
												{
													if (cells[r][c].kind == CELL_SPECIAL_LOCKED || cells[r][c].kind == CELL_SPECIAL_ACTIVE || cells[r][c].kind == CELL_RESERVED_32
															|| cells[r][c].kind == CELL_SPECIAL_LOCKED_2)
													{
														firstGoalCount++;
													}
													if (cells[r][c].kind == CELL_SPLASH_LOCKED || cells[r][c].kind == CELL_SPLASH_ACTIVE)
													{
														secondGoalCount++;
													}
													if (cells[r][c].kind == 15)
													{
														thirdGoalCount++;
													}
													if (cells[r][c].wormLocked)
													{
														fourthGoalCount++;
													}
													cells[r][c].hintMarked = false;
													cells[r][c].hintArrow = false;
													cells[r][c].wormLocked = false;
													cells[r][c].flying = true;
													cells[r][c].swapping = false;
													cells[r][c].x = c * 40;
													cells[r][c].y = r * 40 + 80;
													cells[r][c].flyX = c * 40;
													cells[r][c].flyY = r * 40 + 80;
													cells[r][c].destX = bombX + 20.0F;
													cells[r][c].destY = bombY - 20.0F;
													float fromX = cells[r][c].destX;
													float fromY = cells[r][c].destY;
													float toX = cells[r][c].flyX;
													float toY = cells[r][c].flyY;
													float distance = (float) Math.sqrt((toX - fromX) * (toX - fromX)
															+ (toY - fromY) * (toY - fromY));
													cells[r][c].flightDistance = distance;
													affected++;
													matchCount++;
													levelProgress++;
												}
											}
										}
										addScore(affected);
										triggered = 1;
										continue;
									}
									break;
								}
							}
							for (int row = start; row < end; row++)
							{
								if (cells[row][col].kind == CELL_SPLASH_LOCKED || cells[row][col].kind == CELL_SPLASH_ACTIVE)
								{
									if (triggered == 0)
									{
										triggered = 1;
										blasterPending = true;
										blasterActive = true;
										cells[row][col].kind = CELL_EMPTY;
										blasterProgress = 0.0F;
										blasterX = col * 40;
										blasterY = row * 40 + 80;
										secondGoalCount++;
										scoreTextType = 12;
										scoreTextX = blasterX;
										scoreTextTop = (int) ((scoreTextY = blasterY) - 10.0F);
										// A run down a column gives a column sweep, which ends one
										// row above the trigger.
										blasterDirection = 1;
										blasterStartTime = blasterFrameTime = System.currentTimeMillis();
										blasterLastTime = blasterFrameTime;
										if (row == 0)
										{
											blasterIndex = 7;
										}
										else
										{
											blasterIndex = row - 1;
										}
										int affected = 0;
										// Clear the whole column
										for (int r = 0; r < BOARD_SIZE; r++)
										{
											if (cells[r][col].kind == CELL_SPECIAL_LOCKED || cells[r][col].kind == CELL_SPECIAL_ACTIVE || cells[r][col].kind == CELL_RESERVED_32
													|| cells[r][col].kind == CELL_SPECIAL_LOCKED_2)
											{
												firstGoalCount++;
											}
											if (cells[r][col].kind == CELL_SPLASH_LOCKED || cells[r][col].kind == CELL_SPLASH_ACTIVE)
											{
												secondGoalCount++;
											}
											if (cells[r][col].kind == 15)
											{
												thirdGoalCount++;
											}
											if (cells[r][col].wormLocked)
											{
												fourthGoalCount++;
											}
											cells[r][col].glowFrame = 0.0F;
											cells[r][col].beamHit = false;
											cells[r][col].flying = true;
											cells[r][col].hintMarked = false;
											cells[r][col].hintArrow = false;
											cells[r][col].wormLocked = false;
											cells[r][col].swapping = false;
											affected++;
											matchCount++;
											levelProgress++;
										}
										addScore(affected);
										continue;
									}
									break;
								}
							}
							int removed = 0;
							int firstLock = 1;
							for (int row = start; row < end; row++)
							{
								if (triggered == 0)
								{
									// Vertical text sits at the centre of the column and the
									// middle of the run, so rows 1 to 3 give y 60 + 40 + 80 = 180.
									scoreTextX = col * 40 + 20;
									scoreTextTop = (int) ((scoreTextY = (end - start) * 40 / 2 + (start * 40 + 80)) - 10.0F);
									scoreTextType = startType;
								}
								if (!cells[row][col].flying)
								{
									if (cells[row][col].kind == 15)
									{
										thirdGoalCount++;
									}
									if (cells[row][col].wormLocked)
									{
										if (firstLock != 0)
										{
											revealNeighbors(row, col);
											firstLock = 0;
										}
										fourthGoalCount++;
									}
									cells[row][col].kind = CELL_EMPTY;
									removed++;
									matchCount++;
									levelProgress++;
								}
								cells[row][col].wormLocked = false;
								cells[row][col].hintMarked = false;
								cells[row][col].hintArrow = false;
								cells[row][col].swapping = false;
							}
							if (removed > 0)
							{
								if (gameMode == 12)
								{
									int plain = removed - (fourthGoalCount - lockedBefore);
									int lockedDelta = fourthGoalCount - lockedBefore;
									score = (plain >= 4 ? (plain - 3) * 2 : 1) * plain + score + lockedDelta * 3;
								}
								else
								{
									addBonus(removed);
								}
								if (removed > 3)
								{
									bigMatch = true;
								}
							}
							int length = (scoreText = "" + (score - scoreBefore)).length();
							scoreTextX -= length / 2;
							clampScoreTextX(length);
							if (!bombEffect && !blasterActive)
							{
								layoutColumns();
								refillBoard();
							}
							else
							{
								startEffectAnimation();
							}
							return true;
						}
						// A run that reaches the bottom edge
						if (startType == nextType && end == 7 && end >= start + 2)
						{
							int triggered = 0;
							int scoreBefore = score;
							for (int row = start; row <= end; row++)
							{
								if (cells[row][col].kind == CELL_SPECIAL_LOCKED || cells[row][col].kind == CELL_SPECIAL_ACTIVE || cells[row][col].kind == CELL_RESERVED_32 || cells[row][col].kind == CELL_SPECIAL_LOCKED_2)
								{
									if (triggered == 0)
									{
										bombEffect = true;
										bombPending = true;
										cells[row][col].kind = CELL_EMPTY;
										cells[row][col].frame = 0;
										bombProgress = 0.0F;
										bombX = col * 40;
										bombY = row * 40 + 80;
										firstGoalCount++;
										scoreTextType = 11;
										scoreTextX = bombX;
										scoreTextTop = (int) ((scoreTextY = bombY) - 10.0F);
										bombStartTime = System.currentTimeMillis();
										bombFrameTime = System.currentTimeMillis();
										int affected = 0;
										for (int r = row - 1; r <= row + 1; r++)
										{
											for (int c = col - 1; c <= col + 1; c++)
											{
												if (r >= 0 && r <= 7 && c >= 0 && c <= 7)
												{
													if (cells[r][c].kind == CELL_SPECIAL_LOCKED || cells[r][c].kind == CELL_SPECIAL_ACTIVE || cells[r][c].kind == CELL_RESERVED_32
															|| cells[r][c].kind == CELL_SPECIAL_LOCKED_2)
													{
														firstGoalCount++;
													}
													if (cells[r][c].kind == CELL_SPLASH_LOCKED || cells[r][c].kind == CELL_SPLASH_ACTIVE)
													{
														secondGoalCount++;
													}
													if (cells[r][c].kind == 15)
													{
														thirdGoalCount++;
													}
													if (cells[r][c].wormLocked)
													{
														fourthGoalCount++;
													}
													cells[r][c].hintMarked = false;
													cells[r][c].hintArrow = false;
													cells[r][c].wormLocked = false;
													cells[r][c].flying = true;
													cells[r][c].swapping = false;
													cells[r][c].x = c * 40;
													cells[r][c].y = r * 40 + 80;
													cells[r][c].flyX = c * 40;
													cells[r][c].flyY = r * 40 + 80;
													cells[r][c].destX = bombX + 20.0F;
													cells[r][c].destY = bombY - 20.0F;
													float fromX = cells[r][c].destX;
													float fromY = cells[r][c].destY;
													float toX = cells[r][c].flyX;
													float toY = cells[r][c].flyY;
													float distance = (float) Math.sqrt((toX - fromX) * (toX - fromX)
															+ (toY - fromY) * (toY - fromY));
													cells[r][c].flightDistance = distance;
													affected++;
													matchCount++;
													levelProgress++;
												}
											}
										}
										addScore(affected);
										triggered = 1;
										continue;
									}
									break;
								}
							}
							for (int row = start; row <= end; row++)
							{
								if (cells[row][col].kind == CELL_SPLASH_LOCKED || cells[row][col].kind == CELL_SPLASH_ACTIVE)
								{
									if (triggered == 0)
									{
										triggered = 1;
										blasterPending = true;
										blasterActive = true;
										cells[row][col].kind = CELL_EMPTY;
										blasterProgress = 0.0F;
										blasterX = col * 40;
										blasterY = row * 40 + 80;
										secondGoalCount++;
										scoreTextType = 12;
										scoreTextX = blasterX;
										scoreTextTop = (int) ((scoreTextY = blasterY) - 10.0F);
										// A column run that reaches the bottom edge also sweeps
										// its column.
										blasterDirection = 1;
										blasterStartTime = blasterFrameTime = System.currentTimeMillis();
										blasterLastTime = blasterFrameTime;
										if (row == 0)
										{
											blasterIndex = 7;
										}
										else
										{
											blasterIndex = row - 1;
										}
										int affected = 0;
										for (int r = 0; r < BOARD_SIZE; r++)
										{
											if (cells[r][col].kind == CELL_SPECIAL_LOCKED || cells[r][col].kind == CELL_SPECIAL_ACTIVE || cells[r][col].kind == CELL_RESERVED_32
													|| cells[r][col].kind == CELL_SPECIAL_LOCKED_2)
											{
												firstGoalCount++;
											}
											if (cells[r][col].kind == CELL_SPLASH_LOCKED || cells[r][col].kind == CELL_SPLASH_ACTIVE)
											{
												secondGoalCount++;
											}
											if (cells[r][col].kind == 15)
											{
												thirdGoalCount++;
											}
											if (cells[r][col].wormLocked)
											{
												fourthGoalCount++;
											}
											cells[r][col].glowFrame = 0.0F;
											cells[r][col].beamHit = false;
											cells[r][col].flying = true;
											cells[r][col].hintMarked = false;
											cells[r][col].hintArrow = false;
											cells[r][col].wormLocked = false;
											cells[r][col].swapping = false;
											affected++;
											matchCount++;
											levelProgress++;
										}
										addScore(affected);
										continue;
									}
									break;
								}
							}
							int removed = 0;
							int firstLock = 1;
							for (int row = start; row <= end; row++)
							{
								if (triggered == 0)
								{
									scoreTextX = col * 40 + 20;
									// Rows 5 to 7 give y 60 + 200 + 80 = 340.
									scoreTextTop = (int) ((scoreTextY = (end + 1 - start) * 40 / 2 + (start * 40 + 80)) - 10.0F);
									scoreTextType = startType;
								}
								if (!cells[row][col].flying)
								{
									if (cells[row][col].kind == 15)
									{
										thirdGoalCount++;
									}
									if (cells[row][col].wormLocked)
									{
										if (firstLock != 0)
										{
											revealNeighbors(row, col);
											firstLock = 0;
										}
										fourthGoalCount++;
									}
									cells[row][col].kind = CELL_EMPTY;
									removed++;
									matchCount++;
									levelProgress++;
								}
								cells[row][col].wormLocked = false;
								cells[row][col].hintMarked = false;
								cells[row][col].hintArrow = false;
								cells[row][col].swapping = false;
							}
							if (removed > 0)
							{
								if (gameMode == 12)
								{
									int plain = removed - (fourthGoalCount - lockedBefore);
									int lockedDelta = fourthGoalCount - lockedBefore;
									score = (plain >= 4 ? (plain - 3) * 2 : 1) * plain + score + lockedDelta * 3;
								}
								else
								{
									addBonus(removed);
								}
								if (removed > 3)
								{
									bigMatch = true;
								}
							}
							int length = (scoreText = "" + (score - scoreBefore)).length();
							scoreTextX -= length / 2;
							clampScoreTextX(length);
							if (!bombEffect && !blasterActive)
							{
								layoutColumns();
								refillBoard();
							}
							else
							{
								startEffectAnimation();
							}
							return true;
						}
						if (startType != nextType || startType == 15 && nextType == 15)
						{
							break;
						}
					}
				}
			}
		}
		return false;
	}


    // Looks for a possible move and flags its source cell as the hint
    private static boolean findMove() {
        // Clear hint flag on all cells
        for(int row=0; row < BOARD_SIZE; row++) {
            for(int col=0; col < BOARD_SIZE; col++) {
                cells[row][col].hintArrow = false;
            }
        }

        for(int row=0; row < BOARD_SIZE; row++) {
            for(int col=0; col < BOARD_SIZE; col++) {
                // Every direction starts from a fresh copy of the board. Without it, the -1 and
                // the moved kind from the last trial would stay in moveMap and spoil the next
                // check.
                snapshotBoard();
                int sourceKind = cells[row][col].kind;

                // A swap is tried only when both cells are in bounds and not blocked, and neither
                // holds kind 15, 16, 17 or 30 to 33. A cell with one of those kinds can never be
                // the source or the target of a hinted move.
                if(col - 1 >= 0 && col - 1 < BOARD_SIZE && cells[row][col - 1].kind != 15 && cells[row][col-1].kind != CELL_SPECIAL_LOCKED && cells[row][col-1].kind != CELL_SPECIAL_ACTIVE && cells[row][col-1].kind != CELL_RESERVED_32 && cells[row][col-1].kind != CELL_SPECIAL_LOCKED_2 && cells[row][col-1].kind != CELL_SPLASH_LOCKED && cells[row][col-1].kind != CELL_SPLASH_ACTIVE && sourceKind != 15 && sourceKind != CELL_SPECIAL_LOCKED && sourceKind != CELL_SPECIAL_ACTIVE && sourceKind != CELL_RESERVED_32 && sourceKind != CELL_SPECIAL_LOCKED_2 && sourceKind != CELL_SPLASH_LOCKED && sourceKind != CELL_SPLASH_ACTIVE && !cells[row][col].wormLocked && !cells[row][col-1].wormLocked) {
                    // The trial is one-way: the source is emptied with -1 and only its kind is
                    // written into the neighbour. The neighbour's old kind is not moved back to
                    // the source.
                    moveMap[row][col] = CELL_EMPTY;
                    moveMap[row][col-1] = sourceKind;

                    // hasLineAt only accepts lines that include a wildcard, so this search only
                    // hints at moves that complete a line with a bomb or sweep tile.
                    if(hasLineAt(row, col - 1)) {
                        arrowDirection = 0;

                        // Hint for moving left
                        cells[row][col].hintArrow = true;
                        lastInputTime = currentTime;
                        hintShownTime = lastInputTime;
                        // resetLayout also sets gameStart to currentTime, which the counted-up
                        // clocks of modes 11, 12 and 13 read.
                        resetLayout();
                        return true;
                    }
                }

                snapshotBoard();
                if(col + 1 >= 0 && col + 1 < BOARD_SIZE && cells[row][col+1].kind != 15 && cells[row][col+1].kind != CELL_SPECIAL_LOCKED && cells[row][col+1].kind != CELL_SPECIAL_ACTIVE && cells[row][col+1].kind != CELL_RESERVED_32 && cells[row][col+1].kind != CELL_SPECIAL_LOCKED_2 && cells[row][col+1].kind != CELL_SPLASH_LOCKED && cells[row][col+1].kind != CELL_SPLASH_ACTIVE && sourceKind != 15 && sourceKind != CELL_SPECIAL_LOCKED && sourceKind != CELL_SPECIAL_ACTIVE && sourceKind != CELL_RESERVED_32 && sourceKind != CELL_SPECIAL_LOCKED_2 && sourceKind != CELL_SPLASH_LOCKED && sourceKind != CELL_SPLASH_ACTIVE && !cells[row][col].wormLocked && !cells[row][col+1].wormLocked) {
                    moveMap[row][col] = CELL_EMPTY;
                    moveMap[row][col+1] = sourceKind;

                    if(hasLineAt(row, col + 1)  && col + 1 >= 0 && col + 1 < BOARD_SIZE) {
                        // 2 is right, 1 up and 3 down, matching the rows of the arrow sheet.
                        arrowDirection = 2;

                        // Hint for moving right
                        cells[row][col].hintArrow = true;
                        lastInputTime = currentTime;
                        hintShownTime = lastInputTime;
                        resetLayout();
                        return true;
                    }
                }

                snapshotBoard();
                if(row - 1 >= 0 && row - 1 < BOARD_SIZE && cells[row-1][col].kind != 15 && cells[row-1][col].kind != CELL_SPECIAL_LOCKED && cells[row-1][col].kind != CELL_SPECIAL_ACTIVE && cells[row-1][col].kind != CELL_RESERVED_32 && cells[row-1][col].kind != CELL_SPECIAL_LOCKED_2 && cells[row-1][col].kind != CELL_SPLASH_LOCKED && cells[row-1][col].kind != CELL_SPLASH_ACTIVE && sourceKind != 15 && sourceKind != CELL_SPECIAL_LOCKED && sourceKind != CELL_SPECIAL_ACTIVE && sourceKind != CELL_RESERVED_32 && sourceKind != CELL_SPECIAL_LOCKED_2 && sourceKind != CELL_SPLASH_LOCKED && sourceKind != CELL_SPLASH_ACTIVE && !cells[row][col].wormLocked && !cells[row-1][col].wormLocked) {
                    moveMap[row][col] = CELL_EMPTY;
                    moveMap[row-1][col] = sourceKind;

                    if(hasLineAt(row - 1, col) && row - 1 >= 0 && row - 1 < BOARD_SIZE) {
                        arrowDirection = 1;

                        // Hint for moving up
                        cells[row][col].hintArrow = true;
                        lastInputTime = currentTime;
                        hintShownTime = lastInputTime;
                        resetLayout();
                        return true;
                    }
                }

                snapshotBoard();
                if(row + 1 >= 0 && row + 1 < BOARD_SIZE && cells[row+1][col].kind != 15 && cells[row+1][col].kind != CELL_SPECIAL_LOCKED && cells[row+1][col].kind != CELL_SPECIAL_ACTIVE && cells[row+1][col].kind != CELL_RESERVED_32 && cells[row+1][col].kind != CELL_SPECIAL_LOCKED_2 && cells[row+1][col].kind != CELL_SPLASH_LOCKED && cells[row+1][col].kind != CELL_SPLASH_ACTIVE && sourceKind != 15 && sourceKind != CELL_SPECIAL_LOCKED && sourceKind != CELL_SPECIAL_ACTIVE && sourceKind != CELL_RESERVED_32 && sourceKind != CELL_SPECIAL_LOCKED_2 && sourceKind != CELL_SPLASH_LOCKED && sourceKind != CELL_SPLASH_ACTIVE && !cells[row][col].wormLocked && !cells[row+1][col].wormLocked) {
                    moveMap[row][col] = CELL_EMPTY;
                    moveMap[row+1][col] = sourceKind;

                    if(hasLineAt(row + 1, col) && row + 1 >= 0 && row + 1 < BOARD_SIZE) {
                        arrowDirection = 3;

                        // Hint for moving down
                        cells[row][col].hintArrow = true;
                        lastInputTime = currentTime;
                        hintShownTime = lastInputTime;
                        resetLayout();
                        return true;
                    }
                }
            }
        }

        // No cell had a scoring move. Every hintArrow flag stays false, because the first loop
        // cleared them all.
        return false;
    }


    // Looks for a possible move and, when enabled, marks both cells of the swap
    private static boolean findMoveAndMark() {
        // Clear mark on all cells
        for(int row=0; row < BOARD_SIZE; row++) {
            for(int col=0; col < BOARD_SIZE; col++) {
                cells[row][col].hintMarked = false;
            }
        }

        for(int row=0; row < BOARD_SIZE; row++) {
            for(int col=0; col < BOARD_SIZE; col++) {
                snapshotBoard();
                int sourceKind = cells[row][col].kind;

                if(col - 1 >= 0 && col - 1 < BOARD_SIZE && cells[row][col - 1].kind != 15 && cells[row][col-1].kind != CELL_SPECIAL_LOCKED && cells[row][col-1].kind != CELL_SPECIAL_ACTIVE && cells[row][col-1].kind != CELL_RESERVED_32 && cells[row][col-1].kind != CELL_SPECIAL_LOCKED_2 && cells[row][col-1].kind != CELL_SPLASH_LOCKED && cells[row][col-1].kind != CELL_SPLASH_ACTIVE && sourceKind != 15 && sourceKind != CELL_SPECIAL_LOCKED && sourceKind != CELL_SPECIAL_ACTIVE && sourceKind != CELL_RESERVED_32 && sourceKind != CELL_SPECIAL_LOCKED_2 && sourceKind != CELL_SPLASH_LOCKED && sourceKind != CELL_SPLASH_ACTIVE && !cells[row][col].wormLocked && !cells[row][col-1].wormLocked) {
                    moveMap[row][col] = CELL_EMPTY;
                    moveMap[row][col-1] = sourceKind;

                    // hasLine accepts any run, wildcards included.
                    if(hasLine(row, col - 1)) {
                        // Cells are only marked and timers only reset when markFoundMove is on and
                        // awaitingInput is off. The method still returns true in every other case,
                        // so a true result does not mean anything was marked.
                        if(markFoundMove && !awaitingInput) {
                            cells[row][col].hintMarked = true;
                            cells[row][col - 1].hintMarked = true;
                            lastInputTime = currentTime;
                            hintShownTime = lastInputTime;
                        }

                        // Runs whether or not the cells were marked, because it sits outside the
                        // markFoundMove check.
                        resetLayout();
                        return true;
                    }
                }

                snapshotBoard();
                if(col + 1 >= 0 && col + 1 < BOARD_SIZE && cells[row][col+1].kind != 15 && cells[row][col+1].kind != CELL_SPECIAL_LOCKED && cells[row][col+1].kind != CELL_SPECIAL_ACTIVE && cells[row][col+1].kind != CELL_RESERVED_32 && cells[row][col+1].kind != CELL_SPECIAL_LOCKED_2 && cells[row][col+1].kind != CELL_SPLASH_LOCKED && cells[row][col+1].kind != CELL_SPLASH_ACTIVE && sourceKind != 15 && sourceKind != CELL_SPECIAL_LOCKED && sourceKind != CELL_SPECIAL_ACTIVE && sourceKind != CELL_RESERVED_32 && sourceKind != CELL_SPECIAL_LOCKED_2 && sourceKind != CELL_SPLASH_LOCKED && sourceKind != CELL_SPLASH_ACTIVE && !cells[row][col].wormLocked && !cells[row][col+1].wormLocked) {
                    moveMap[row][col] = CELL_EMPTY;
                    moveMap[row][col+1] = sourceKind;

                    if(hasLine(row, col + 1)  && col + 1 >= 0 && col + 1 < BOARD_SIZE) {
                        if(markFoundMove && !awaitingInput) {
                            cells[row][col].hintMarked = true;
                            cells[row][col + 1].hintMarked = true;
                            lastInputTime = currentTime;
                            hintShownTime = lastInputTime;
                        }

                        resetLayout();
                        return true;
                    }
                }

                snapshotBoard();
                if(row - 1 >= 0 && row - 1 < BOARD_SIZE && cells[row-1][col].kind != 15 && cells[row-1][col].kind != CELL_SPECIAL_LOCKED && cells[row-1][col].kind != CELL_SPECIAL_ACTIVE && cells[row-1][col].kind != CELL_RESERVED_32 && cells[row-1][col].kind != CELL_SPECIAL_LOCKED_2 && cells[row-1][col].kind != CELL_SPLASH_LOCKED && cells[row-1][col].kind != CELL_SPLASH_ACTIVE && sourceKind != 15 && sourceKind != CELL_SPECIAL_LOCKED && sourceKind != CELL_SPECIAL_ACTIVE && sourceKind != CELL_RESERVED_32 && sourceKind != CELL_SPECIAL_LOCKED_2 && sourceKind != CELL_SPLASH_LOCKED && sourceKind != CELL_SPLASH_ACTIVE && !cells[row][col].wormLocked && !cells[row-1][col].wormLocked) {
                    moveMap[row][col] = CELL_EMPTY;
                    moveMap[row-1][col] = sourceKind;

                    if(hasLine(row - 1, col) && row - 1 >= 0 && row - 1 < BOARD_SIZE) {
                        if(markFoundMove && !awaitingInput) {
                            cells[row][col].hintMarked = true;
                            cells[row - 1][col].hintMarked = true;
                            lastInputTime = currentTime;
                            hintShownTime = lastInputTime;
                        }

                        resetLayout();
                        return true;
                    }
                }

                snapshotBoard();
                if(row + 1 >= 0 && row + 1 < BOARD_SIZE && cells[row+1][col].kind != 15 && cells[row+1][col].kind != CELL_SPECIAL_LOCKED && cells[row+1][col].kind != CELL_SPECIAL_ACTIVE && cells[row+1][col].kind != CELL_RESERVED_32 && cells[row+1][col].kind != CELL_SPECIAL_LOCKED_2 && cells[row+1][col].kind != CELL_SPLASH_LOCKED && cells[row+1][col].kind != CELL_SPLASH_ACTIVE && sourceKind != 15 && sourceKind != CELL_SPECIAL_LOCKED && sourceKind != CELL_SPECIAL_ACTIVE && sourceKind != CELL_RESERVED_32 && sourceKind != CELL_SPECIAL_LOCKED_2 && sourceKind != CELL_SPLASH_LOCKED && sourceKind != CELL_SPLASH_ACTIVE && !cells[row][col].wormLocked && !cells[row+1][col].wormLocked) {
                    moveMap[row][col] = CELL_EMPTY;
                    moveMap[row+1][col] = sourceKind;

                    if(hasLine(row + 1, col) && row + 1 >= 0 && row + 1 < BOARD_SIZE) {
                        if(markFoundMove && !awaitingInput) {
                            cells[row][col].hintMarked = true;
                            cells[row + 1][col].hintMarked = true;
                            lastInputTime = currentTime;
                            hintShownTime = lastInputTime;
                        }

                        resetLayout();
                        return true;
                    }
                }
            }
        }

        // false tells the callers that no move exists. update and useHint then ask the activity,
        // and fillBoard rerolls the board.
        return false;
    }

    // Checks if there is a possible move available and returns true if there is, false if there is no moves available
    private static boolean findHint() {
        hintSourceRow = -1;
        hintSourceCol = -1;
        hintTargetRow = -1;
        hintTargetCol = -1;

        // Searches incomingTiles instead of cells and records the swap in the hint fields rather
        // than flagging cells.
        for(int row=0; row < BOARD_SIZE; row++) {
            for(int col=0; col < BOARD_SIZE; col++) {
                // Refills moveMap from incomingTiles rather than from cells, so the trial matches
                // the board being searched.
                snapshotHintBoard();
                int sourceKind = incomingTiles[row][col].kind;

                // Same move rules as the other two searches, checked against incomingTiles.
                if(col - 1 >= 0 && col - 1 < BOARD_SIZE && incomingTiles[row][col - 1].kind != 15 && incomingTiles[row][col-1].kind != CELL_SPECIAL_LOCKED && incomingTiles[row][col-1].kind != CELL_SPECIAL_ACTIVE && incomingTiles[row][col-1].kind != CELL_RESERVED_32 && incomingTiles[row][col-1].kind != CELL_SPECIAL_LOCKED_2 && incomingTiles[row][col-1].kind != CELL_SPLASH_LOCKED && incomingTiles[row][col-1].kind != CELL_SPLASH_ACTIVE && sourceKind != 15 && sourceKind != CELL_SPECIAL_LOCKED && sourceKind != CELL_SPECIAL_ACTIVE && sourceKind != CELL_RESERVED_32 && sourceKind != CELL_SPECIAL_LOCKED_2 && sourceKind != CELL_SPLASH_LOCKED && sourceKind != CELL_SPLASH_ACTIVE && !incomingTiles[row][col].wormLocked && !incomingTiles[row][col-1].wormLocked) {
                    moveMap[row][col] = CELL_EMPTY;
                    moveMap[row][col-1] = sourceKind;

                    if(hasLine(row, col - 1)) {
                        hintSourceRow = row;
                        hintSourceCol = col;
                        hintTargetRow = hintSourceRow;
                        hintTargetCol = hintSourceCol-1;

                        // Only runs while bigMatch is set and the source kind is between 0 and
                        // 15. It gets the kind from incomingTiles, which the trial does not change.
                        if(incomingTiles[row][col].kind >= 0 && incomingTiles[row][col].kind < 16 && bigMatch) {
                            animateKind(incomingTiles[row][col].kind);
                        }

                        // The move is reported through hintSourceRow, hintSourceCol, hintTargetRow
                        // and hintTargetCol; refillBoard only uses the true or false result.
                        return true;
                    }
                }

                snapshotHintBoard();
                if(col + 1 >= 0 && col + 1 < BOARD_SIZE && incomingTiles[row][col+1].kind != 15 && incomingTiles[row][col+1].kind != CELL_SPECIAL_LOCKED && incomingTiles[row][col+1].kind != CELL_SPECIAL_ACTIVE && incomingTiles[row][col+1].kind != CELL_RESERVED_32 && incomingTiles[row][col+1].kind != CELL_SPECIAL_LOCKED_2 && incomingTiles[row][col+1].kind != CELL_SPLASH_LOCKED && incomingTiles[row][col+1].kind != CELL_SPLASH_ACTIVE && sourceKind != 15 && sourceKind != CELL_SPECIAL_LOCKED && sourceKind != CELL_SPECIAL_ACTIVE && sourceKind != CELL_RESERVED_32 && sourceKind != CELL_SPECIAL_LOCKED_2 && sourceKind != CELL_SPLASH_LOCKED && sourceKind != CELL_SPLASH_ACTIVE && !incomingTiles[row][col].wormLocked && !incomingTiles[row][col+1].wormLocked) {
                    moveMap[row][col] = CELL_EMPTY;
                    moveMap[row][col+1] = sourceKind;

                    if(hasLine(row, col + 1)  && col + 1 >= 0 && col + 1 < BOARD_SIZE) {
                        hintSourceRow = row;
                        hintSourceCol = col;
                        hintTargetRow = hintSourceRow;
                        hintTargetCol = hintSourceCol+1;

                        if(incomingTiles[row][col].kind >= 0 && incomingTiles[row][col].kind < 16 && bigMatch) {
                            animateKind(incomingTiles[row][col].kind);
                        }

                        return true;
                    }
                }

                snapshotHintBoard();
                if(row - 1 >= 0 && row - 1 < BOARD_SIZE && incomingTiles[row-1][col].kind != 15 && incomingTiles[row-1][col].kind != CELL_SPECIAL_LOCKED && incomingTiles[row-1][col].kind != CELL_SPECIAL_ACTIVE && incomingTiles[row-1][col].kind != CELL_RESERVED_32 && incomingTiles[row-1][col].kind != CELL_SPECIAL_LOCKED_2 && incomingTiles[row-1][col].kind != CELL_SPLASH_LOCKED && incomingTiles[row-1][col].kind != CELL_SPLASH_ACTIVE && sourceKind != 15 && sourceKind != CELL_SPECIAL_LOCKED && sourceKind != CELL_SPECIAL_ACTIVE && sourceKind != CELL_RESERVED_32 && sourceKind != CELL_SPECIAL_LOCKED_2 && sourceKind != CELL_SPLASH_LOCKED && sourceKind != CELL_SPLASH_ACTIVE && !incomingTiles[row][col].wormLocked && !incomingTiles[row-1][col].wormLocked) {
                    moveMap[row][col] = CELL_EMPTY;
                    moveMap[row-1][col] = sourceKind;

                    if(hasLine(row - 1, col) && row - 1 >= 0 && row - 1 < BOARD_SIZE) {
                        hintSourceRow = row;
                        hintSourceCol = col;
                        hintTargetRow = hintSourceRow-1;
                        hintTargetCol = hintSourceCol;

                        if(incomingTiles[row][col].kind >= 0 && incomingTiles[row][col].kind < 16 && bigMatch) {
                            animateKind(incomingTiles[row][col].kind);
                        }

                        return true;
                    }
                }

                snapshotHintBoard();
                if(row + 1 >= 0 && row + 1 < BOARD_SIZE && incomingTiles[row+1][col].kind != 15 && incomingTiles[row+1][col].kind != CELL_SPECIAL_LOCKED && incomingTiles[row+1][col].kind != CELL_SPECIAL_ACTIVE && incomingTiles[row+1][col].kind != CELL_RESERVED_32 && incomingTiles[row+1][col].kind != CELL_SPECIAL_LOCKED_2 && incomingTiles[row+1][col].kind != CELL_SPLASH_LOCKED && incomingTiles[row+1][col].kind != CELL_SPLASH_ACTIVE && sourceKind != 15 && sourceKind != CELL_SPECIAL_LOCKED && sourceKind != CELL_SPECIAL_ACTIVE && sourceKind != CELL_RESERVED_32 && sourceKind != CELL_SPECIAL_LOCKED_2 && sourceKind != CELL_SPLASH_LOCKED && sourceKind != CELL_SPLASH_ACTIVE && !incomingTiles[row][col].wormLocked && !incomingTiles[row+1][col].wormLocked) {
                    moveMap[row][col] = CELL_EMPTY;
                    moveMap[row+1][col] = sourceKind;

                    if(hasLine(row + 1, col) && row + 1 >= 0 && row + 1 < BOARD_SIZE) {
                        hintSourceRow = row;
                        hintSourceCol = col;
                        hintTargetRow = hintSourceRow+1;
                        hintTargetCol = hintSourceCol;

                        if(incomingTiles[row][col].kind >= 0 && incomingTiles[row][col].kind < 16 && bigMatch) {
                            animateKind(incomingTiles[row][col].kind);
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
        for(int row=0; row < BOARD_SIZE; row++) {
            for(int col=0; col < BOARD_SIZE; col++) {
                // Only kinds are copied; the move searches check the locks on the cells
                // themselves.
                moveMap[row][col] = cells[row][col].kind;
            }
        }
    }

    // Copies the levels of the hint board into the move map
    private static void snapshotHintBoard() {
        for(int row=0; row < BOARD_SIZE; row++) {
            for(int col=0; col < BOARD_SIZE; col++) {
                // findHint uses this copy so that its trials run on the board refillBoard is
                // building.
                moveMap[row][col] = incomingTiles[row][col].kind;
            }
        }
    }
}
