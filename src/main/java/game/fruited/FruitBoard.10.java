package game.fruited;

import android.graphics.Bitmap;
import android.util.FloatMath;

// Game board state and resolution of matched lines, bombs and line blasters.
public final class FruitBoard
{
	/**
	 * Shared game state is kept in static fields, so one board exists per process and every method
	 * here reads and writes it directly.
	 */
	private static int stage;
	public static boolean paused;
	private static int clearedCount;
	private static int blasterCount;
	private static int bombCount;
	private static int specialCount;
	private static int lockedCount;
	private static int removedCount;
	private static int score;
	private static long bombStartTime;
	private static float bombY;
	private static float blasterX;
	private static float blasterY;
	private static int blasterIndex;
	private static float scoreTextY;
	private static float scoreTextX;
	private static int scoreTextType;
	private static int scoreTextTop;
	private static String scoreText;
	private static long bombFrameTime;
	private static boolean bigMatch;
	private static float bombProgress;
	private static float blasterProgress;
	private static float bombX;
	public static boolean entered;
	private static int blasterDirection;
	private static long blasterStartTime;
	private static long blasterFrameTime;
	private static long blasterLastTime;
	private static boolean blasterPending;
	private static boolean bombPending;
	public static boolean justStarted;
	public static boolean endGame;
	public static boolean restart;
	public static long globalStartTime;
	public static long currentTime;
	public static boolean loadGame;
	public static boolean lineBlastActive;
	public static boolean bombActive;
	public static boolean restartGame;
	public static boolean combo;
	public static int comboLevel;
	public static boolean bonusEnabled;
	public static boolean bonusPending;
	static boolean animated;
	/**
	 * Read together with globalStartTime and currentTime by timing code outside this method.
	 */
	private static long elapsedTime = 0L;
	private static int[] backgroundIds = new int[9];
	/**
	 * Indexed as board[row][col] on an 8x8 grid; a type of -1 marks an emptied cell waiting to be
	 * refilled.
	 */
	private static Tile[][] board;
	private static Tile[][] boardCopy;
	private static int[] spriteIds;
	private static int frameIndex;
	static Bitmap background;

