package game.fruited;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.FloatMath;

import java.util.Random;

public final class FruitBoard {
	private static int boardWidth;
	private static int blockSize;
	private static Random random;
	private static int goalCount;
	private static int flashAmount;
	private static int cursorX2;
	private static int cursorY2;
	private static int bombCount;
	private static SpriteDrawer renderer;
	private static int elapsedSeconds;
	private static int fruitCount;
	public static boolean firstLaunch;
	private static long animStartTime;
	private static long nextDeadline;
	private static boolean finished;
	private static int frameIndex;
	private static int moveCount;
	private static int bonusPoints;
	private static int timeLimit;
	private static int hintRow;
	private static int hintCol;
	private static int selectedIndex;
	private static float animProgress;
	private static float pulsePhase;
	private static boolean hasMoves;
	private static int bonusCount;
	private static int cursorIndex;
	private static long shakeStartTime;
	private static int comboCount;
	private static int hintCountdown;
	private static int hintRound;
	private static boolean isWon;
	private static boolean bombActive;
	private static boolean isGameOver;
	private static boolean dropping;
	private static int bombTimer;
	private static boolean isHintVisible;
	private static int level;
	private static int rank;
	private static int bestStreak;
	private static int tally;
	private static int gridTop;
	private static int gridLeft;
	private static int chainCount;
	private static int matchCount;
	private static int bestMatchCount;
	private static int lives;
	private static long endTime;
	private static long lastFrameTime;
	private static long startTime;
	private static boolean isLevelReady;
	private static long animStart;
	private static long animEndTime;
	private static long animTime;
	private static long pauseStart;
	private static long bombStartTime;
	private static long elapsedMs;
	private static int score;
	private static int lifeCount;
	private static int fruitTypeCount;
	private static int freezeTimer;
	private static int lastTouchRow;
	public static boolean levelEnding;
	private static float fadeTarget;
	private static float fadeStart;
	private static float bombX;
	private static int lastTouchCol;
	private static float bombY;
	private static float bonusTime;
	private static int freezeCount;
	private static int gameMode;
	private static long hintStartTime;
	private static boolean hasMovingCells;
	private static boolean isTimeUp;
	private static SensorData[] particles;
	private static float[][] spriteCoords;
	private static Bundle messageData;
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor preferencesEditor;
	private static String label;
	private static Resources resources;
	private static GameView gameView;
	private static BitmapFactory.Options decodeOptions;
	private static long lastSpawnTime;
	private static int refillColumn;
	private static int comboLevel;
	private static int hintFromRow;
	private static int dropIndexY;
	private static boolean firstRun;
	private static int state;
	private static int direction;
	private static long lastInputTime;
	private static long lastAutoTime;
	private static int bombCount2;
	private static int cursorColor;
	private static long moveStartTime;
	private static int comboStreak;
	private static boolean bigMatch;
	private static boolean isVibrating;
	private static boolean isHighScore;
	private static boolean awaitingInput;
	private static boolean debugMode;
	private static int dropIndexX;
	private static int spriteIndex;
	private static boolean hasMatches;
	private static float cursorX;
	private static float cursorY;
	private static float offsetY;
	public static boolean bonusEnabled;
	private static int comboCountdown;
	private static long lastMoveTime;
	private static long lastAutoTime2;
	private static long moveStartTime2;
	private static boolean bombCounted;
	private static boolean comboActive;
	private static boolean hintPending;
	private static float arrowPhase;
	private static float alpha;
	private static float cellAlpha;
	private static long elapsedTime;
	private static boolean fruitsFalling;
	private static int touchSlop;
	private static SharedPreferences.Editor stateEditor;
	private static int cellPadding;
	private static int refillCount;
	private static int hintCount;
	public static boolean animating2;
	public static boolean animating3;
	public static boolean bonusEnabled2;
	public static long lastDrawTime;
	public static long gameStart;
	public static long currentTime;
	public static boolean bombEffect;
	public static boolean bonusMode;
	public static boolean paused;
	public static boolean showColors;
	public static boolean bonusPending;
	public static int cappedRow;
	public static long elapsedTime2;
	public static boolean soundEnabled;
	public static boolean musicEnabled;
	public static boolean vibrateEnabled;
	public static boolean hintEnabled;
	public static boolean gameRunning;
	static boolean animating;
	private static String message;
	private static Context context;
	private static long elapsedTime3 = 0L;
	private static int[] backgroundIds = new int[9];
	private static GameState[][] cells;
	private static GameState[][] activeTiles;
	private static Sprite[] effects;
	private static int swapCount;
	private static int autoMoveDelay;
	private static int[] spriteIds;
	private static int pathLength;
	private static int pathIndex;
	private static int pathStep;
	private static int[][] grid;
	private static int[] counts;
	private static int[] columnSizes;
	private static int difficulty;
	private static int[][] hintMap;
	private static int arrowDirection;
	private static int[] colorTable;
	private static int[][] moveMap;
	private static int pathLength2;
	private static int pathIndex2;
	private static int pathStep2;
	private static int[][] targetMap;
	static Bitmap currentBackground;
	private static Bitmap backgroundAlt;
	private static int boardColorIndex;
	private static boolean swapPending;
	private static int maxTime;
	private static int[][] selected;
	private static int cursorNum;
	private static int chainTimeout;
	private static boolean isRefilling;
	private static SharedPreferences gameStatePrefs;
	private static String keyPrefix;
	private static int backgroundColor;
	private static int borderColor;
	private static int textColor;
	private static int shadowColor;
	private static int highlightColor;
	private static int gridColor;
	private static int panelColor;
	private int rowIndex = 15;

