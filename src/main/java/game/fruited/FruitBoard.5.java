package game.fruited;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.util.Random;

public final class FruitBoard {

	private static int gameMode;
	private static Random random;
	private static int comboCount;
	private static int tileValue;
	private static int tally;
	private static int level;
	private static int hintTimer;
	private static Renderer renderer;
	private static int autoMoveDelay;
	private static int timeLimit;
	public static boolean busy;
	private static boolean animating2;
	private static int chainLength;
	private static int bestMatchCount;
	private static int bestStreak;
	private static int secondGoalCount;
	private static int firstGoalCount;
	private static int thirdGoalCount;
	private static int fourthGoalCount;
	private static float arrowPhase;
	private static float pulsePhase;
	private static boolean bombEffect;
	private static int bonusPoints;
	private static int extraScore;
	private static int comboStreak;
	private static int score;
	private static boolean isGameOver;
	private static boolean firstLaunch;
	private static boolean boardBusy;
	private static boolean boardMoving;
	private static int gamePhase;
	private static boolean hasMatches;
	private static int bombCount;
	private static int frameCounter;
	private static int barLength;
	private static int elapsedSeconds;
	private static int colorCount;
	private static int firstGoal;
	private static int secondGoal;
	private static int thirdGoal;
	private static int fourthGoal;
	private static int lives;
	private static long lastTouchTime;
	private static long resetTime;
	private static boolean isRefilling;
	private static long lastAutoTime;
	private static long pauseStart;
	private static long lastDrawTime;
	private static long elapsedMs;
	private static long shakeStartTime;
	private static long elapsedTime;
	private static int hintRound;
	private static int firstRow;
	private static int firstCol;
	private static int secondRow;
	private static int secondCol;
	public static boolean levelWon;
	private static float bonusTime;
	private static float offsetY;
	private static int sliderIndex;
	private static boolean firstRun;
	private static SensorData[] particles;
	private static String label;
	private static Resources resources;
	private static GameView activityRef;
	private static BitmapFactory.Options decodeOptions;
	private static int firstGoalTotal;
	private static int secondGoalTotal;
	private static int thirdGoalTotal;
	private static int fourthGoalTotal;
	private static boolean bonusEnabled2;
	private static int selectedSlot;
	private static long lastFrameTime;
	private static long lastMoveTime;
	private static int levelGoal;
	private static int fruitCount;
	private static int chainCount;
	private static boolean flashing;
	private static boolean shaking;
	private static boolean glowing;
	private static boolean fading;
	private static boolean blinking;
	private static int extraState;
	private static int hintFromRow;
	private static boolean bigMatch;
	private static float animProgress;
	public static boolean bonusEnabled;
	private static SharedPreferences.Editor stateEditor;
	public static boolean hasMoves;
	public static boolean gameOver;
	public static boolean dropping;
	public static long gameStart;
	public static long nextDeadline;
	public static long currentTime;
	public static boolean paused;
	public static boolean streakActive;
	public static boolean combo;
	public static boolean dialogShown;
	public static boolean resultShown;
	public static int comboLevel;
	public static long pausedAt;
	public static boolean bonusMode;
	public static boolean awaitingInput;
	public static boolean musicOn;
	public static boolean bonusPending;
	public static boolean vibrateOn;
	static boolean animated;
	private static String prefsName;
	private static Context context;
	private static long timerStart = 0L;
	private static int backgroundIds[] = new int[9];
	private static GameState cells[][];
	private static Sprite effects[];
	private static int tileSize;
	private static int bonusCount;
	private static int[][] grid;
	private static int[] columnSizes;
	private static int difficultyIndex;
	private static int selected[][];
	private static int stateTimer;
	private static int moveMap[][];
	private static int targetMap[][];
	static Bitmap background2 = null;
	private static Bitmap backgroundAlt = null;
	private static boolean isHintVisible;
	private static int dragIndex;
	private static SharedPreferences gameStatePrefs;
	private static String keyPrefix;

