package game.fruited;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

public final class FruitBoard {
	private static Context context;
	public static boolean isLevelWon;
	public static boolean bonusEnabled;
	private static int score;
	private static int level;
	private static int lives;
	private static int background;
	private static int bonusCount;
	public static boolean busy;
	public static boolean animating2;
	public static boolean animating3;
	public static boolean finished;
	private static int flashAmount;
	public static long gameStart, lastUpdate, currentTime;
	private static int fruitTypeCount, partFour, partThree;
	public static boolean bombEffect;
	private static boolean isMusicOn;
	public static boolean dropping;
	public static boolean noMoves;
	public static boolean paused;
	public static int gameState;
	private static boolean hasMatches;
	private static int lifeCount;
	private static int bonusPoints;
	private static boolean animating;
	private static int gameMode;
	private static int fruitCount;
	private static int bombCount2;
	public static boolean locked;
	private static int boardWidth;
	private static int timeLimit;
	private static int cellPadding;

	private static GameState[][] cells;
	private static Sprite[] effects;
	private static int[] columnSizes;
	private static int difficultyIndex;

	private static void addScore(int points) {
		if (FruitBoard.gameMode == 12) {
			score = score + (bombCount2 * points);
		} else {
			score = score + (bombCount2 * points * 2);
		}
	}