	static {
		cells = new GameState[8][8];
		activeTiles = new GameState[8][8];
		effects = new Sprite[15];
		swapCount = 0;
		autoMoveDelay = 0;
		spriteIds = new int[37];
		pathLength = 0;
		pathIndex = 0;
		pathStep = 0;
		grid = new int[9][13];
		counts = new int[9];
		columnSizes = new int[9];
		difficulty = 1;
		hintMap = new int[2][2];
		arrowDirection = 0;
		colorTable = new int[4];
		moveMap = new int[8][8];
		pathLength2 = 0;
		pathIndex2 = 0;
		pathStep2 = 0;
		targetMap = new int[8][8];
		currentBackground = null;
		backgroundAlt = null;
		boardColorIndex = 0;
		swapPending = false;
		maxTime = 100;
		selected = new int[2][2];
		cursorNum = 0;
		chainTimeout = 0;
		isRefilling = false;
		gameStatePrefs = null;
		keyPrefix = null;
		backgroundColor = -16777216;
		borderColor = -16777216;
		textColor = -16777216;
		shadowColor = -16777216;
		highlightColor = -16777216;
		gridColor = -16777216;
		panelColor = -16777216;
	}

	// Sets the target position of every cell that has to fall down in its column.
	private static void layoutColumns() {
		for (int j = 0; j < 8; j++) {
			int l = 0;
			int j1 = -1;
			int k1 = -1;
			for (int i1 = 0; i1 < 8; i1++) {
				// k1 is the first occupied row and j1 the first empty row in this column; l counts
				// the empty rows.
				if (cells[i1][j].type >= 0 && k1 == -1)
					k1 = i1;
				if (cells[i1][j].type < 0 && j1 == -1)
					j1 = i1;
				if (cells[i1][j].type < 0)
					l++;
			}

			// A column with no occupied cell gets the range 0..8, so every row of it is given a
			// target.
			if (l == 8) {
				j1 = 8;
				k1 = 0;
			}
			// Only the rows between the first occupied row and the first empty row move; when the
			// empty row comes first the range is empty and nothing falls.
			for (int l1 = k1; l1 < j1; l1++) {
				cells[l1][j].targetX = j * 40;
				// Each cell drops by the number of empty rows in its column: with 40 px cells and
				// an 80 px top offset, row 2 with 3 empty rows targets y = (2 + 3) * 40 + 80 =
				// 280.
				cells[l1][j].targetY = (l1 + l) * 40 + 80;
				cells[l1][j].falling = true;
			}

		}

	}

