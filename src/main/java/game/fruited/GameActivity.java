/*
 * Sets up the game's screen and holds the process-wide state that the rest of the game reads
 * through statics: option flags, the game mode, the top-10 tables and the online status. onCreate
 * must run first, because it fills instance, the three preference stores and the handler that the
 * static helpers and fetchScoresAsync rely on. Score tables come either from local preferences
 * through loadScores or from the score server through fetchScoresAsync, whose worker thread hands
 * its answer back through MessageHandler. Back presses and the saved-game or no-move alerts open
 * dialogs, and their listeners set the shared flags.
 */
package game.fruited;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;

import com.ishow.Show;
import com.tszmso.eatfruit.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.Adler32;

/**
 * The launcher activity: builds the screen, keeps the settings and the high-score tables, and
 * shows the game's dialogs.
 */
public final class GameActivity extends Activity {
   // Where scores are sent and tables fetched; the start run and the tests point it at the local stand-in.
   static String scoreServer = System.getProperty("fruited.scoreServer", "http://scores.example/scores/gamescore_fr2_an_v1.php");
   /**
    * Indexed by gameMode 0-4 in loadScores; each prefix is joined with "score", "name" or "level"
    * and a row index 0-9 to form one scorePrefs key.
    */
   private static final String[] SCORE_PREFIXES = {"fruited2v1.0.0_cl", "fruited2v1.0.0_sp", "fruited2v1.0.0_ta5", "fruited2v1.0.0_ta10", "fruited2v1.0.0_ta30"};

   /**
    * Set true when the exit, saved-game or no-move dialog opens; the dialog's listeners clear it
    * again.
    */
   static boolean menuOpen;
   static boolean submitPressed;
   static boolean paused;
   static boolean gameSettingsShown;
   static int savedGameState;
   static int gameMode;
   /**
    * Set by applyScoreResponse to 1 when a table fetch fails and to 2 once all ten rows are
    * stored.
    */
   static int onlineStatus;
   /**
    * 0 while a submit is in flight, then 1 when an answer arrives or 2 on failure.
    */
   static int submitStatus;
   static boolean scoreSubmitted;
   static int timeAttackMinutes;
   static int counter;
   static boolean altBackground;
   /**
    * The highest score and level across the current mode's ten local rows; each loadScores
    * recomputes them from zero.
    */
   static long topScore;
   static int topLevel;
   static boolean optionSound;
   static boolean optionSpecialSound;
   static boolean optionOnlineUpdate;
   static boolean optionPlainMode;
   static EditText nameInput;
   static SharedPreferences gamePrefs;
   static SharedPreferences.Editor prefsEditor;
   private static SharedPreferences settings;
   private static SharedPreferences scorePrefs;
   /**
    * Set in onCreate and read by saveSettings and fetchScoresAsync, so those must not run before
    * onCreate.
    */
   private static GameActivity instance;

   Show adShow;
   boolean backPending;
   boolean onlineEnabled;
   String selectedName;
   Button checkinButton;
   private MessageHandler handler;
   private GameView gameView;
   private SpriteButton backKey;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      instance = this;
      handler = new MessageHandler(this);
      settings = getSharedPreferences("fruited2v1.0.0_settings", MODE_PRIVATE);
      scorePrefs = getSharedPreferences("scorePref", MODE_PRIVATE);
      gamePrefs = getSharedPreferences("gameStatePref", MODE_PRIVATE);
      // One editor shared through the static field; onPause commits whatever has been put into it
      // since the last commit.
      prefsEditor = gamePrefs.edit();
      onlineEnabled = gamePrefs.getBoolean("OnlineState", true);
      // A stored timeout of 0, or no stored value, marks the first visit.
      GameView.firstMoreGamesVisit = gamePrefs.getLong("fruited2v1.0.0_cn_newtimeout", 0L) == 0L;

      int width = getResources().getDisplayMetrics().widthPixels;
      int height = getResources().getDisplayMetrics().heightPixels;
      AbsoluteLayout layout = new AbsoluteLayout(this);
      gameView = new GameView(this);
      gameView.setSize(width, height, true);
      gameView.createButtons();
      gameView.loadSounds();
      layout.addView(gameView, new AbsoluteLayout.LayoutParams(width, height, 0, 0));

      // The name field sits on the game-over screen's name frame (80, 219, 160x40 of 320x480).
      nameInput = new EditText(this);
      nameInput.setSingleLine(true);
      nameInput.setVisibility(View.INVISIBLE);
      // Scaled from the 320x480 layout, so on a 640x960 screen the field is 320x80 pixels at (160,
      // 438).
      layout.addView(nameInput, new AbsoluteLayout.LayoutParams(width / 2, height / 12, width / 4, height * 219 / 480));