	/**
	 * Starts a game. With resume false the saved game of gameMode is loaded from the preferences
	 * under keyPrefix: keys 0-3 hold level, lives, score and bonusPoints, then 64 tile codes, 64
	 * won flags, 8 column sizes and the counters. With resume true startLevel is used instead.
	 * gameMode must be 10-13, or keyPrefix keeps its previous value.
	 */
	public static void startGame(boolean resume) {

		// Old bitmaps are recycled and cleared so that the decode further down loads a background
		// for the new level.
		if (background2 != null) {
			background2.recycle();
			background2 = null;
		}

		if (backgroundAlt != null) {
			backgroundAlt.recycle();
			backgroundAlt = null;
		}

		bonusCount = 0;
		if (GameActivity.isSoundOn())
			bonusMode = true;
		else
			bonusMode = false;
		if (GameActivity.isMusicOn())
			musicOn = true;
		else
			musicOn = false;
		if (GameActivity.isVibrateOn())
			vibrateOn = true;
		else
			vibrateOn = false;
		if (GameActivity.isTutorialOn())
			extraState = 1;
		else
			extraState = 0;

		gamePhase = 0;
		stateTimer = 0;
		colorCount = 5;
		score = 0;
		level = 0;
		lives = 3;
		bombEffect = false;
		hasMoves = false;
		animating2 = false;
		gameOver = false;
		firstLaunch = true;
		hasMatches = false;
		boardBusy = false;
		boardMoving = false;
		blinking = false;
		glowing = false;
		shaking = false;
		fading = false;
		flashing = false;
		firstRun = true;
		bonusEnabled2 = false;
		paused = false;
		dropping = false;
		isRefilling = false;
		bonusPending = false;
		combo = false;
		bigMatch = false;
		elapsedTime = 60;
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
		tileValue = 0;
		bonusPoints = 0;
		autoMoveDelay = 100;
		extraScore = 0;
		timeLimit = 30;
		hintTimer = 30;
		comboLevel = 0;
		comboStreak = 0;
		frameCounter = 0;
		barLength = 80;
		hintRound = 0;
		lastDrawTime = 0;
		comboCount = 0;
		isGameOver = false;
		resetTime = System.currentTimeMillis();
		if (!resume) {
		// restore the saved game of the current mode from the preferences
		gamePhase = 2;
		currentTime = System.currentTimeMillis();
		fruitCount = GameActivity.getScoresLoaded();
		isHintVisible = true;

		if (gameMode == 10)
			keyPrefix = "fruited2v1.0.0_cl_game";
		if (gameMode == 11)
			keyPrefix = "fruited2v1.0.0_sp_game";
		if (gameMode == 12)
			keyPrefix = "fruited2v1.0.0_tm_game";
		if (gameMode == 13)
			keyPrefix = "fruited2v1.0.0_cn_game";

		level = gameStatePrefs.getInt(keyPrefix + "0", 0);
		// autoMoveDelay is derived from the stored level minus one; e.g. level 3 gives 3 * 10...
		// after the decrement 2 * 10 + 100 = 120.
		level -= 1;
		autoMoveDelay = 100;
		autoMoveDelay = level * 10 + 100;
		level += 1;
		lives = gameStatePrefs.getInt(keyPrefix + "1", 0);
		score = gameStatePrefs.getInt(keyPrefix + "2", 0);
		bonusPoints = gameStatePrefs.getInt(keyPrefix + "3", 0);

		for (int ii = 0; ii < 8; ii++)
			for (int jj = 0; jj < 8; jj++) {
				cells[ii][jj].accelX = jj * 40;
				cells[ii][jj].accelY = ii * 40 + 80;
				cells[ii][jj].maxLives = 8;
				cells[ii][jj].targetY = -1;
				cells[ii][jj].posX = 0;
				cells[ii][jj].posY = 0;
				// accelX and accelY are set from the grid position above and then zeroed here, so
				// only the zero remains.
				cells[ii][jj].accelX = 0;
				cells[ii][jj].accelY = 0;
				cells[ii][jj].stage = 0;
				cells[ii][jj].count = 0;
				cells[ii][jj].won = false;
				int r = nextRandom() % 7;
				cells[ii][jj].maxCount = r + 2;

				cells[ii][jj].running = false;
				cells[ii][jj].jumping = false;
				cells[ii][jj].paused = false;
				cells[ii][jj].combo = 0;
				cells[ii][jj].visible = false;
				cells[ii][jj].active = false;
				cells[ii][jj].falling = false;
				cells[ii][jj].touching = false;
				cells[ii][jj].dragging = false;
				cells[ii][jj].lastTime = 0;
				cells[ii][jj].frameCount = 0;

				targetMap[ii][jj] = -1;
			}

		// the board cells are stored from key index 4 on
		int nSqlInd = 4;
		for (int ii = 0; ii < 8; ii++)
			for (int jj = 0; jj < 8; jj++) {
				cells[ii][jj].level = gameStatePrefs.getInt(keyPrefix
						+ String.valueOf(nSqlInd), 0);

				// All saved wildcard codes 30-33 collapse to 31, and 16/17 to 17, restarting their
				// animation at currentTime.
				if (cells[ii][jj].level == 30 || cells[ii][jj].level == 31
						|| cells[ii][jj].level == 32 || cells[ii][jj].level == 33) {
					cells[ii][jj].maxLives = 8;
					cells[ii][jj].level = 31;
					cells[ii][jj].targetY = 0;
					cells[ii][jj].lastTime = currentTime;
				}

				if (cells[ii][jj].level == 16 || cells[ii][jj].level == 17) {
					cells[ii][jj].maxLives = 8;
					cells[ii][jj].level = 17;
					cells[ii][jj].targetY = 0;
					cells[ii][jj].lastTime = currentTime;
				}
				nSqlInd += 1;
			}

		// The second block of 64 keys marks won cells; a value of 1 flags the cell with maxLives
		// 4.
		for (int ii = 0; ii < 8; ii++)
			for (int jj = 0; jj < 8; jj++) {
				if (gameStatePrefs
						.getInt(keyPrefix + String.valueOf(nSqlInd), 0) == 1) {
					cells[ii][jj].won = true;
					cells[ii][jj].maxLives = 4;
					cells[ii][jj].targetY = 0;
					cells[ii][jj].lastTime = currentTime;
				}
				nSqlInd += 1;
			}

		if (gameMode == 10) {
			stateEditor.putInt("fruited2v1.0.0_gameexit", 10);
			bombCount = level * 100;
		}

		if (gameMode == 13) {
			stateEditor.putInt("fruited2v1.0.0_gameexit", 13);
			bombCount = level * 5;
		}

		if (gameMode == 11) {
			stateEditor.putInt("fruited2v1.0.0_gameexit", 11);
			bombCount = level * 50;
			levelGoal = (int) (50 * Math.pow(1.4, level));
		}
		if (gameMode == 12) {
			stateEditor.putInt("fruited2v1.0.0_gameexit", 12);
			level = 5;
			hintTimer = fruitCount;
			bombCount = 1;
		}
		// commit writes the gameexit mode synchronously, so the mode that was running is known on
		// the next launch.
		stateEditor.commit();

		isGameOver = false;
		elapsedSeconds = 0;
		comboLevel = 0;
		frameCounter = 0;
		barLength = 80;
		hintRound = 0;
		hintFromRow = -1;
		dragIndex = -1;
		arrowPhase = 0;
		pulsePhase = 0;

		animated = false;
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
		chainLength = 0;
		selectedSlot = -1;
		selected[0][0] = -1;
		selected[0][1] = -1;
		selected[1][0] = -1;
		selected[1][1] = -1;
		firstRow = -1;
		firstCol = -1;
		secondRow = -1;
		secondCol = -1;
		sliderIndex = 0;
		offsetY = 100;
		bonusTime = 80;
		label = "";

		for (int ii = 0; ii < 15; ii++) {
			effects[ii].firstLeft = effects[ii].firstGoal;
			effects[ii].secondLeft = effects[ii].secondGoal;
			effects[ii].thirdLeft = effects[ii].thirdGoal;
			effects[ii].fourthLeft = effects[ii].fourthGoal;
			effects[ii].firstDone = false;
			effects[ii].secondDone = false;
			effects[ii].thirdDone = false;
			effects[ii].fourthDone = false;
		}

		// the settings of the last reached difficulty step apply
		for (int ii = 0; ii < level && ii < 15; ii++) {
			timeLimit = effects[ii].timeLimit;
			colorCount = effects[ii].colorCount;
			firstGoal = effects[ii].firstGoal;
			secondGoal = effects[ii].secondGoal;
			thirdGoal = effects[ii].thirdGoal;
			fourthGoal = effects[ii].fourthGoal;
			difficultyIndex = ii;
		}

		// The + 1 keeps the divisor non-zero when all goals are 0; e.g. goals 10+5+0+0 with delay
		// 120 gives 120 / 16 = 7.
		int c = firstGoal + secondGoal + thirdGoal + fourthGoal + 1;
		tally = tileValue = autoMoveDelay / c;

		for (int ii = 0; ii < 8; ii++)
			columnSizes[ii] = -1;

		for (int ii = 0; ii < 8; ii++) {
			columnSizes[ii] = gameStatePrefs.getInt(keyPrefix
					+ String.valueOf(nSqlInd), 0);
			nSqlInd += 1;
		}

		firstGoalTotal = gameStatePrefs.getInt(keyPrefix + String.valueOf(nSqlInd), 0);
		nSqlInd += 1;
		secondGoalTotal = gameStatePrefs.getInt(keyPrefix + String.valueOf(nSqlInd), 0);
		nSqlInd += 1;
		thirdGoalTotal = gameStatePrefs
				.getInt(keyPrefix + String.valueOf(nSqlInd), 0);
		nSqlInd += 1;
		// The key read into fourthGoalCount holds the fourth total that the other three keys store
		// for their goals.
		fourthGoalCount = gameStatePrefs
				.getInt(keyPrefix + String.valueOf(nSqlInd), 0);
		nSqlInd += 1;
		bestStreak = gameStatePrefs.getInt(keyPrefix + String.valueOf(nSqlInd),
				0);
		nSqlInd += 1;
		comboStreak = gameStatePrefs.getInt(keyPrefix + String.valueOf(nSqlInd),
				0);
		nSqlInd += 1;
		hintTimer = gameStatePrefs.getInt(keyPrefix + String.valueOf(nSqlInd),
				0);
		nSqlInd += 1;
		fruitCount = gameStatePrefs.getInt(keyPrefix + String.valueOf(nSqlInd),
				0);
		nSqlInd += 1;
		// elapsedTime is stored with getLong; the key must have been written as a long.
		elapsedTime = gameStatePrefs.getLong(keyPrefix + String.valueOf(nSqlInd),
				0);
		nSqlInd += 1;
		bonusCount = gameStatePrefs
				.getInt(keyPrefix + String.valueOf(nSqlInd), 0);
		nSqlInd += 1;

		extraState = gameStatePrefs.getInt(keyPrefix + String.valueOf(nSqlInd),
				0);

		extraScore = 0;

		clearSelection2();

		for (int ii = 0; ii < 300; ii++) {
			if (particles[ii].active)
				particles[ii].active = false;
		}

		animProgress = 0;
		bombEffect = false;
		hasMoves = false;
		animating2 = false;
		gameOver = false;
		firstLaunch = true;
		hasMatches = false;
		boardBusy = false;
		glowing = false;
		shaking = false;
		fading = false;
		flashing = false;
		firstRun = true;
		bonusEnabled2 = false;
		paused = false;
		dropping = false;
		isRefilling = true;
		awaitingInput = false;
		dialogShown = false;
		resultShown = false;
		levelWon = false;
		bonusEnabled = false;
		combo = false;
		streakActive = false;
		bigMatch = false;

		// Picks the background index from 0-8: modes 10 and 13 cycle forward with the level, mode
		// 12 uses the saved bonusCount, others cycle backward. Level 0 gives (−1) % 9 = −1, an
		// index outside the array.
		if (gameMode == 10 || gameMode == 13)
			comboCount = (level - 1) % 9 + 0;
		else if (gameMode == 12)
			comboCount = bonusCount;
		else
			comboCount = 8 - (level - 1) % 9 + 0;

		if (background2 == null) {
			background2 = BitmapFactory.decodeResource(resources, backgroundIds[comboCount], decodeOptions);

			// The decoded bitmap is replaced by a copy scaled to the view size.
			background2 = Bitmap.createScaledBitmap(background2, activityRef.getWidth(), activityRef.getHeight(), true);
			bonusPending = true;
		}

		lastFrameTime = System.currentTimeMillis();
		lastTouchTime = System.currentTimeMillis();
		lastMoveTime = System.currentTimeMillis();
		resetLayout();

		gameStart = currentTime;
		lastAutoTime = currentTime;
		// nextDeadline counts elapsedTime seconds less one minute from now; with the default 60 it
		// equals currentTime.
		nextDeadline = currentTime - 60000 + elapsedTime * 1000;
		lastDrawTime = currentTime;
		elapsedMs = currentTime;
		shakeStartTime = currentTime;
		pauseStart = currentTime;
		elapsedSeconds = 0;
		chainCount = 0;
		updateBounds();
		if (backgroundAlt == null) {
			// backgroundAlt is a second scaled copy of background2; drawBoard(true) draws it
			// without a null check, so it must exist before that call.
			backgroundAlt = Bitmap.createScaledBitmap(background2, activityRef.getWidth(), activityRef.getHeight(), true);
		}
		} else
			startLevel();
	}