	private static void animateGrowth() {
		// The frame step grows with time since startTime, at 8 frames per second: 500 ms gives 4.
		float offset = (currentTime - startTime) / 1000.0F * 8.0F;

		for (int j = 0; j < 8; j++) {
			for (int k = 0; k < 8; k++) {
				// Locked cells, type 15 and types 16 and up are skipped here; type 15 gets its own
				// pass below.
				if (cells[j][k].locked || cells[j][k].type >= 16 || cells[j][k].animated == false || cells[j][k].type == 15)
					continue;
				hasMovingCells = true;

				// An animation started more than 9 s ago is stopped; type 15 cells are left
				// animated after this reset.
				if (currentTime - cells[j][k].animStartTime > 9000) {
					// The animation has run out: stop it on every cell of the same type.
					hasMovingCells = false;
					cells[j][k].animated = false;
					int i = cells[j][k].type;
					for (int i1 = 0; i1 < 8; i1++) {
						for (int i2 = 0; i2 < 8; i2++) {
							if (cells[i1][i2].type == i)
								cells[i1][i2].animated = false;
							if (cells[i1][i2].type == 15)
								cells[i1][i2].animated = true;
						}

					}
					continue;
				}
				if (cells[j][k].frame >= 0 && cells[j][k].frame < cells[j][k].frameCount) {
					// frameCount is reset to 8 before it is used, so the bounds check above uses
					// the value from the frame before.
					cells[j][k].frameCount = 8;
					int sx = (int) (cells[j][k].frame);
					// The sheet is split into frameCount equal columns: frame 3 of 8 takes u from
					// 0.375 to 0.5.
					float _x = sx / (float) cells[j][k].frameCount;
					float x_ = _x + 1 / (float) cells[j][k].frameCount;
					if (cells[j][k].type >= 0 && cells[j][k].type <= 16)
						drawSpriteRegion(cells[j][k].type, cells[j][k].x + -1.0F,
								cells[j][k].y + 1.0F, 40.0F, 40.0F, _x, 0f,
								x_, 1.0F);
				}

				cells[j][k].frame += offset;
				cells[j][k].lastUpdate = currentTime;
				// A frame past the end or negative wraps to 0, so the strip loops.
				if (cells[j][k].frame >= cells[j][k].frameCount || cells[j][k].frame < 0)
					cells[j][k].frame = 0;
			}
		}

		// While the level is ending or the bonus is on, type 15 cells are not drawn.
		if (levelEnding || bonusEnabled)
			return;
		offset = (currentTime - startTime) / 1000.0F * 8.0F;
		for (int j = 0; j < 8; j++) {
			for (int k = 0; k < 8; k++) {
				if (cells[j][k].type != 15)
					continue;
				cells[j][k].frameCount = 8;
				int sx = (int) (cells[j][k].frame);
				float _x = sx / (float) cells[j][k].frameCount;
				float x_ = _x + 1 / (float) cells[j][k].frameCount;
				drawSpriteRegion(cells[j][k].type, cells[j][k].x,
						cells[j][k].y, 40.0F, 40.0F, _x, 0f, x_,
						1.0F);
				cells[j][k].frame += offset;
				cells[j][k].lastUpdate = currentTime;
				// This pass wraps one frame earlier than the pass above, so type 15 never shows
				// its last frame.
				if (cells[j][k].frame >= cells[j][k].frameCount - 1 || cells[j][k].frame < 0)
					cells[j][k].frame = 0;
			}
		}

	}