      // Stands in for the check-in service, which is not rebuilt; it is only shown and hidden.
      checkinButton = new Button(this);
      checkinButton.setText(R.string.checkin);
      checkinButton.setVisibility(View.INVISIBLE);
      layout.addView(checkinButton, new AbsoluteLayout.LayoutParams(width / 4, height / 12, 0, 0));

      AdBannerHolder banner = new AdBannerHolder(this);
      banner.initShow("eatfruit");
      adShow = banner.getShow();
      // The banner takes the bottom 44 of 480 layout points; on a screen 960 pixels high it is 88
      // pixels tall and starts at y 872.
      banner.setLayoutBounds(0, height - height * 44 / 480, width, height * 44 / 480);
      layout.addView(adShow, banner.getLayoutParams());

      // Handed to onSelect so that a hardware back press acts like a tap on the on-screen back
      // button.
      backKey = new SpriteButton(this, R.drawable.backbtn, 0);
      setContentView(layout);
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Writes the game-state edits made since the last commit before the activity can be killed.
      prefsEditor.commit();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode != KeyEvent.KEYCODE_BACK) {
         return super.onKeyDown(keyCode, event);
      }
      // Only on the title, with view state 0 and renderer mode 0, does back ask to exit; on any
      // other screen it is routed as a tap on the back button.
      if (GameView.getState() == 0 && GameRenderer.getMode() == 0) {
         menuOpen = true;
         new AlertDialog.Builder(this).setMessage(R.string.exit_question)
            .setPositiveButton(R.string.exit, new ExitClickListener(this))
            .setNegativeButton(R.string.stay, new CloseClickListener(this))
            .setOnCancelListener(new FlagCancelListener(this)).show();
      } else {
         gameView.onSelect(backKey);
      }
      // Consuming the key keeps the system from finishing the activity by itself.
      return true;
   }

   MessageHandler getHandler() {
      return handler;
   }

   // Alerts 10-13: a saved game of that mode exists; 6: no moves are left on the board.
   void showResumeDialog(int alert) {
      menuOpen = true;
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // With no moves left, the only choice is to resume; cancelling goes through the reset
      // listener instead.
      if (alert == 6) {
         builder.setMessage(R.string.no_moves)
            .setPositiveButton(R.string.resume, new ResumeClickListener(this))
            .setOnCancelListener(new ResetCancelListener(this));
      } else {
         builder.setMessage(R.string.saved_game)
            .setPositiveButton(R.string.continue_game, new ModeClickListener(this, alert))
            .setNegativeButton(R.string.new_game, new LevelClickListener(this, alert))
            .setNeutralButton(R.string.cancel, new DialogClickListener(this))
            .setOnCancelListener(new DialogCancelListener(this));
      }
      builder.show();
   }

   void showOnlinePrompt() {
      new AlertDialog.Builder(this).setMessage(R.string.online_question)
         .setPositiveButton(R.string.online_off, new OnlineStateClickListener(this))
         .setNegativeButton(R.string.online_keep, new DismissClickListener(this))
         .setOnCancelListener(new DismissCancelListener(this)).show();
   }

   static boolean isSoundOn() {
      return settings.getBoolean("sound", true);
   }

   static boolean isSpecialSoundOn() {
      return settings.getBoolean("music", true);
   }

   /**
    * The store keys differ from the option names: "music" holds the special sound, "vibrate" the
    * online update and "tutorial" the plain mode, and saveSettings writes the same pairs.
    */
   static boolean isOnlineUpdateOn() {
      return settings.getBoolean("vibrate", true);
   }

   static boolean isPlainModeOn() {
      return settings.getBoolean("tutorial", false);
   }

   /**
    * commit() writes synchronously; the getters see the new values only when name is the settings
    * store opened in onCreate.
    */
   static void saveSettings(String name) {
      instance.getSharedPreferences(name, MODE_PRIVATE).edit().putBoolean("sound", optionSound).putBoolean("music", optionSpecialSound)
         .putBoolean("vibrate", optionOnlineUpdate).putBoolean("tutorial", optionPlainMode).commit();
   }

   // Starts the board in mode 10-13, new or from its saved state.
   static void startGameMode(int mode, boolean newGame) {
      // The mode is set before startGame so that the right mode's saved state is loaded or reset;
      // only then do the view and the board both enter state 1.
      FruitBoard.setGameMode(mode);
      FruitBoard.startGame(newGame);
      GameView.setState(1);
      FruitBoard.setState(1);
   }

   // The pending back press has been handled.
   static void clearBackPending(GameActivity activity) {
      activity.backPending = false;
   }

   static int getTimeAttackMinutes() {
      return timeAttackMinutes;
   }

   static void showLocalScores() {
      loadScores();
   }

   // Reads the local top-10 table of gameMode; the rows go to the table only while it shows My Phone.
   static void loadScores() {
      // gameMode must be 0-4 here, or the array index throws.
      String prefix = SCORE_PREFIXES[gameMode];
      topScore = 0L;
      topLevel = 0;
      for (int i = 0; i < 10; i++) {
         // Rows that were never stored read as score 0, level 0 and name "Player".
         long score = scorePrefs.getLong(prefix + "score" + i, 0L);
         int level = scorePrefs.getInt(prefix + "level" + i, 0);
         topScore = Math.max(topScore, score);
         topLevel = Math.max(topLevel, level);
         // With the online table showing, only topScore and topLevel change, so the fetched rows
         // are kept.
         if (GameRenderer.localTableShown) {
            GameRenderer.playerNames[i] = scorePrefs.getString(prefix + "name" + i, "Player");
            GameRenderer.playerScores[i] = score;
            GameRenderer.playerLevels[i] = level;
         }
      }
   }

   static void fetchWeeklyScores() {
      fetchScoresAsync(tableUrl("week"), false);
   }

   static void fetchMonthlyScores() {
      fetchScoresAsync(tableUrl("month"), false);
   }

   // The server's mode numbers, as FruitBoard.submitScore sends them.
   private static String tableUrl(String period) {
      // gameMode 0 maps to server mode 0, 1 to 2, and 2-4 to 1; the sub mode is 0 for modes 0 and
      // 1 and gameMode - 2 otherwise, so gameMode 3 with "week" asks for game_mode=1&sub_mode=1.
      int modeId = gameMode == 0 ? 0 : gameMode == 1 ? 2 : 1;
      int subId = gameMode < 2 ? 0 : gameMode - 2;
      return scoreServer + "?table=" + period + "&game_mode=" + modeId + "&sub_mode=" + subId;
   }

   // Fetches off the UI thread; the answer, or null on failure, reaches applyScoreResponse on the UI thread.
   static void fetchScoresAsync(final String url, final boolean isSubmit) {
      if (isSubmit) {
         // Reset before the thread starts, so the status reads as pending until the answer is
         // applied.
         submitStatus = 0;
      }
      // Read on the calling thread, so the worker posts to the handler of the activity that is
      // current at call time.
      final MessageHandler target = instance.handler;
      new Thread() {
         @Override
         public void run() {
            String text = null;
            try {
               HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
               connection.setConnectTimeout(5000);
               connection.setReadTimeout(5000);
               // Any status other than 200 leaves text null, which the receiving side treats as a
               // failure.
               if (connection.getResponseCode() == 200) {
                  InputStream in = connection.getInputStream();
                  ByteArrayOutputStream out = new ByteArrayOutputStream();
                  byte[] buffer = new byte[1024];
                  // read returns -1 at the end of the stream; the > 0 test also stops on a
                  // zero-length read.
                  for (int n; (n = in.read(buffer)) > 0; ) {
                     out.write(buffer, 0, n);
                  }
                  in.close();
                  text = out.toString("UTF-8");
               }
               connection.disconnect();
            } catch (Exception e) {
               // Any connect, read or decode error also leaves text null.
               e.printStackTrace();
            }
            // Posted in every case, failure included, so each fetch ends in exactly one UI-thread
            // update.
            target.post(new ShowDialogTask(text, isSubmit));
         }
      }.start();
   }

   // isSubmit true: the answer to a submit; false: a table, one "name<TAB>score<TAB>level" line a row.
   static void applyScoreResponse(String text, boolean isSubmit) {
      if (isSubmit) {
         // A submit's body is ignored: any answer counts as success (1), and no answer counts as
         // failure (2).
         submitStatus = text == null ? 2 : 1;
         return;
      }
      if (text == null) {
         onlineStatus = 1;
         return;
      }
      String[] rows = text.split("\n");
      for (int i = 0; i < 10; i++) {
         // Rows past the end of the answer, or rows with other than three fields, become "-" with
         // 0 and 0; a four-line answer fills rows 0-3 and blanks rows 4-9. A non-numeric score or
         // level throws NumberFormatException.
         String[] row = i < rows.length ? rows[i].split("\t") : new String[0];
         boolean filled = row.length == 3;
         GameRenderer.playerNames[i] = filled ? row[0] : "-";
         GameRenderer.playerScores[i] = filled ? Long.parseLong(row[1]) : 0L;
         GameRenderer.playerLevels[i] = filled ? Integer.parseInt(row[2]) : 0;
      }
      // Set only after all ten rows have been written.
      onlineStatus = 2;
   }

   static int adler32(String text) {
      Adler32 checksum = new Adler32();
      // getBytes uses the platform default charset, and the cast turns checksum values at or above
      // 2^31 negative.
      checksum.update(text.getBytes());
      return (int) checksum.getValue();
   }
}
