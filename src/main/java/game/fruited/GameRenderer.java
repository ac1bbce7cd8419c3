/*
 * Draws the background layer of each menu screen, chosen by the static mode code. The codes are
 * grouped into title, settings, about/credits, high-score, level-select and scrolling-page
 * screens, and any other code draws nothing. init(view) must run once before draw(), because it
 * fetches the shared SpriteDrawer and loads every bitmap that draw uses. Animation timers advance
 * by the frame delta GameView.frameTime − GameView.lastFrameTime, so speeds do not depend on frame
 * rate. The high-score screen reads scores, the game mode and the online status from GameActivity
 * statics, and it writes connectionFailed back.
 */
package game.fruited;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tszmso.eatfruit.R;

public final class GameRenderer {
   /**
    * True selects the on-device score tab; false selects the online tab, whose contents depend on
    * GameActivity.onlineStatus.
    */
   public static boolean localTableShown = true;
   // Rank thresholds per game mode: levels for modes 0-1, scores for modes 2-4
   private static int[][] rankThresholds = new int[5][5];
   /**
    * Indexed by rank 0..4, the same index the high-score screen computes from rankThresholds.
    */
   private static String[] rankNames;
   /**
    * Strawberry animation clock in frames, kept in [0, 7) and shared by the title and about
    * screens.
    */
   private static float bannerTimer = 0.0F;
   private static GameView gameCore;
   /**
    * Y position of the credits image; starts at 308 and wraps from below −420 back to 308.
    */
   static float creditsScrollY;
   /**
    * −1 means no fling in progress; 0 means a negative velocity easing up to zero; 1 means a
    * positive velocity easing down to zero.
    */
   static int dragState;
   static float dragVelocity;
   static float dragOffset;
   /**
    * Shared screen code read by draw(); constructing a GameRenderer resets it to 0, the title
    * screen.
    */
   private static int mode;
   static boolean creditsPaused = false;
   /**
    * Ten leaderboard rows each; the table loops read exactly indices 0..9, so these arrays must
    * keep at least ten entries.
    */
   public static String[] playerNames;
   public static long[] playerScores;
   public static int[] playerLevels;
   /**
    * Text is drawn twice, once in shadowColor offset by one pixel and then in highlightColor on
    * top, to give an outline effect.
    */
   private static int highlightColor;
   private static int shadowColor;
   public static boolean connectionFailed;
   private static SpriteDrawer sprites;
   private int tickCount = 0;
   private int lastTick = 0;
   /**
    * Current side length of the pulsing new-game button; drawNewButton keeps it within [44, 64].
    */
   private float buttonSize = 64.0F;
   /**
    * When true the button is shrinking toward 44; when false it grows toward 64.
    */
   private boolean buttonGrowing = true;
   /**
    * Tall image that the scrolling-page and credits screens draw at an offset; it must be set
    * before those modes are drawn.
    */
   public Bitmap background;
   private static float glitterPhase;
   private static boolean visible = true;


   static {
      rankNames = new String[5];
      playerNames = new String[10];
      playerScores = new long[10];
      playerLevels = new int[10];
      highlightColor = Color.argb(255, 240, 220, 10);
      shadowColor = Color.argb(255, 0, 0, 0);
      connectionFailed = false;
      glitterPhase = 0.0F;
   }

   public GameRenderer() {
      mode = 0;
      this.background = null;
   }

   public static int getMode() {
      return mode;
   }

   public static void setMode(int newMode) {
      mode = newMode;
   }