	private static void updateFlyingItems() {
		isRefilling = true;
		// Movement per frame scales with time since startTime (3.5 px per 20 ms) and is capped at
		// 10 px, so a long pause cannot jump a cell past its target.
		float offset = (currentTime - startTime) / 20.0F * 3.5F;
		if (offset > 10.0)
			offset = 10f;

		// Only the first 300 entries are visited, so particles must hold at least 300 elements or
		// this throws.
		for (int i = 0; i < 300; i++) {
			// Every particle is switched off each frame, so nothing from an earlier frame stays
			// drawn.
			if (particles[i].active) {
				particles[i].active = false;
			}
		}
		boolean ac = true;
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				if (cells[i][j].flying) {
					// This bounds check never fails inside these loops; ac still reports whether
					// any cell is in flight.
					if (i < 0 || j < 0 || i > 7 || j > 7) {
						ac = false;
						continue;
					}
					float _x1_p0 = cells[i][j].targetX;
					float _y1_p0 = cells[i][j].targetY;
					float _x2_p0 = cells[i][j].flyX;
					float _y2_p0 = cells[i][j].flyY;
					float curDist = FloatMath
							.sqrt((_x2_p0 - _x1_p0) * (_x2_p0 - _x1_p0)
									+ (_y2_p0 - _y1_p0) * (_y2_p0 - _y1_p0));
					float remain = cells[i][j].flyDistance - curDist;
					float _x1_p1 = cells[i][j].targetX;
					float _y1_p1 = cells[i][j].targetY;
					float _x2_p1 = cells[i][j].x;
					float _y2_p1 = cells[i][j].y;
					float initialDist = FloatMath
							.sqrt((_x2_p1 - _x1_p1) * (_x2_p1 - _x1_p1)
									+ (_y2_p1 - _y1_p1) * (_y2_p1 - _y1_p1));
					float _x1_p2 = cells[i][j].targetX - cells[i][j].x;
					float _y1_p2 = cells[i][j].targetY - cells[i][j].y;
					// Moves along the unit vector from the cell's start to its target, scaled by
					// offset.
					cells[i][j].flyX = _x1_p2 / initialDist * offset + cells[i][j].flyX;
					cells[i][j].flyY = _y1_p2 / initialDist * offset + cells[i][j].flyY;
					// Size of the flying sprite follows a sine arc over the path.
					float y = FloatMath.sin(curDist * 90.0F / initialDist * 3.14F / 180.0F) * 40.0F;
					// Sizes under 2 px are dropped to 0 so nearly finished sprites vanish.
					if (y < 2)
						y = 0;
					cells[i][j].flySize = (int) (y);
					// Flight ends once the cell is within 10 px of flyDistance from its target.
					if (remain > cells[i][j].flyDistance - 10.0F) {
						cells[i][j].flySize = 0.0F;
						cells[i][j].flying = false;
					}
					ac = false;
				}
				if (cells[i][j].type != 31 && cells[i][j].type != 32 && cells[i][j].type != 33 && cells[i][j].type != 17) {
					// The sprite is offset by 20 px so it is centred on (flyX, flyY).
					drawSpriteWithFlag(cells[i][j].type, cells[i][j].flyX - 20.0F,
							cells[i][j].flyY - 20.0F,
							cells[i][j].flySize, cells[i][j].flySize, false);
				} else {
					drawSpriteWithFlag(cells[i][j].type, cells[i][j].flyX - 20.0F,
							cells[i][j].flyY - 20.0F,
							cells[i][j].flySize, cells[i][j].flySize, false);
				}

			}
		}
		// The transition fires when every flight is done while the level ends, or after 2.5 s
		// regardless; 6 is chosen when no lives remain, otherwise 5.
		if (levelEnding && ac || currentTime - lastSpawnTime > 2500L) {
			if (lives <= 0)
				beginTransition(6);
			else
				beginTransition(5);
			bonusEnabled = true;
			levelEnding = false;
		}

		lastDrawTime = currentTime;

	}

	private static void drawSelectedCells() {
		float offset = (currentTime - startTime) / 800.0F * 4.0F;
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				// Highlights show for only 3 s after moveStartTime.
				if (cells[i][j].highlighted && currentTime - moveStartTime <= 3000L) {
					if (pulsePhase >= 0 && pulsePhase < 4.0F) {
						// pulsePhase picks one of four 0.25-wide columns, rounded to the nearest:
						// 1.6 gives column 2, u from 0.5 to 0.75.
						float sx = (int) (0.5 + pulsePhase) / 4.0F;
						renderer.drawBitmapRegion(spriteIds[18],
								cells[i][j].x + -1.0F, cells[i][j].y + 1.0F,
								40.0F, 40.0F, sx, 0f,
								sx + 0.25f, 1.0F);

						// The fruit is redrawn over the highlight only when it is not animated;
						// animated cells are drawn by animateGrowth.
						if (cells[i][j].animated == false)
							drawSprite(cells[i][j].type, cells[i][j].x + -1.0F,
									cells[i][j].y + 1.0F, 38.0F,
									38.0F);
					}

					pulsePhase += offset;
					// The phase resets above 3, so it stays in the four sheet columns.
					if (pulsePhase > 3.0F)
						pulsePhase = 0;
				}
			}
		}

	}

	private static void drawArrows() {
		float offset = (currentTime - startTime) / 800.0F * 4.0F;
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				if (cells[i][j].showArrow) {
					// pulsePhase is shared with drawSelectedCells, so both effects step the same
					// pulse.
					if (pulsePhase >= 0 && pulsePhase < 4.0F) {
						float sx = (int) (0.5 + pulsePhase) / 4.0F;
						float sx3 = sx + 0.25f;
						// One row of the arrow sheet per direction.
						if (arrowDirection == 0) {
							renderer.drawBitmapRegion(
									com.tszmso.eatfruit.R.drawable.arrow_128x128,
									cells[i][j].x - 20.0F, cells[i][j].y + 4.0F,
									32.0F, 32.0F,
									sx, 0f, sx3, 0.25f);
						} else if (arrowDirection == 1) {
							renderer.drawBitmapRegion(
									com.tszmso.eatfruit.R.drawable.arrow_128x128,
									cells[i][j].x + 4.0F, cells[i][j].y - 20.0F,
									32.0F, 32.0F,
									sx, 0.25f, sx3, 0.5f);
						} else if (arrowDirection == 2) {
							renderer.drawBitmapRegion(
									com.tszmso.eatfruit.R.drawable.arrow_128x128,
									cells[i][j].x + 20.0F, cells[i][j].y + 4.0F,
									32.0F, 32.0F,
									sx, 0.5f, sx3, 0.75f);
						} else if (arrowDirection == 3) {
							renderer.drawBitmapRegion(
									com.tszmso.eatfruit.R.drawable.arrow_128x128,
									cells[i][j].x + 4.0F, cells[i][j].y + 20.0F,
									32.0F, 32.0F,
									sx, 0.75f, sx3, 1.0f);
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
	private static void updateFruits() {
		float offset = (currentTime - startTime) / 800.0F * 8.0F;
		for (int i = 0; i < 8; i++) {
			boolean ry = false;
			for (int j = 0; j < 8; j++) {
				if (cells[i][j].locked) {
					cells[i][j].frameCount = 8;
					cells[i][j].animated = false;
					if ((!cells[i][j].falling) && (!cells[i][j].flying)
							&& cells[i][j].swapping == false && cells[i][j].removing == false
							&& cells[i][j].lockCount <= 0 && !hasMoves && !ry
							&& animating3 == false && animating2 == false
							&& bonusEnabled2 == false) {
						int nkj = 0;
						for (int i1 = 0; i1 < 8; i1++) {
							for (int j1 = 0; j1 < 8; j1++) {
								if (cells[i1][j1].locked) {
									nkj++;
								}
							}
						}
						// Spreading only happens while fewer than 16 cells are locked.
						if (nkj < 16) {
							for (int i1 = 0; i1 < 8; i1++) {
								for (int j1 = 0; j1 < 8; j1++) {
									if (cells[i1][j1].locked && cells[i1][j1].lockCount <= 0) {
										boolean bf = false;
										// look for a free neighbour the lock can spread to
										for (int i2 = i1 - 1; i2 <= i1 + 1; i2++) {
											for (int j2 = j1 - 1; j2 <= j1 + 1; j2++) {
												if (i2 < 0 || i2 > 7 || j2 < 0
														|| j2 > 7
														|| cells[i2][j2].locked
														|| cells[i2][j2].type == 16
														|| cells[i2][j2].type == 17
														|| cells[i2][j2].type == 15
														|| cells[i2][j2].type == 30
														|| cells[i2][j2].type == 31
														|| cells[i2][j2].type == 32
														|| cells[i2][j2].type == 33)
													continue;
												bf = true;
												break;
											}
											if (bf)
												break;
										}
										// nkj grows as locks spread, so once it reaches 16 the
										// scan of this row stops.
										if (bf && nkj >= 16)
											break;
										int i2, j2;
										// Tries random cells in the 3x3 block until it finds one
										// that can be locked; the scan above shows one exists, so
										// the loop ends.
										while (bf) {
											i2 = (i1 - 1) + nextRandom() % 3;
											j2 = (j1 - 1) + nextRandom() % 3;
											if (i2 < 0 || i2 > 7 || j2 < 0
													|| j2 > 7
													|| cells[i2][j2].locked
													|| cells[i2][j2].type == 16
													|| cells[i2][j2].type == 17
													|| cells[i2][j2].type == 15
													|| cells[i2][j2].type == 30
													|| cells[i2][j2].type == 31
													|| cells[i2][j2].type == 32
													|| cells[i2][j2].type == 33)
												continue;
											bf = false;
											cells[i2][j2].locked = true;

											int werr = nextRandom() % 7;
											// New locks count down from 2 to 8 turns.
											cells[i2][j2].lockCount = werr + 2;
											cells[i2][j2].frameCount = 8;
											cells[i2][j2].frame = 0;
											cells[i2][j2].lastUpdate = currentTime;
											nkj++;
										}
									}
								}
							}
						}
						for (int i1 = 0; i1 < 8; i1++) {
							for (int j1 = 0; j1 < 8; j1++) {
								// Every lock whose count ran out is restarted at 2 to 8, except on
								// the special types.
								if (cells[i1][j1].lockCount <= 0 && cells[i1][j1].locked
										&& cells[i1][j1].type != 16
										&& cells[i1][j1].type != 15
										&& cells[i1][j1].type != 30
										&& cells[i1][j1].type != 31
										&& cells[i1][j1].type != 32
										&& cells[i1][j1].type != 33) {
									cells[i1][j1].locked = true;

									int werr = nextRandom() % 7;
									cells[i1][j1].lockCount = werr + 2;
									cells[i1][j1].frameCount = 8;
									cells[i1][j1].frame = 0;
									cells[i1][j1].lastUpdate = currentTime;

								}
							}
						}
						clearSelection();
						int werr = nextRandom() % 7;
						cells[i][j].lockCount = werr + 2;
						cells[i][j].frame = 0;
						cells[i][j].lastUpdate = currentTime;
						// ry allows only one spread per row in each call.
						ry = true;
					}
					// The remaining count is drawn over the locked cell.
					renderer.drawTextWithSize("" + cells[i][j].lockCount,
							(int) cells[i][j].x,
							(int) cells[i][j].y + 15, 20, -1);

					if (cells[i][j].frame >= 0 && cells[i][j].frame < cells[i][j].frameCount) {
						int sx = (int) (cells[i][j].frame);
						float _x = sx / (float) cells[i][j].frameCount;
						float x_ = _x + 1 / (float) cells[i][j].frameCount;
						// Lock overlay uses sprite 29, shifted 12 px right.
						drawSpriteRegion(29, cells[i][j].x + -1.0F + 12.0F,
								cells[i][j].y + 1.0F, 40.0F, 40.0F,
								_x, 0f, x_, 1.0F);
					}
					cells[i][j].frame += offset;
					cells[i][j].lastUpdate = currentTime;
					if (cells[i][j].frame >= cells[i][j].frameCount || cells[i][j].frame < 0)
						cells[i][j].frame = 0;
				}
			}
		}
	}
}