	/**
	 * Despite its name, returns the game mode (10-13), not the level.
	 */
	public static int getLevel() {
		return gameMode;
	}

	public static void setLevel(int mode) {
		gameMode = mode;
	}

	private static void drawBoard(boolean alt) {
		if (!alt) {

			if (background2 != null)
				renderer.drawFullBitmap(background2);
		} else
			renderer.drawFullBitmap(backgroundAlt);
	}

	// Like hasLine, but only counts a line that includes a wildcard tile (30-33, 16, 17).
	private static boolean hasLineAt(int y, int x) {
		{
			int row = y;

			// Scans each run start 0..5 along row y of moveMap; the bounds check on row makes an
			// out-of-range y skip the row scan instead of throwing.
			for (int ii = 0; ii < 6 && row >= 0 && row <= 7; ii++)
			{
				int tmp = moveMap[row][ii];
				if (tmp < 0)
					continue;
				int tmp2 = tmp;

				// winds records that a wildcard code took part in the current run; a run only
				// counts when it is set, so plain three-in-a-row lines are ignored here.
				boolean winds = false;
				for (int jj = ii + 1; jj < 8; jj++) {
					tmp2 = moveMap[row][jj];

					// A wildcard on the scanned side takes the value of the run's tile, so it
					// extends the run.
					if (tmp2 == 30 || tmp2 == 31 || tmp2 == 32 || tmp2 == 33
							|| tmp2 == 16 || tmp2 == 17) {
						tmp2 = tmp;
						winds = true;
					}
					// A wildcard at the run start adopts the next tile's value, so a run may begin
					// on one.
					if (tmp == 30 || tmp == 31 || tmp == 32 || tmp == 33
							|| tmp == 16 || tmp == 17) {
						tmp = tmp2;
						winds = true;
					}

					// A run ends when the values differ; jj > ii + 2 means at least three tiles
					// (ii..jj-1) matched. A run that is still equal at column 7 counts once it
					// spans ii..7 with at least three tiles, e.g. ii = 5.
					if (tmp != tmp2 && jj > ii + 2 && winds
							|| tmp == tmp2 && jj == 7 && jj >= ii + 2 && winds)
						return true;

					if (tmp != tmp2)
						break;
					// Code 15 never forms a line even with itself; the scan of this start stops.
					if (tmp == 15 && tmp2 == 15)
						break;
				}
			}

			// The column pass reuses row as the column index x and reads moveMap[ii][x].
			row = x;
			for (int ii = 0; ii < 6 && row >= 0 && row <= 7; ii++)
			{
				int tmp = moveMap[ii][row];
				if (tmp < 0)
					continue;
				int tmp2 = tmp;

				boolean winds = false;
				for (int jj = ii + 1; jj < 8; jj++) {
					tmp2 = moveMap[jj][row];

					if (tmp2 == 30 || tmp2 == 31 || tmp2 == 32
							|| tmp2 == 33 || tmp2 == 16 || tmp2 == 17) {
						tmp2 = tmp;
						winds = true;
					}

					if (tmp == 30 || tmp == 31 || tmp == 32 || tmp == 33
							|| tmp == 16 || tmp == 17) {
						tmp = tmp2;
						winds = true;
					}

					if (tmp != tmp2 && jj > ii + 2 && winds
							|| tmp == tmp2 && jj == 7 && jj >= ii + 2
							&& winds)
						return true;

					if (tmp != tmp2)
						break;
					if (tmp == 15 && tmp2 == 15)
						break;
				}
			}
		}

		return false;
	}