	// Finds the first run of three or more matching tiles, removes it and
	// triggers any bomb or line blaster inside it; returns whether a run was found.
	private static boolean findMatches()
	{
		// These flags describe only the run found by this call, so they are cleared before
		// scanning.
		bombActive = false;
		lineBlastActive = false;
		bigMatch = false;
		for (int row = 0; row < 8; row++)
		{
			for (int col = 0; col < 8; col++)
			{
				board[row][col].matched = false;
			}
		}
		// -1 means no score text position has been set; a found run always overwrites both values.
		scoreTextX = -1.0F;
		scoreTextY = -1.0F;
		// Snapshot taken before any lock is released. The stage 12 scoring below compares
		// lockedCount against this value.
		int lockedBefore = lockedCount;

		// Horizontal runs
		for (int row = 0; row < 8; row++)
		{
			// A run needs at least three cells, so a run cannot start in the last two columns (6
			// and 7).
			for (int start = 0; start < 6; start++)
			{
				int startType = board[row][start].type;
				// Empty cells (type -1) never start a run.
				if (startType >= 0)
				{
					for (int end = start + 1; end < 8; end++)
					{
						int nextType = board[row][end].type;
						// Bombs and line blasters match any fruit
						if (nextType == 30 || nextType == 31 || nextType == 32 || nextType == 33 || nextType == 16 || nextType == 17)
						{
							nextType = startType;
						}
						if (startType == 30 || startType == 31 || startType == 32 || startType == 33 || startType == 16 || startType == 17)
						{
							startType = nextType;
						}
						// The cell at end breaks the run, so the run covers start..end-1. end >
						// start + 2 guarantees at least three cells, for example start 2 and end 5
						// covers columns 2, 3 and 4.
						if (startType != nextType && end > start + 2)
						{
							// Only one special effect fires per run. A bomb is checked first, so a
							// run holding both a bomb and a blaster detonates the bomb and the
							// blaster loop then stops at its first blaster.
							int triggered = 0;
							int scoreBefore = score;
							for (int col = start; col < end; col++)
							{
								// Types 30 to 33 are treated as bombs here and 16 and 17 as line
								// blasters. The same sets must stay in step in every check in this
								// method.
								if (board[row][col].type == 30 || board[row][col].type == 31 || board[row][col].type == 32 || board[row][col].type == 33)
								{
									if (triggered == 0)
									{
										bombActive = true;
										bombPending = true;
										// The bomb cell is emptied here, but it still lies inside
										// the 3x3 area below, so it is counted again there and is
										// marked blasted.
										board[row][col].type = -1;
										board[row][col].frame = 0;
										bombProgress = 0.0F;
										// Cells are 40 pixels square, and row 0 is drawn 80 pixels
										// below the top of the screen.
										bombX = col * 40;
										bombY = row * 40 + 80;
										bombCount++;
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
												// The bounds check clips the 3x3 area at the board
												// edges, so a corner bomb affects only 4 cells.
												if (r >= 0 && r <= 7 && c >= 0 && c <= 7)
												{
													if (board[r][c].type == 30 || board[r][c].type == 31 || board[r][c].type == 32
															|| board[r][c].type == 33)
													{
														bombCount++;
													}
													if (board[r][c].type == 16 || board[r][c].type == 17)
													{
														blasterCount++;
													}
													if (board[r][c].type == 15)
													{
														specialCount++;
													}
													if (board[r][c].locked)
													{
														lockedCount++;
													}
													board[r][c].highlighted = false;
													board[r][c].hinted = false;
													board[r][c].locked = false;
													board[r][c].blasted = true;
													board[r][c].swapping = false;
													board[r][c].startX = c * 40;
													board[r][c].startY = r * 40 + 80;
													board[r][c].targetX = c * 40;
													board[r][c].targetY = r * 40 + 80;
													// Blasted tiles fly out from a point half a cell
													// right of and above the bomb's corner. For the
													// bomb's own cell the offset is (-20, 20), so the
													// distance is about 28.3 pixels.
													board[r][c].originX = bombX + 20.0F;
													board[r][c].originY = bombY - 20.0F;
													float fromX = board[r][c].originX;
													float fromY = board[r][c].originY;
													float toX = board[r][c].targetX;
													float toY = board[r][c].targetY;
													float distance = FloatMath.sqrt((toX - fromX) * (toX - fromX)
															+ (toY - fromY) * (toY - fromY));
													board[r][c].distance = distance;
													affected++;
													removedCount++;
													clearedCount++;
												}
											}
										}
										addEffectScore(affected);
										triggered = 1;
										// Later bombs in the same run hit the break below, so only
										// the first bomb detonates.
										continue;
									}
									// This break ends the scan at a second bomb. A blaster is
									// still checked by the next loop, but triggered is already 1,
									// so it stops there too.
									break;
								}
							}
							for (int col = start; col < end; col++)
							{
								if (board[row][col].type == 16 || board[row][col].type == 17)
								{
									if (triggered == 0)
									{
										triggered = 1;
										blasterPending = true;
										lineBlastActive = true;
										// Unlike a bomb, a blaster does not mark its own cell with
										// frame 0. Its row is cleared in full below.
										board[row][col].type = -1;
										blasterProgress = 0.0F;
										blasterX = col * 40;
										blasterY = row * 40 + 80;
										blasterCount++;
										scoreTextType = 12;
										scoreTextX = blasterX;
										scoreTextTop = (int) ((scoreTextY = blasterY) - 10.0F);
										// Direction 0 is a row sweep. The vertical branches set 1
										// for a column sweep.
										blasterDirection = 0;
										blasterStartTime = blasterFrameTime = System.currentTimeMillis();
										blasterLastTime = blasterFrameTime;
										// blasterIndex starts one cell before the blaster and
										// wraps to 7 when the blaster is in column 0.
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
										for (int c = 0; c < 8; c++)
										{
											if (board[row][c].type == 30 || board[row][c].type == 31 || board[row][c].type == 32
													|| board[row][c].type == 33)
											{
												bombCount++;
											}
											if (board[row][c].type == 16 || board[row][c].type == 17)
											{
												blasterCount++;
											}
											if (board[row][c].type == 15)
											{
												specialCount++;
											}
											if (board[row][c].locked)
											{
												lockedCount++;
											}
											// Row tiles are marked blasted but keep their type.
											// The removal loop below skips blasted cells, so each
											// tile is counted only once.
											board[row][c].progress = 0.0F;
											board[row][c].dropping = false;
											board[row][c].blasted = true;
											board[row][c].highlighted = false;
											board[row][c].hinted = false;
											board[row][c].locked = false;
											board[row][c].swapping = false;
											affected++;
											removedCount++;
											clearedCount++;
										}
										addEffectScore(affected);
										continue;
									}
									break;
								}
							}
							int removed = 0;
							// Only the first locked tile in a run calls releaseLock. Later locked
							// tiles in the same run are just counted and unlocked.
							int firstLock = 1;
							for (int col = start; col < end; col++)
							{
								// The run's centre is used for the score text only when no effect
								// fired; otherwise the text stays at the effect position. Example:
								// start 2 and end 5 gives 3*40/2 + 80 = 140.
								if (triggered == 0)
								{
									scoreTextX = (end - start) * 40 / 2 + start * 40;
									scoreTextTop = (int) ((scoreTextY = row * 40 + 80 + 20) - 10.0F);
									scoreTextType = startType;
								}
								// Cells already blasted by the effect were counted there and are
								// neither counted nor emptied again here.
								if (!board[row][col].blasted)
								{
									if (board[row][col].type == 15)
									{
										specialCount++;
									}
									if (board[row][col].locked)
									{
										if (firstLock != 0)
										{
											releaseLock(row, col);
											board[row][col].lockShown = false;
											firstLock = 0;
										}
										lockedCount++;
									}
									board[row][col].type = -1;
									removed++;
									removedCount++;
									clearedCount++;
								}
								// These flags are cleared even on blasted cells, so no stale
								// highlight or lock survives on a cleared cell.
								board[row][col].locked = false;
								board[row][col].highlighted = false;
								board[row][col].hinted = false;
								board[row][col].swapping = false;
							}
							if (removed > 0)
							{
								if (stage == 12)
								{
									// In stage 12 the score grows with the run length. With
									// lockedDelta at 0, a 3-run adds 3 and a 5-run adds (5-3)*2*5
									// = 20; each unit of lockedDelta adds 3.
									int plain = removed - (lockedBefore - lockedCount);
									int lockedDelta = lockedBefore - lockedCount;
									score = (plain >= 4 ? (plain - 3) * 2 : 1) * plain + score + lockedDelta * 3;
								}
								else
								{
									addMatchScore(removed);
								}
								// bigMatch marks runs of four or more tiles removed here; cells
								// taken by an effect do not count toward it.
								if (removed > 3)
								{
									bigMatch = true;
								}
							}
							// The text shows the points gained by this run alone, including any
							// effect score, because scoreBefore was taken before the effect fired.
							int length = (scoreText = "" + (score - scoreBefore)).length();
							// Integer halving: a two-digit score shifts the text left by 1 pixel
							// before layout.
							scoreTextX -= (float) (length / 2);
							layoutScoreText(length);
							// When an effect is running, collapsing the board waits for the effect
							// animation to finish; otherwise the tiles fall at once.
							if (!bombActive && !lineBlastActive)
							{
								collapseBoard();
								startFallAnimation();
							}
							else
							{
								startEffectAnimation();
							}
							return true;
						}
						// A run that reaches the right edge
						if (startType == nextType && end == 7 && end >= start + 2)
						{
							int triggered = 0;
							int scoreBefore = score;
							for (int col = start; col <= end; col++)
							{
								if (board[row][col].type == 30 || board[row][col].type == 31 || board[row][col].type == 32 || board[row][col].type == 33)
								{
									if (triggered == 0)
									{
										bombActive = true;
										bombPending = true;
										board[row][col].type = -1;
										board[row][col].frame = 0;
										bombProgress = 0.0F;
										bombX = col * 40;
										bombY = row * 40 + 80;
										bombCount++;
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
													if (board[r][c].type == 30 || board[r][c].type == 31 || board[r][c].type == 32
															|| board[r][c].type == 33)
													{
														bombCount++;
													}
													if (board[r][c].type == 16 || board[r][c].type == 17)
													{
														blasterCount++;
													}
													if (board[r][c].type == 15)
													{
														specialCount++;
													}
													if (board[r][c].locked)
													{
														lockedCount++;
													}
													board[r][c].highlighted = false;
													board[r][c].hinted = false;
													board[r][c].locked = false;
													board[r][c].blasted = true;
													board[r][c].swapping = false;
													board[r][c].startX = c * 40;
													board[r][c].startY = r * 40 + 80;
													board[r][c].targetX = c * 40;
													board[r][c].targetY = r * 40 + 80;
													board[r][c].originX = bombX + 20.0F;
													board[r][c].originY = bombY - 20.0F;
													float fromX = board[r][c].originX;
													float fromY = board[r][c].originY;
													float toX = board[r][c].targetX;
													float toY = board[r][c].targetY;
													float distance = FloatMath.sqrt((toX - fromX) * (toX - fromX)
															+ (toY - fromY) * (toY - fromY));
													board[r][c].distance = distance;
													affected++;
													removedCount++;
													clearedCount++;
												}
											}
										}
										addEffectScore(affected);
										triggered = 1;
										continue;
									}
									break;
								}
							}
							for (int col = start; col <= end; col++)
							{
								if (board[row][col].type == 16 || board[row][col].type == 17)
								{
									if (triggered == 0)
									{
										triggered = 1;
										blasterPending = true;
										lineBlastActive = true;
										board[row][col].type = -1;
										blasterProgress = 0.0F;
										blasterX = col * 40;
										blasterY = row * 40 + 80;
										blasterCount++;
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
										for (int c = 0; c < 8; c++)
										{
											if (board[row][c].type == 30 || board[row][c].type == 31 || board[row][c].type == 32
													|| board[row][c].type == 33)
											{
												bombCount++;
											}
											if (board[row][c].type == 16 || board[row][c].type == 17)
											{
												blasterCount++;
											}
											if (board[row][c].type == 15)
											{
												specialCount++;
											}
											if (board[row][c].locked)
											{
												lockedCount++;
											}
											board[row][c].progress = 0.0F;
											board[row][c].dropping = false;
											board[row][c].blasted = true;
											board[row][c].highlighted = false;
											board[row][c].hinted = false;
											board[row][c].locked = false;
											board[row][c].swapping = false;
											affected++;
											removedCount++;
											clearedCount++;
										}
										addEffectScore(affected);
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
									// end + 1 - start is the run length here because end is inside
									// the run.
									scoreTextX = (end + 1 - start) * 40 / 2 + start * 40;
									scoreTextTop = (int) ((scoreTextY = row * 40 + 80 + 20) - 10.0F);
									scoreTextType = startType;
								}
								if (!board[row][col].blasted)
								{
									if (board[row][col].type == 15)
									{
										specialCount++;
									}
									if (board[row][col].locked)
									{
										if (firstLock != 0)
										{
											releaseLock(row, col);
											board[row][col].lockShown = false;
											firstLock = 0;
										}
										lockedCount++;
									}
									board[row][col].type = -1;
									removed++;
									removedCount++;
									clearedCount++;
								}
								board[row][col].locked = false;
								board[row][col].highlighted = false;
								board[row][col].hinted = false;
								board[row][col].swapping = false;
							}
							if (removed > 0)
							{
								if (stage == 12)
								{
									int plain = removed - (lockedBefore - lockedCount);
									int lockedDelta = lockedBefore - lockedCount;
									score = (plain >= 4 ? (plain - 3) * 2 : 1) * plain + score + lockedDelta * 3;
								}
								else
								{
									addMatchScore(removed);
								}
								if (removed > 3)
								{
									bigMatch = true;
								}
							}
							int length = (scoreText = "" + (score - scoreBefore)).length();
							scoreTextX -= (float) (length / 2);
							layoutScoreText(length);
							if (!bombActive && !lineBlastActive)
							{
								collapseBoard();
								startFallAnimation();
							}
							else
							{
								startEffectAnimation();
							}
							return true;
						}
						// Type 15 never chains with another type 15, and a different type ends the
						// scan from this start. A shorter mismatch falls through to here and tries
						// the next start.
						if (startType != nextType || startType == 15 && nextType == 15)
						{
							break;
						}
					}
				}
			}
		}

		// Vertical runs
		for (int col = 0; col < 8; col++)
		{
			// Same scan as the rows, applied to columns. A bomb still clears a 3x3 area, and a
			// blaster clears the whole column.
			for (int start = 0; start < 6; start++)
			{
				int startType = board[start][col].type;
				if (startType >= 0)
				{
					for (int end = start + 1; end < 8; end++)
					{
						int nextType = board[end][col].type;
						if (nextType == 30 || nextType == 31 || nextType == 32 || nextType == 33 || nextType == 16 || nextType == 17)
						{
							nextType = startType;
						}
						if (startType == 30 || startType == 31 || startType == 32 || startType == 33 || startType == 16 || startType == 17)
						{
							startType = nextType;
						}
						if (startType != nextType && end > start + 2)
						{
							int triggered = 0;
							int scoreBefore = score;
							for (int row = start; row < end; row++)
							{
								if (board[row][col].type == 30 || board[row][col].type == 31 || board[row][col].type == 32 || board[row][col].type == 33)
								{
									if (triggered == 0)
									{
										bombActive = true;
										bombPending = true;
										board[row][col].type = -1;
										board[row][col].frame = 0;
										bombProgress = 0.0F;
										bombX = col * 40;
										bombY = row * 40 + 80;
										bombCount++;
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
													if (board[r][c].type == 30 || board[r][c].type == 31 || board[r][c].type == 32
															|| board[r][c].type == 33)
													{
														bombCount++;
													}
													if (board[r][c].type == 16 || board[r][c].type == 17)
													{
														blasterCount++;
													}
													if (board[r][c].type == 15)
													{
														specialCount++;
													}
													if (board[r][c].locked)
													{
														lockedCount++;
													}
													board[r][c].highlighted = false;
													board[r][c].hinted = false;
													board[r][c].locked = false;
													board[r][c].blasted = true;
													board[r][c].swapping = false;
													board[r][c].startX = c * 40;
													board[r][c].startY = r * 40 + 80;
													board[r][c].targetX = c * 40;
													board[r][c].targetY = r * 40 + 80;
													board[r][c].originX = bombX + 20.0F;
													board[r][c].originY = bombY - 20.0F;
													float fromX = board[r][c].originX;
													float fromY = board[r][c].originY;
													float toX = board[r][c].targetX;
													float toY = board[r][c].targetY;
													float distance = FloatMath.sqrt((toX - fromX) * (toX - fromX)
															+ (toY - fromY) * (toY - fromY));
													board[r][c].distance = distance;
													affected++;
													removedCount++;
													clearedCount++;
												}
											}
										}
										addEffectScore(affected);
										triggered = 1;
										continue;
									}
									break;
								}
							}
							for (int row = start; row < end; row++)
							{
								if (board[row][col].type == 16 || board[row][col].type == 17)
								{
									if (triggered == 0)
									{
										triggered = 1;
										blasterPending = true;
										lineBlastActive = true;
										board[row][col].type = -1;
										blasterProgress = 0.0F;
										blasterX = col * 40;
										blasterY = row * 40 + 80;
										blasterCount++;
										scoreTextType = 12;
										scoreTextX = blasterX;
										scoreTextTop = (int) ((scoreTextY = blasterY) - 10.0F);
										// Direction 1 marks a column sweep, and blasterIndex then
										// counts rows, wrapping to 7 from row 0.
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
										for (int r = 0; r < 8; r++)
										{
											if (board[r][col].type == 30 || board[r][col].type == 31 || board[r][col].type == 32
													|| board[r][col].type == 33)
											{
												bombCount++;
											}
											if (board[r][col].type == 16 || board[r][col].type == 17)
											{
												blasterCount++;
											}
											if (board[r][col].type == 15)
											{
												specialCount++;
											}
											if (board[r][col].locked)
											{
												lockedCount++;
											}
											board[r][col].progress = 0.0F;
											board[r][col].dropping = false;
											board[r][col].blasted = true;
											board[r][col].highlighted = false;
											board[r][col].hinted = false;
											board[r][col].locked = false;
											board[r][col].swapping = false;
											affected++;
											removedCount++;
											clearedCount++;
										}
										addEffectScore(affected);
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
									// Column runs centre the text horizontally in the cell (col*40
									// + 20) and vertically over the run, for example rows 1 to 3
									// give 3*40/2 + 120 = 180.
									scoreTextX = col * 40 + 20;
									scoreTextTop = (int) ((scoreTextY = (end - start) * 40 / 2 + (start * 40 + 80)) - 10.0F);
									scoreTextType = startType;
								}
								if (!board[row][col].blasted)
								{
									if (board[row][col].type == 15)
									{
										specialCount++;
									}
									if (board[row][col].locked)
									{
										if (firstLock != 0)
										{
											releaseLock(row, col);
											board[row][col].lockShown = false;
											firstLock = 0;
										}
										lockedCount++;
									}
									board[row][col].type = -1;
									removed++;
									removedCount++;
									clearedCount++;
								}
								board[row][col].locked = false;
								board[row][col].highlighted = false;
								board[row][col].hinted = false;
								board[row][col].swapping = false;
							}
							if (removed > 0)
							{
								if (stage == 12)
								{
									int plain = removed - (lockedBefore - lockedCount);
									int lockedDelta = lockedBefore - lockedCount;
									score = (plain >= 4 ? (plain - 3) * 2 : 1) * plain + score + lockedDelta * 3;
								}
								else
								{
									addMatchScore(removed);
								}
								if (removed > 3)
								{
									bigMatch = true;
								}
							}
							int length = (scoreText = "" + (score - scoreBefore)).length();
							scoreTextX -= (float) (length / 2);
							layoutScoreText(length);
							if (!bombActive && !lineBlastActive)
							{
								collapseBoard();
								startFallAnimation();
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
								if (board[row][col].type == 30 || board[row][col].type == 31 || board[row][col].type == 32 || board[row][col].type == 33)
								{
									if (triggered == 0)
									{
										bombActive = true;
										bombPending = true;
										board[row][col].type = -1;
										board[row][col].frame = 0;
										bombProgress = 0.0F;
										bombX = col * 40;
										bombY = row * 40 + 80;
										bombCount++;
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
													if (board[r][c].type == 30 || board[r][c].type == 31 || board[r][c].type == 32
															|| board[r][c].type == 33)
													{
														bombCount++;
													}
													if (board[r][c].type == 16 || board[r][c].type == 17)
													{
														blasterCount++;
													}
													if (board[r][c].type == 15)
													{
														specialCount++;
													}
													if (board[r][c].locked)
													{
														lockedCount++;
													}
													board[r][c].highlighted = false;
													board[r][c].hinted = false;
													board[r][c].locked = false;
													board[r][c].blasted = true;
													board[r][c].swapping = false;
													board[r][c].startX = c * 40;
													board[r][c].startY = r * 40 + 80;
													board[r][c].targetX = c * 40;
													board[r][c].targetY = r * 40 + 80;
													board[r][c].originX = bombX + 20.0F;
													board[r][c].originY = bombY - 20.0F;
													float fromX = board[r][c].originX;
													float fromY = board[r][c].originY;
													float toX = board[r][c].targetX;
													float toY = board[r][c].targetY;
													float distance = FloatMath.sqrt((toX - fromX) * (toX - fromX)
															+ (toY - fromY) * (toY - fromY));
													board[r][c].distance = distance;
													affected++;
													removedCount++;
													clearedCount++;
												}
											}
										}
										addEffectScore(affected);
										triggered = 1;
										continue;
									}
									break;
								}
							}
							for (int row = start; row <= end; row++)
							{
								if (board[row][col].type == 16 || board[row][col].type == 17)
								{
									if (triggered == 0)
									{
										triggered = 1;
										blasterPending = true;
										lineBlastActive = true;
										board[row][col].type = -1;
										blasterProgress = 0.0F;
										blasterX = col * 40;
										blasterY = row * 40 + 80;
										blasterCount++;
										scoreTextType = 12;
										scoreTextX = blasterX;
										scoreTextTop = (int) ((scoreTextY = blasterY) - 10.0F);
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
										for (int r = 0; r < 8; r++)
										{
											if (board[r][col].type == 30 || board[r][col].type == 31 || board[r][col].type == 32
													|| board[r][col].type == 33)
											{
												bombCount++;
											}
											if (board[r][col].type == 16 || board[r][col].type == 17)
											{
												blasterCount++;
											}
											if (board[r][col].type == 15)
											{
												specialCount++;
											}
											if (board[r][col].locked)
											{
												lockedCount++;
											}
											board[r][col].progress = 0.0F;
											board[r][col].dropping = false;
											board[r][col].blasted = true;
											board[r][col].highlighted = false;
											board[r][col].hinted = false;
											board[r][col].locked = false;
											board[r][col].swapping = false;
											affected++;
											removedCount++;
											clearedCount++;
										}
										addEffectScore(affected);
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
									scoreTextTop = (int) ((scoreTextY = (end + 1 - start) * 40 / 2 + (start * 40 + 80)) - 10.0F);
									scoreTextType = startType;
								}
								if (!board[row][col].blasted)
								{
									if (board[row][col].type == 15)
									{
										specialCount++;
									}
									if (board[row][col].locked)
									{
										if (firstLock != 0)
										{
											releaseLock(row, col);
											board[row][col].lockShown = false;
											firstLock = 0;
										}
										lockedCount++;
									}
									board[row][col].type = -1;
									removed++;
									removedCount++;
									clearedCount++;
								}
								board[row][col].locked = false;
								board[row][col].highlighted = false;
								board[row][col].hinted = false;
								board[row][col].swapping = false;
							}
							if (removed > 0)
							{
								if (stage == 12)
								{
									int plain = removed - (lockedBefore - lockedCount);
									int lockedDelta = lockedBefore - lockedCount;
									score = (plain >= 4 ? (plain - 3) * 2 : 1) * plain + score + lockedDelta * 3;
								}
								else
								{
									addMatchScore(removed);
								}
								if (removed > 3)
								{
									bigMatch = true;
								}
							}
							int length = (scoreText = "" + (score - scoreBefore)).length();
							scoreTextX -= (float) (length / 2);
							layoutScoreText(length);
							if (!bombActive && !lineBlastActive)
							{
								collapseBoard();
								startFallAnimation();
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
		// No run of three was found; the board was left unchanged apart from the flag resets
		// above.
		return false;
	}
}