   /**
    * Must be called before draw(). It resets the credits and drag state, fills the rank tables,
    * and loads every drawable the renderer uses through the SpriteDrawer taken from GameView.
    */
   public static void init(GameView view) {
      gameCore = view;
      creditsScrollY = 308.0F;
      dragState = -1;
      dragOffset = 0.0F;
      // Each row rises strictly, which the chain of less-than tests in draw() relies on to choose
      // a single rank.
      rankThresholds[0][0] = 5;
      rankThresholds[0][1] = 7;
      rankThresholds[0][2] = 10;
      rankThresholds[0][3] = 14;
      rankThresholds[0][4] = 25;
      rankThresholds[1][0] = 3;
      rankThresholds[1][1] = 5;
      rankThresholds[1][2] = 9;
      rankThresholds[1][3] = 11;
      rankThresholds[1][4] = 20;
      rankThresholds[2][0] = 250;
      rankThresholds[2][1] = 400;
      rankThresholds[2][2] = 500;
      rankThresholds[2][3] = 600;
      rankThresholds[2][4] = 900;
      rankThresholds[3][0] = 400;
      rankThresholds[3][1] = 600;
      rankThresholds[3][2] = 800;
      rankThresholds[3][3] = 1000;
      rankThresholds[3][4] = 1500;
      rankThresholds[4][0] = 1200;
      rankThresholds[4][1] = 1800;
      rankThresholds[4][2] = 2400;
      rankThresholds[4][3] = 3000;
      rankThresholds[4][4] = 3600;
      rankNames[0] = "Amateur";
      rankNames[1] = "Good Learner";
      rankNames[2] = "Skilled Gamer";
      rankNames[3] = "Master Tactician";
      rankNames[4] = "Legendary Wizard";
      // The drawer has to be fetched before the loads below, since they all go through it.
      sprites = GameView.getRenderer();
      // The five full-screen backgrounds use the RGB565 loader; overlays and sprites further down
      // use loadBitmap.
      sprites.loadBitmapRgb565(R.drawable.poster);
      sprites.loadBitmapRgb565(R.drawable.aboutbgf_256x256);
      sprites.loadBitmapRgb565(R.drawable.hiscorebg_fr2);
      sprites.loadBitmapRgb565(R.drawable.settingbg);
      sprites.loadBitmapRgb565(R.drawable.selectscreen_320x480);
      sprites.loadBitmap(R.drawable.selectscreen_frame);
      sprites.loadBitmap(R.drawable.fr2title);
      sprites.loadBitmap(R.drawable.strawberry512x64);
      sprites.loadBitmap(R.drawable.classic_fr2);
      sprites.loadBitmap(R.drawable.scorepanic_fr2);
      sprites.loadBitmap(R.drawable.timeattack10min_fr2);
      sprites.loadBitmap(R.drawable.timeattack30min_fr2);
      sprites.loadBitmap(R.drawable.timeattack5min_fr2);
      sprites.loadBitmap(R.drawable.highestlevel_fr2);
      sprites.loadBitmap(R.drawable.hightstscore);
      sprites.loadBitmap(R.drawable.name_title);
      sprites.loadBitmap(R.drawable.myphone_tab_fr2);
      sprites.loadBitmap(R.drawable.onlinetab_fr2);
      sprites.loadBitmap(R.drawable.glit_1024x64);
      sprites.loadBitmap(R.drawable.g2_16f_1024x64);
      sprites.loadBitmap(R.drawable.rewards);
      sprites.loadBitmap(R.drawable.rateit_text);
      sprites.loadBitmap(R.drawable.weeklygl);
      sprites.loadBitmap(R.drawable.weeklydk);
      sprites.loadBitmap(R.drawable.monthlygl);
      sprites.loadBitmap(R.drawable.monthlydk);
      sprites.loadBitmap(R.drawable.new_but_hd);
   }

   /**
    * The strip holds eight 1/8-wide frames side by side. Frame 3, for example, samples u from
    * 0.375 to 0.5 and draws it as a 30×30 sprite at (166, 2).
    */
   private static void drawStrawberryFrame(int frame) {
      float left = frame / 8.0F;
      sprites.drawBitmapRegion(R.drawable.strawberry512x64, 166.0F, 2.0F, 30.0F, 30.0F, left, 0.0F, left + 0.125F, 1.0F);
   }

   /**
    * Advances a 16-frame glitter animation by the frame delta and draws matching frames from two
    * strips, laid one over the other around the title.
    */
   private static void drawGlitter() {
      float elapsed = GameView.frameTime - GameView.lastFrameTime;
      // Moves 8 frames per 1200 ms, so a full 16-frame cycle takes 2400 ms; a negative delta
      // resets the phase to zero.
      glitterPhase += elapsed / 1200.0F * 8.0F;
      if (glitterPhase >= 16.0F || glitterPhase < 0.0F) {
         glitterPhase = 0.0F;
      }

      int frame = (int)glitterPhase;
      if (frame < 0 || frame > 16) {
         return;
      }

      // Each frame is 1/16 of the strip's width. A phase of 5.7 gives frame 5, so u runs from
      // 0.3125 to 0.375.
      float left = frame / 16.0F;
      float right = left + 0.0625F;
      sprites.drawBitmapRegion(R.drawable.glit_1024x64, 85.0F, 11.0F, 40.0F, 40.0F, left, 0.0F, right, 1.0F);
      sprites.drawBitmapRegion(R.drawable.g2_16f_1024x64, 77.0F, 4.0F, 54.0F, 54.0F, left, 0.0F, right, 1.0F);
   }