	/**
	 * Clears the won flag only at the two selected cells; a value of -1 in a row or column matches
	 * no cell.
	 */
	static void clearSelection() {
		for (int ii = 0; ii < 8; ii++)
			for (int jj = 0; jj < 8; jj++) {
				if (ii == firstRow && jj == firstCol)
					cells[ii][jj].won = false;
				if (ii == secondRow && jj == secondCol)
					cells[ii][jj].won = false;
			}
	}

	/**
	 * Keeps offsetY within 10..310 so that offsetY + nDif never passes 310; e.g. nDif = 50 caps
	 * offsetY at 260. The lower clamp runs first, so a large nDif can still push offsetY below 10.
	 */
	private static void clampTime(int nDif) {

		if (offsetY < 10)
			offsetY = 10;

		if (offsetY + nDif > 310)
			offsetY = 310 - nDif;

	}

	// Checks the given row and column for a line of three or more equal tiles.
	private static boolean hasLine(int x, int y) {
		{
			int row = x;

			// Run starts stop at 5 because a line needs three tiles and the last start with room
			// for three is column 5.
			for (int ii = 0; ii < 6 && row >= 0 && row <= 7; ii++)
			{
				int tmp = moveMap[row][ii];
				// Negative codes mark empty cells; no run starts on them.
				if (tmp < 0)
					continue;
				int tmp2 = tmp;

				for (int jj = ii + 1; jj < 8; jj++) {
					tmp2 = moveMap[row][jj];

					// Wildcard codes 30-33, 16 and 17 match any neighbour by copying its value.
					if (tmp2 == 30 || tmp2 == 31 || tmp2 == 32 || tmp2 == 33
							|| tmp2 == 16 || tmp2 == 17)
						tmp2 = tmp;

					if (tmp == 30 || tmp == 31 || tmp == 32 || tmp == 33
							|| tmp == 16 || tmp == 17)
						tmp = tmp2;

					// Same three-tile rule as hasLineAt, without requiring a wildcard: a run
					// broken at jj must cover ii..jj-1 with jj - ii >= 3, and a run reaching
					// column 7 must start at 5 or earlier.
					if (tmp != tmp2 && jj > ii + 2 || tmp == tmp2 && jj == 7
							&& jj >= ii + 2)
						return true;

					if (tmp != tmp2)
						break;
					// Code 15 never matches itself, so two of them side by side end the run.
					if (tmp == 15 && tmp2 == 15)
						break;
				}
			}

		}

		{
			int col = y;
			for (int ii = 0; ii < 6 && col >= 0 && col <= 7; ii++)
			{
				int tmp = moveMap[ii][col];
				if (tmp < 0)
					continue;
				int tmp2 = tmp;

				for (int jj = ii + 1; jj < 8; jj++) {
					tmp2 = moveMap[jj][col];

					if (tmp2 == 30 || tmp2 == 31 || tmp2 == 32 || tmp2 == 33
							|| tmp2 == 16 || tmp2 == 17)
						tmp2 = tmp;

					if (tmp == 30 || tmp == 31 || tmp == 32 || tmp == 33
							|| tmp == 16 || tmp == 17)
						tmp = tmp2;

					if (tmp != tmp2 && jj > ii + 2 || tmp == tmp2 && jj == 7
							&& jj >= ii + 2)
						return true;

					if (tmp != tmp2)
						break;
					if (tmp == 15 && tmp2 == 15)
						break;
				}
			}

		}

		return false;
	}
}