	static void fillBoard() {
		isMusicOn = false;
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				// weighted random pick of a fruit type
				int rand = nextRandom() % 100;
				int sum = 0;
				int k;
				for (k = 0; k < 8; k++) {
					sum = sum + effects[difficultyIndex].animFrames[k];
					if (sum > rand) break;
				}
				cells[i][j].level = columnSizes[k];
				cells[i][j].accelX = j * 40;
				cells[i][j].accelY = i * 40 + 80;
			}
		}
		while (hasPossibleMatch()) {
			// break up horizontal runs of three
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 6; j++) {
					int start = cells[i][j].level;
					for (int k = j + 1; k <= j + 2; k++) {
						int end = cells[i][k].level;
						if (start != end) break;
						if (start == end && k == j + 2) {
							int rand = nextRandom() % 100;
							int sum = 0;
							int l;
							for (l = 0; l < 8; l++) {
								sum = sum + effects[difficultyIndex].animFrames[l];
								if (sum > rand) break;
							}
							cells[i][k].level = columnSizes[l];
						}
					}
				}
			}
			// break up vertical runs of three
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 6; j++) {
					int start = cells[j][i].level;
					for (int k = j + 1; k <= j + 2; k++) {
						int end = cells[k][i].level;
						if (start != end) break;
						if (start == end && k == j + 2) {
							int rand = nextRandom() % 100;
							int sum = 0;
							int l;
							for (l = 0; l < 8; l++) {
								sum = sum + effects[difficultyIndex].animFrames[l];
								if (sum > rand) break;
							}
							cells[k][i].level = columnSizes[l];
						}
					}
				}
			}
			boolean flg = FruitBoard.findMoveAndMark();
			if (!flg) {
				for (int i = 0; i < 8; i++) {
					for (int j = 0; j < 8; j++) {
						int rand = nextRandom() % 100;
						int sum = 0;
						int k;
						for (k = 0; k < 8; k++) {
							sum = sum + effects[difficultyIndex].animFrames[k];
							if (sum > rand) break;
						}
						cells[i][j].level = columnSizes[k];
						cells[i][j].accelX = j * 40;
						cells[i][j].accelY = i * 40 + 80;
					}
				}
			}
		}
	}

	private static void addBonus(int remaining) {
		long points = bombCount2 * remaining;
		// from three on, every extra fruit doubles the points
		score = (int) ((remaining >= 3 ? (long) (points * Math.pow(2.0D, remaining - 3)) : points) + score);
	}

	private static int hintTimer;
	private static long nextDeadline;
	private static long elapsedTime;
	private static int bestMatchCount;
	public static boolean bonusMode;
	public static boolean awaitingInput;
	private static long lastMoveTime;
	static boolean freeze;
	private static int extraState;
	private static int hintCount;
	private static Bundle messageData;
	private static int[] colorTable;
	private static int cursorX2, cursorY2;
	static void updateTick() {
		if (gameMode != 11 && gameMode != 12) {
			if (lives > 1 && !busy && !isLevelWon && !bombEffect && !dropping) {
				isMusicOn = true;
				FruitBoard.clearSelection();
				hasMatches = FruitBoard.findMoveAndMark();
				if (!hasMatches) {
					awaitingInput = false;
					noMoves = true;
					Message message = ((GameActivity) context).getHandler().obtainMessage();
					messageData.putString("decide", "moves");
					message.setData(messageData);
					((GameActivity) context).getHandler().sendMessage(message);
					nextDeadline = currentTime + timeLimit * 1000 + 1000L;
					hintTimer = timeLimit;
					isMusicOn = false;
				} else {
					if (hasMatches) {
						if (gameMode == 10) {
							if (!awaitingInput) {
								lives--;
								lastMoveTime = currentTime;
							}
							saveGame();
						} else if (gameMode == 13 || gameMode == 11 || gameMode == 12) {
							resetSavedState();
						}
					}
					if (bonusMode && !awaitingInput)
						GameView.playSound(5);
					if (lives <= 0) {
						finishGame();
						resetSavedState();
					}
					nextDeadline = currentTime + timeLimit * 1000 + 1000L;
					hintTimer = timeLimit;
					isMusicOn = false;
				}
			} else {
				GameView.hintButton.setEnabled(false);
			}
		}
	}

	private static float fadeAlpha, fadeTarget, fadeStart;
	private static long animStart;
	private static boolean scoreSubmitted;
	private static void beginTransition(int newBackground) {
		background = newBackground;
		animStart = currentTime;
		animating = true;
		fadeAlpha = 0.0F;
		fadeStart = 50.0F;
		fadeTarget = 200.0F;
	}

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

	public static boolean firstLaunch;
	public static void saveGame() {
		if (busy || isLevelWon || bonusEnabled || finished || animating2 || animating3 || bombEffect || dropping || FruitBoard.locked
				|| paused) return;
		if (gameMode == 10) keyPrefix = "fruited2v1.0.0_cl_game";
		if (gameMode == 11) keyPrefix = "fruited2v1.0.0_sp_game";
		if (gameMode == 12) keyPrefix = "fruited2v1.0.0_tm_game";
		if (gameMode == 13) keyPrefix = "fruited2v1.0.0_cn_game";
		int idx = 0;
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), level);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), lives);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), score);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), bonusPoints);
		for (int row = 0; row < 8; row++)
			for (int col = 0; col < 8; col++) {
				stateEditor.putInt(keyPrefix + String.valueOf(idx++), cells[row][col].level);
			}

		for (int row = 0; row < 8; row++)
			for (int col = 0; col < 8; col++)
				stateEditor.putInt(keyPrefix + String.valueOf(idx++), cells[row][col].won ? 1 : 0);

		for (int col = 0; col < 8; col++)
			stateEditor.putInt(keyPrefix + String.valueOf(idx++), columnSizes[col]);

		stateEditor.putInt(keyPrefix + String.valueOf(idx++), cursorX2);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), cursorY2);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), boardWidth);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), cellPadding);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), bestMatchCount);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), lifeCount);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), hintTimer);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), fruitCount);
		stateEditor.putLong(keyPrefix + String.valueOf(idx++), elapsedTime);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), bonusCount);
		stateEditor.putInt(keyPrefix + String.valueOf(idx++), extraState);

		if (gameMode == 10) stateEditor.putInt("fruited2v1.0.0_cl_gamestate", 1);
		if (gameMode == 11) stateEditor.putInt("fruited2v1.0.0_sp_gamestate", 1);
		if (gameMode == 12) stateEditor.putInt("fruited2v1.0.0_tm_gamestate", 1);
		if (gameMode == 13) stateEditor.putInt("fruited2v1.0.0_cn_gamestate", 1);

		stateEditor.putInt("fruited2v1.0.0_gameexit", gameMode);
		stateEditor.commit();
	}

	private static int[][] grid;
	private static int[] counts;
	private static String keyPrefix;
	private static int majorVersion;
	private static int minorVersion;
	private static int subVersion;
	static void submitScore() {
		if (gameState != 2 || lives > 0) return;
		CharSequence boardName = GameActivity.nameInput.getText();
		if (boardName.length() > 0) preferencesEditor.putString("fruited2v1.0.0_playername", String.valueOf(boardName));
		preferencesEditor.commit();
		scoreSubmitted = true;

		if (gameMode == 13)
			return;
		String name = prefs.getString("fruited2v1.0.0_playername", "Player");
		if (score > 999999999)
			return;
		String scorePrefix = null;
		int finalScore = score;
		int finalLevel = level;
		if (gameMode == 10) {
			scorePrefix = "fruited2v1.0.0_cl";
		} else if (gameMode == 12) {
			finalLevel = 1;
			if (fruitCount == 5)
				scorePrefix = "fruited2v1.0.0_ta5";
			else if (fruitCount == 10)
				scorePrefix = "fruited2v1.0.0_ta10";
			else if (fruitCount == 30)
				scorePrefix = "fruited2v1.0.0_ta30";
		} else if (gameMode == 11) {
			finalScore = lifeCount;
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
		if (firstLaunch) {
			int modeId = 0, subId = 0;
			if (gameMode == 10) {
				modeId = 0;
			} else if (gameMode == 11) {
				modeId = 2;
			} else if (gameMode == 12) {
				modeId = 1;
				if (fruitCount == 5)
					subId = 0;
				if (fruitCount == 10)
					subId = 1;
				if (fruitCount == 30)
					subId = 2;
			}
			String plain = "2YOUR_GAME_ID" + modeId + subId + "YOUR_SALT" + name + finalScore + "0" + finalLevel + majorVersion + minorVersion
					+ subVersion + "YOUR_SECRET";
			int key = GameActivity.adler32(plain);
			String base = "http://scores.example/scores/gamescore_fr2_an_v1.php";
			String url = base + "?update=1" + "&game_id=YOUR_GAME_ID" + "&game_type=2" + "&scr_name=" + Uri.encode(name) + "&scr_score=" + finalScore
					+ "&scr_subscore=0" + "&scr_level=" + finalLevel + "&maj_ver=" + majorVersion + "&min_ver=" + minorVersion + "&sub_ver="
					+ subVersion + "&lang=0" + "&key=" + key + "&game_mode=" + modeId + "&sub_mode=" + subId;
			GameActivity.fetchScoresAsync(url, true);
		}
		preferencesEditor.commit();
	}

	private static SharedPreferences prefs;
	private static void updateBounds() {
		flashAmount = hintCount + fruitTypeCount + partFour + partThree;
		colorTable[0] = hintCount;
		colorTable[1] = colorTable[0] + fruitTypeCount;
		colorTable[2] = colorTable[1] + partFour;
		colorTable[3] = colorTable[2] + partThree;
	}

	private static SharedPreferences.Editor stateEditor;
	private static SharedPreferences.Editor preferencesEditor;
}