   /**
    * Chooses a screen by the mode code and draws its background and animated parts. Modes 0, 5 and
    * 50 draw the title; 1, 3, 32 and 10 draw settings; 30, 31, 320, 321 and 323 draw high scores;
    * 2 and 51 draw the about screen; 101 draws level select; 501 and 502 draw a flingable page.
    */
   public final void draw() {
      if(mode == 0 || mode == 5 || mode == 50) {
         // Eight banner frames per second; a 125 ms frame advances the timer by exactly one frame.
         float bannerStep = (GameView.frameTime - GameView.lastFrameTime) / 1000.0F * 8.0F;
         sprites.drawBitmap(R.drawable.poster, 0.0F, 0.0F, 320.0F, 480.0F);
         sprites.drawBitmap(R.drawable.fr2title, 70.0F, -20.0F, 256.0F, 128.0F);
         drawGlitter();
         // The timer is floored to pick the frame, and then it is advanced; wrapping at 7 means
         // frames 0 to 6 are shown.
         drawStrawberryFrame((int)bannerTimer);
         bannerTimer += bannerStep;
         if (bannerTimer >= 7.0F || bannerTimer < 0.0F) {
            bannerTimer = 0.0F;
         }
      } else if(mode != 1 && mode != 3 && mode != 32 && mode != 10) {
         if(mode != 31 && mode != 30 && mode != 323 && mode != 320 && mode != 321) {
            if(mode != 2 && mode != 51) {
               // Level select: a 3×3 grid where the frame for selection n sits in column n % 3 (x
               // 9, 110, 211) and row n / 3 (y 58, 195, 331).
               if(mode == 101) {
                  sprites.drawBitmap(R.drawable.selectscreen_320x480, 0.0F, 0.0F, 320.0F, 480.0F);
                  switch(GameView.getSelectedLevel()) {
                  case 0:
                     sprites.drawBitmap(R.drawable.selectscreen_frame, 9.0F, 58.0F, 130.0F, 145.0F);
                     break;
                  case 1:
                     sprites.drawBitmap(R.drawable.selectscreen_frame, 110.0F, 58.0F, 130.0F, 145.0F);
                     break;
                  case 2:
                     sprites.drawBitmap(R.drawable.selectscreen_frame, 211.0F, 58.0F, 130.0F, 145.0F);
                     break;
                  case 3:
                     sprites.drawBitmap(R.drawable.selectscreen_frame, 9.0F, 195.0F, 130.0F, 145.0F);
                     break;
                  case 4:
                     sprites.drawBitmap(R.drawable.selectscreen_frame, 110.0F, 195.0F, 130.0F, 145.0F);
                     break;
                  case 5:
                     sprites.drawBitmap(R.drawable.selectscreen_frame, 211.0F, 195.0F, 130.0F, 145.0F);
                     break;
                  case 6:
                     sprites.drawBitmap(R.drawable.selectscreen_frame, 9.0F, 331.0F, 130.0F, 145.0F);
                     break;
                  case 7:
                     sprites.drawBitmap(R.drawable.selectscreen_frame, 110.0F, 331.0F, 130.0F, 145.0F);
                     break;
                  case 8:
                     sprites.drawBitmap(R.drawable.selectscreen_frame, 211.0F, 331.0F, 130.0F, 145.0F);
                  }
               } else if(mode == 501) {
                  // Deceleration per frame: a 30 ms frame gives 30 / 60 × 0.1 = 0.05, so a
                  // velocity of −5 returns to rest after about 100 frames.
                  float dragStep = (GameView.frameTime - GameView.lastFrameTime) / 60.0F * 0.1F;
                  if(dragState >= 0) {
                     // State 0 eases a negative (upward) velocity toward zero, then drops to
                     // no-fling once it is no longer negative.
                     if(dragState == 0) {
                        dragVelocity += dragStep;
                        if(dragVelocity >= 0.0F) {
                           dragState = -1;
                           dragVelocity = 0.0F;
                        }
                     }

                     // State 1 is the mirror case: a positive velocity is reduced until it reaches
                     // zero.
                     if(dragState == 1) {
                        dragVelocity -= dragStep;
                        if(dragVelocity <= 0.0F) {
                           dragState = -1;
                           dragVelocity = 0.0F;
                        }
                     }

                     dragOffset += dragVelocity;
                  }

                  // The offset is clamped to [−592, 0], so the top of the 1024-pixel image can
                  // never pass the screen top, and at most 592 pixels are scrolled away.
                  if(dragOffset > 0.0F) {
                     dragOffset = 0.0F;
                  }

                  if(dragOffset < -592.0F) {
                     dragOffset = -592.0F;
                  }

                  sprites.drawBitmapAt(background, 0, (int)dragOffset, 320, 1024);
               } else if(mode == 502) {
                  // Same fling and clamp logic as mode 501; both modes draw the same background
                  // field.
                  float dragStep = (GameView.frameTime - GameView.lastFrameTime) / 60.0F * 0.1F;
                  if(dragState >= 0) {
                     if(dragState == 0) {
                        dragVelocity += dragStep;
                        if(dragVelocity >= 0.0F) {
                           dragState = -1;
                           dragVelocity = 0.0F;
                        }
                     }

                     if(dragState == 1) {
                        dragVelocity -= dragStep;
                        if(dragVelocity <= 0.0F) {
                           dragState = -1;
                           dragVelocity = 0.0F;
                        }
                     }

                     dragOffset += dragVelocity;
                  }

                  if(dragOffset > 0.0F) {
                     dragOffset = 0.0F;
                  }

                  if(dragOffset < -592.0F) {
                     dragOffset = -592.0F;
                  }

                  sprites.drawBitmapAt(background, 0, (int)dragOffset, 320, 1024);
               }
            } else {
               if(mode == 51) {
                  // Scrolls 780 pixels per 15 seconds (52 px/s); creditsPaused freezes the
                  // position but the wrap check still runs.
                  float scrollStep = (GameView.frameTime - GameView.lastFrameTime) / 15000.0F * 780.0F;
                  if(!creditsPaused) {
                     creditsScrollY -= scrollStep;
                  }

                  // The image travels 728 pixels from 308 to −420, about 14 seconds at this speed,
                  // before jumping back to the start.
                  if(creditsScrollY < -420.0F) {
                     creditsScrollY = 308.0F;
                  }

                  sprites.drawBitmapAt(background, 32, (int)creditsScrollY, 256, 512);
               }

               // Drawn after the credits, so this layer covers them wherever the two overlap; mode
               // 2 shows it without any credits beneath.
               sprites.drawBitmap(R.drawable.aboutbgf_256x256, 0.0F, 0.0F, 320.0F, 480.0F);
               float bannerStep = (GameView.frameTime - GameView.lastFrameTime) / 1000.0F * 8.0F;
               sprites.drawBitmap(R.drawable.fr2title, 65.0F, -20.0F, 256.0F, 128.0F);
               drawGlitter();
               drawStrawberryFrame((int)bannerTimer);
               bannerTimer += bannerStep;
               if (bannerTimer >= 7.0F || bannerTimer < 0.0F) {
                  bannerTimer = 0.0F;
               }
            }
         } else {
            // The score arrays are reloaded on every frame of this screen, before any of them are
            // read.
            GameActivity.loadScores();
            sprites.drawBitmap(R.drawable.hiscorebg_fr2, 0.0F, 0.0F, 320.0F, 480.0F);
            // At most one header matches, because each test compares mode with a different code.
            if (mode == 30) {
               sprites.drawBitmap(R.drawable.classic_fr2, 35.0F, 2.0F, 128.0F, 32.0F);
            }

            if (mode == 31) {
               sprites.drawBitmap(R.drawable.scorepanic_fr2, 35.0F, 2.0F, 128.0F, 32.0F);
            }

            if (mode == 320) {
               sprites.drawBitmap(R.drawable.timeattack5min_fr2, 35.0F, 2.0F, 128.0F, 32.0F);
            }

            if (mode == 321) {
               sprites.drawBitmap(R.drawable.timeattack10min_fr2, 35.0F, 2.0F, 128.0F, 32.0F);
            }

            if (mode == 323) {
               sprites.drawBitmap(R.drawable.timeattack30min_fr2, 35.0F, 2.0F, 128.0F, 32.0F);
            }

            sprites.drawBitmap(R.drawable.name_title, 44.0F, 207.0F, 256.0F, 32.0F);
            // Both tab images are drawn at the same place, so only the active one is visible.
            if (localTableShown) {
               sprites.drawBitmap(R.drawable.myphone_tab_fr2, 26.0F, 149.0F, 512.0F, 64.0F);
            } else {
               sprites.drawBitmap(R.drawable.onlinetab_fr2, 26.0F, 149.0F, 512.0F, 64.0F);
            }

            int levelColor = Color.argb(255, 1, 16, 148);
            int best;
            int halfLength;
            String text;
            // Modes 0 and 1 rank by highest level reached; modes 2 to 4 rank by top score, which
            // is cast to int for the comparison.
            if (GameActivity.gameMode < 2) {
               text = "" + GameActivity.topLevel;
               best = GameActivity.topLevel;
               halfLength = text.length() / 2;
               sprites.drawBitmap(R.drawable.highestlevel_fr2, 202.0F, 0.0F, 128.0F, 64.0F);
               // The offset shifts the number left by half its digit count; for example, level 12
               // is drawn at x 279.
               sprites.drawTextWithSize(text, 280 - halfLength, 44, 16, levelColor);
            } else {
               text = "" + GameActivity.topScore;
               best = (int)GameActivity.topScore;
               halfLength = text.length() / 2;
               sprites.drawBitmap(R.drawable.hightstscore, 202.0F, 0.0F, 128.0F, 64.0F);
               sprites.drawTextWithSize(text, 255 - halfLength + 1, 45, 15, GameRenderer.shadowColor);
               sprites.drawTextWithSize(text, 255 - halfLength, 44, 15, GameRenderer.highlightColor);
            }

            // Centres on x 175, taking 7 px per character: 20 characters give 175 − 70 = 105.
            int textX = 175 - "Your Current Rank is".length() * 7 / 2;
            sprites.drawTextWithSize("Your Current Rank is", textX + 1, 78, 15, GameRenderer.shadowColor);
            sprites.drawTextWithSize("Your Current Rank is", textX, 77, 15, GameRenderer.highlightColor);

            int rank;
            // For example, mode 2 with score 450 fails the 250 and 400 tests, passes 450 < 500,
            // and so gets rank 2.
            if(best < rankThresholds[GameActivity.gameMode][0]) {
               rank = 0;
            } else if(best < rankThresholds[GameActivity.gameMode][1]) {
               rank = 1;
            } else if(best < rankThresholds[GameActivity.gameMode][2]) {
               rank = 2;
            } else if(best < rankThresholds[GameActivity.gameMode][3]) {
               rank = 3;
            } else {
               rank = 4;
            }

            // Vertical texture coordinates of the current and next rank in the rewards strip
            float rankTop = (rank % 6) * 0.16666667F;
            // Each rank takes one sixth of the rewards strip's height; for rank 2 the current
            // badge starts at v 0.333 and the next at v 0.5.
            float nextRankTop = (rank + 1) * 0.16666667F;
            // Below the top rank, the threshold at the current rank index is the target: rank 2 in
            // mode 2 shows "Get score 500", the value it has to reach to move up.
            if(rank < 4) {
               if(GameActivity.gameMode != 2 && GameActivity.gameMode != 3 && GameActivity.gameMode != 4) {
                  text = "Reach level " + rankThresholds[GameActivity.gameMode][rank] + " to be promoted to";
               } else {
                  text = "Get score " + rankThresholds[GameActivity.gameMode][rank] + " to be promoted to";
               }

               textX = 175 - text.length() * 7 / 2;
               sprites.drawTextWithSize(text, textX + 1, 119, 15, GameRenderer.shadowColor);
               sprites.drawTextWithSize(text, textX, 118, 15, GameRenderer.highlightColor);
               sprites.drawBitmapRegion(R.drawable.rewards, 111.0F, 77.0F, 128.0F, 20.0F, 0.0F, rankTop, 1.0F, 0.16666667F + rankTop);
               sprites.drawBitmapRegion(R.drawable.rewards, 111.0F, 121.0F, 128.0F, 20.0F, 0.0F, nextRankTop, 1.0F, nextRankTop + 0.16666667F);
            } else {
               // At the top rank there is no next target, so only the current badge is drawn,
               // taller and centred between the two text lines.
               sprites.drawBitmapRegion(R.drawable.rewards, 111.0F, 82.0F, 128.0F, 28.0F, 0.0F, rankTop, 1.0F, 0.16666667F + rankTop);
            }

            if(localTableShown) {
               for(int row = 0; row < 10; ++row) {
                  // Rows are 20 pixels apart from y 242, so the ten rows span y 242 to 422.
                  int rowY = row * 20 + 242;
                  sprites.drawTextWithSize(playerNames[row], 51, rowY + 2, 15, GameRenderer.shadowColor);
                  sprites.drawTextWithSize(playerNames[row], 50, rowY, 15, GameRenderer.highlightColor);
                  int length = String.valueOf(playerScores[row]).length();
                  // Scores are right-aligned at x 225 at 8 px per digit; levels below are centred
                  // on x 270 at 7 px per digit.
                  sprites.drawTextWithSize(String.valueOf(playerScores[row]), 225 - length * 8 + 1, rowY + 1, 15, GameRenderer.shadowColor);
                  sprites.drawTextWithSize(String.valueOf(playerScores[row]), 225 - length * 8, rowY, 15, GameRenderer.highlightColor);
                  length = String.valueOf(playerLevels[row]).length();
                  sprites.drawTextWithSize(String.valueOf(playerLevels[row]), 270 - length * 7 / 2 + 1, rowY + 1, 15, GameRenderer.shadowColor);
                  sprites.drawTextWithSize(String.valueOf(playerLevels[row]), 270 - length * 7 / 2, rowY, 15, GameRenderer.highlightColor);
               }
            } else {
               // Status 0 shows a waiting message, 2 draws the fetched rows and 1 reports failure;
               // connectionFailed is set to match the last two of these states.
               if(GameActivity.onlineStatus == 0) {
                  connectionFailed = false;
                  sprites.drawTextWithSize("Connecting ,Please wait...", 91, 333, 15, GameRenderer.shadowColor);
                  sprites.drawTextWithSize("Connecting ,Please wait...", 90, 332, 15, GameRenderer.highlightColor);
               }

               if(GameActivity.onlineStatus == 2) {
                  for(int row = 0; row < 10; ++row) {
                     int rowY = row * 20 + 242;
                     sprites.drawTextWithSize(playerNames[row], 51, rowY + 1, 15, GameRenderer.shadowColor);
                     sprites.drawTextWithSize(playerNames[row], 50, rowY, 15, GameRenderer.highlightColor);
                     int length = String.valueOf(playerScores[row]).length();
                     sprites.drawTextWithSize(String.valueOf(playerScores[row]), 225 - length * 8 + 1, rowY + 1, 15, GameRenderer.shadowColor);
                     sprites.drawTextWithSize(String.valueOf(playerScores[row]), 225 - length * 8, rowY, 15, GameRenderer.highlightColor);
                     length = String.valueOf(playerLevels[row]).length();
                     sprites.drawTextWithSize(String.valueOf(playerLevels[row]), 270 - length * 7 / 2 + 1, rowY + 1, 15, GameRenderer.shadowColor);
                     sprites.drawTextWithSize(String.valueOf(playerLevels[row]), 270 - length * 7 / 2, rowY, 15, GameRenderer.highlightColor);
                  }
               } else if(GameActivity.onlineStatus == 1) {
                  connectionFailed = true;
                  sprites.drawTextWithSize("Connection failed", 106, 333, 15, GameRenderer.shadowColor);
                  sprites.drawTextWithSize("Connection failed", 105, 332, 15, GameRenderer.highlightColor);
               }
            }
         }
      } else {
         sprites.drawBitmap(R.drawable.settingbg, 0.0F, 0.0F, 320.0F, 480.0F);
         if(mode == 1) {
            sprites.drawBitmap(R.drawable.rateit_text, 0.0F, 333.0F, 320.0F, 44.0F);
         }
      }

   }

   /**
    * Pulses the new-game button between 44 and 64 pixels, keeping it centred on (192, 282).
    */
   public final void drawNewButton() {
      // Size change is 0.024 px per ms, so each 20-pixel sweep takes about 833 ms.
      float step = (GameView.frameTime - GameView.lastFrameTime) * 0.008F;
      // Grows only while not shrinking and still under 64; otherwise it switches to shrinking, so
      // reaching 64 starts the shrink pass on the next call.
      if(this.buttonSize < 64.0F && !this.buttonGrowing) {
         this.buttonSize += step * 3.0F;
         if(this.buttonSize >= 64.0F) {
            this.buttonSize = 64.0F;
         }
      } else {
         this.buttonGrowing = true;
      }

      // Shrinks until it reaches 44, then clears the flag, so growth resumes on the next call.
      if(this.buttonSize > 44.0F && this.buttonGrowing) {
         this.buttonSize -= step * 3.0F;
         if(this.buttonSize <= 44.0F) {
            this.buttonSize = 44.0F;
         }
      } else {
         this.buttonGrowing = false;
      }

      sprites.drawBitmap(R.drawable.new_but_hd, 192.0F - this.buttonSize / 2.0F, 250.0F - this.buttonSize / 2.0F + 32.0F, this.buttonSize, this.buttonSize);
   }
}
