/*
 * Runs the whole game screen on one SurfaceView. It builds every on-screen button from coordinates
 * laid out for a 320x480 reference screen, draws the loading image, the menu pages or the board on
 * each frame, and turns touches into button presses or board tile selections. The static state
 * field picks which screen onDraw renders, GameRenderer's mode number picks the menu page, and
 * onSelect moves between both when a button fires. Touch handling and drawing share two volatile
 * flags, so a touch is never handled in the middle of a frame. setSize must run before
 * createButtons, and both before the first frame; loadSounds must run before any sound plays.
 * Screen changes that the activity must act on are posted to GameActivity's handler as messages
 * carrying a "decide" string.
 */
package game.fruited;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tszmso.eatfruit.R;

/**
 * Every button created here reports back to this view, through onSelect for plain buttons and
 * onToggle for the settings switches.
 */
public final class GameView extends SurfaceView implements SurfaceHolder.Callback, ItemToggleListener, ItemSelectListener 
{
	/**
	 * Cast to GameActivity wherever a handler message is sent, so the view must be built with a
	 * GameActivity as its context.
	 */
	private Context context;
	
	/**
	 * Both threads are created in the constructor but are started only in surfaceCreated.
	 */
	private DrawThread renderThread;
	private SurfaceHolder holder;
	private Canvas canvas;
	
	private UpdateThread loader;
	
	/**
	 * Copy of FruitBoard.getState(), read once per game frame and then used to choose which
	 * in-game buttons to show.
	 */
	private int boardState;
	// 0 = menu, 1 = game, 2 = loading screen
	private static int state;
	
	/**
	 * Static and null until the first onDraw builds it, so getRenderer returns null before the
	 * first frame.
	 */
	private static SpriteDrawer renderer;
	/**
	 * Draws the menu pages; onSelect puts decoded page bitmaps into its background field and the
	 * back button drops them.
	 */
	private GameRenderer menuRenderer;
	
	/**
	 * Decoded on the first frame, drawn while state is 2, then recycled and cleared on the first
	 * menu frame.
	 */
	private Bitmap loadingBitmap;
	private int width;
	private int height;
	
	/**
	 * All button fields are filled by createButtons and are used without null checks in
	 * dispatchTouch and onDraw, so createButtons must finish before the first touch or frame.
	 */
	private static SpriteButton backButton;
	private static SpriteButton classicButton;
	private static SpriteButton scorePanicButton;
	private static SpriteButton timeAttackButton;
	private static SpriteButton continuousButton;
	private static SpriteButton resumeButton;
	private static SpriteButton mainMenuButton;
	private static SpriteButton settingButton;
	private static SpriteButton retryButton;
	private static SpriteButton nextButton;
	private static SpriteButton pauseButton;
	public static SpriteButton hintButton;
	private static SpriteButton newGameButton;
	private static SpriteButton settingsMenuButton;
	private static SpriteButton highScoresButton;
	private static SpriteButton moreGamesButton;
	private static SpriteButton selectScreenButton;
	private static SpriteButton onlineTabButton;
	private static SpriteButton myPhoneTabButton;
	private static SpriteButton submitButton;
	private static SpriteButton scoreButton;
	private static SpriteButton specialSoundToggle;
	private static SpriteButton plainModeToggle;
	private static SpriteButton gameSoundToggle;
	private static SpriteButton onlineUpdateToggle;
	private static SpriteButton rateItButton;
	private static SpriteButton helpButton;
	private static SpriteButton aboutButton;
	private static SpriteButton gameModeButton;
	private static SpriteButton gamePlayButton;
	
	/**
	 * These three take the same rectangles as the classic, score panic and continuous buttons; the
	 * pages that enable them (modes 10 and 32) never enable those others.
	 */
	private static SpriteButton fiveMinButton;
	private static SpriteButton tenMinButton;
	private static SpriteButton thirtyMinButton;
	
	private SpriteButton weeklyButton;
	private SpriteButton monthlyButton;
    
    /**
     * Shared by every bitmap decoded in this class.
     */
    private static BitmapFactory.Options decodeOptions;
	
	/**
	 * Static sound pool and the ids returned by its load calls; playSound maps small codes onto
	 * these ids.
	 */
	private static SoundPool soundPool;
    private static int buttonSoundId;
    private static int startSoundId;
    private static int monkSoundId;
    private static int sqrSoundId;
    private static int beepSoundId;
    private static int lifeOutSoundId;
    private static int superbSoundId;
    private static int goodSoundId;
    private static int toneSoundId;
    private static int fantasticSoundId;
    private static int excellentSoundId;
    private static int incredibleSoundId; 
    private static int successSoundId;
    
    /**
     * Each send obtains a fresh Message from the activity's handler into this field before filling
     * it.
     */
    private static Message message;
    /**
     * One Bundle is passed to every message sent from this view, and this code only puts keys into
     * it and never removes any.
     */
    private Bundle messageData;
    
    /**
     * touchPending is raised by the touch side and drawing by the frame side; each side waits
     * while the other's flag is up.
     */
    public static volatile boolean touchPending = false;
    public static volatile boolean drawing = false;
    
    /**
     * Static, but the constructor resets it to false, so a new view builds its own renderer on its
     * first frame.
     */
    private static boolean initialized;
    private boolean scaleBitmaps;
    
    /**
     * Both set to the current frameTime by a down event that no button took.
     */
    private static double lastTouchTime;
    private static double touchStartTime;
    /**
     * Level index 0 to 8 picked on the level grid (mode 101); a touch in a gap between cells
     * leaves the previous value.
     */
    private static int selectedLevel;
    
    /**
     * Static and true until the more-games button is first pressed; while true, the main menu also
     * calls drawNewButton.
     */
    public static boolean firstMoreGamesVisit = true;
    
    /**
     * Drag state for the help pages: the last touch y, whether the last move went up the screen,
     * and the step added to GameRenderer.dragOffset per move.
     */
    private int lastTouchY = 0;
    private boolean scrollDown = false;
    
    private float scrollSpeed;
    
    /**
     * Starts true; onDraw clears it after posting "loaded" on the first menu frame, and
     * onTouchEvent ignores all touches until then.
     */
    boolean loadedReported = true; 
    private boolean pendingFlag = false;
    
    /**
     * Timing shared with the board update: frameTime is read at the start of each frame and
     * lastFrameTime holds the previous frame's value.
     */
    static long frameTime;
    static long lastFrameTime;
    /**
     * FPS bookkeeping: frames counted since fpsWindowStart, folded into fps about once a second.
     */
    private static long fpsWindowStart;
    private static int frameCount;
    private static double fps;
    private static int displayFps;
    /**
     * Loaded from the app's assets in the constructor and public so other drawing code can use it.
     */
    public static Typeface font;
    
    /**
     * Cleared before a down event is dispatched to the buttons and set by onSelect, so
     * onTouchEvent can tell whether a button took the touch.
     */
    private static boolean touchConsumed = false;
    
    /**
     * Remembers whether the online table shows the monthly or the weekly period, so the retry
     * button refetches the same one.
     */
    private boolean monthlyMode = false;
	
	/**
	 * Registers this view as the surface callback and sets state 2, so frames drawn before the
	 * menu is ready show the loading image.
	 */
	public GameView(Context context) 
	{
		super(context);
		
		this.context = context;
		
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		
		loader = new UpdateThread(context, this);
		
		renderThread = new DrawThread(holder, this);
		state = 2;
		
		menuRenderer = new GameRenderer();
		
		messageData = new Bundle();
		
		// Resets the static flag so this instance's first onDraw creates a new SpriteDrawer bound
		// to this view.
		initialized = false;
        loadingBitmap = null;
        
        // RGB_565 stores 2 bytes per pixel and has no alpha; inScaled false together with
        // inDensity 0 decodes resources at their pixel size without density scaling.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;
        decodeOptions.inSampleSize = 1;
        decodeOptions.inScaled = false;
        decodeOptions.inDensity = 0;
        decodeOptions.inDither = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        
        font = Typeface.createFromAsset(context.getAssets(), "calibri.ttf");
	}

	/**
	 * Static, so any class can read or switch the screen; the values are those listed on the
	 * field.
	 */
	public static int getState() 
	{
		return state;
	}

	public static void setState(int state) 
	{
		GameView.state = state;
	}
	
    /**
     * Board counterpart of dispatchTouch: raises touchPending first so a starting frame waits,
     * polls every 3 ms until the current frame lowers drawing, then selects the tile.
     */
    private static void forwardTouch(int row, int column)
    {
    	touchPending = true;
    	
    	while(drawing)
    		try 
    		{
				Thread.sleep(3);
			} 
    		catch (Exception e) {e.printStackTrace();}
    	
    	FruitBoard.selectTile(row, column);
    	touchPending = false;
    }
    
    /**
     * Offers the event to every button in turn while no frame is running. onDraw sets each
     * button's enabled flag on every frame, and that is the only per-screen filtering here, so the
     * touch must be handled before the flags change.
     */
    private void dispatchTouch(int x, int y, int action)
    {
		int phase = 4;
    	touchPending = true;
    	
    	while(drawing)
    		try { Thread.sleep(10); } 
    		catch (Exception e) {e.printStackTrace();}
    	
    	// Every button gets the same phase value and the same order on down as on up, whatever
    	// screen is showing.
    	if (action == MotionEvent.ACTION_DOWN)
    	{
    		phase = 4;
    				
    		submitButton.handleTouch(x, y, phase);
    		scoreButton.handleTouch(x, y, phase);
    		newGameButton.handleTouch(x, y, phase);
    		moreGamesButton.handleTouch(x, y, phase);
    		highScoresButton.handleTouch(x, y, phase);
    		settingsMenuButton.handleTouch(x, y, phase);
    		backButton.handleTouch(x, y, phase);
    		classicButton.handleTouch(x, y, phase);
    		scorePanicButton.handleTouch(x, y, phase);
    		timeAttackButton.handleTouch(x, y, phase);
    		continuousButton.handleTouch(x, y, phase);
    		fiveMinButton.handleTouch(x, y, phase);
    		tenMinButton.handleTouch(x, y, phase);
    		thirtyMinButton.handleTouch(x, y, phase);
    		helpButton.handleTouch(x, y, phase);
    		aboutButton.handleTouch(x, y, phase);
    		gameModeButton.handleTouch(x, y, phase);
    		gamePlayButton.handleTouch(x, y, phase);
    		    		    		
    		resumeButton.handleTouch(x, y, phase);
    		mainMenuButton.handleTouch(x, y, phase);
    		settingButton.handleTouch(x, y, phase);
    		nextButton.handleTouch(x, y, phase);
    		selectScreenButton.handleTouch(x, y, phase);
    		pauseButton.handleTouch(x, y, phase);
    		hintButton.handleTouch(x, y, phase);
    		myPhoneTabButton.handleTouch(x, y, phase);
    		onlineTabButton.handleTouch(x, y, phase);
    		weeklyButton.handleTouch(x, y, phase);
    		monthlyButton.handleTouch(x, y, phase);
    		gameSoundToggle.handleTouch(x, y, phase);
    		plainModeToggle.handleTouch(x, y, phase);
    		onlineUpdateToggle.handleTouch(x, y, phase);
    		specialSoundToggle.handleTouch(x, y, phase);
    		retryButton.handleTouch(x, y, phase);
    		rateItButton.handleTouch(x, y, phase);

    	}
    	
    	if (action == MotionEvent.ACTION_UP)
    	{
    		
    		phase = 3;
    		
    		submitButton.handleTouch(x, y, phase);
    		scoreButton.handleTouch(x, y, phase);
    		newGameButton.handleTouch(x, y, phase);
    		moreGamesButton.handleTouch(x, y, phase);
    		highScoresButton.handleTouch(x, y, phase);
    		settingsMenuButton.handleTouch(x, y, phase);
    		backButton.handleTouch(x, y, phase);
    		classicButton.handleTouch(x, y, phase);
    		scorePanicButton.handleTouch(x, y, phase);
    		timeAttackButton.handleTouch(x, y, phase);
    		continuousButton.handleTouch(x, y, phase);
    		fiveMinButton.handleTouch(x, y, phase);
    		tenMinButton.handleTouch(x, y, phase);
    		thirtyMinButton.handleTouch(x, y, phase);
    		helpButton.handleTouch(x, y, phase);
    		aboutButton.handleTouch(x, y, phase);
    		gameModeButton.handleTouch(x, y, phase);
    		gamePlayButton.handleTouch(x, y, phase);
    		    		    		
    		resumeButton.handleTouch(x, y, phase);
    		mainMenuButton.handleTouch(x, y, phase);
    		settingButton.handleTouch(x, y, phase);
    		nextButton.handleTouch(x, y, phase);
    		selectScreenButton.handleTouch(x, y, phase);
    		pauseButton.handleTouch(x, y, phase);
    		hintButton.handleTouch(x, y, phase);
    		myPhoneTabButton.handleTouch(x, y, phase);
    		onlineTabButton.handleTouch(x, y, phase);
    		weeklyButton.handleTouch(x, y, phase);
    		monthlyButton.handleTouch(x, y, phase);
    		gameSoundToggle.handleTouch(x, y, phase);
    		plainModeToggle.handleTouch(x, y, phase);
    		onlineUpdateToggle.handleTouch(x, y, phase);
    		specialSoundToggle.handleTouch(x, y, phase);
    		retryButton.handleTouch(x, y, phase);
    		rateItButton.handleTouch(x, y, phase);
    		    		
    	}
    	
    	// Must be cleared on every path, or onDraw would wait forever in its touchPending loop.
    	touchPending = false;
    }
    
    /**
     * Maps a reference y in 480-pixel space to screen pixels, rounded to nearest. On an
     * 800-pixel-high screen, 72 gives 72*800/480 = 120.0, then +0.5 truncates to 120. The product
     * original*height is taken in int before the float cast, so it must fit an int.
     */
    private static int scaleY(int original, int height)
    {
    	return (int) (((float) (original * height)/480f) + 0.5f);
    }
    
    /**
     * Same rule for x with a 320-pixel reference width. On a 480-pixel-wide screen, 130 gives
     * 130*480/320 = 195.
     */
    private static int scaleX(int original, int width)
    {
    	return (int) (((float) (original * width)/320f) + 0.5f);
    }
    
    /**
     * Hands the URL to whatever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if no app does.
     */
    private void openUrl(String url)
    {
    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	context.startActivity(i);
    }
    
    /**
     * Codes 0 to 12 each play one loaded sound at priority 1 with no loop and normal rate; code 3
     * plays at 0.75 volume, and any other code plays nothing. soundPool must have been set by
     * loadSounds first.
     */
    public static void playSound(int sound)
    {
    	switch (sound)
    	{
    	    case 0: soundPool.play(successSoundId, 1f, 1f, 1, 0, 1f); break;
    		case 1: soundPool.play(startSoundId, 1f, 1f, 1, 0, 1f); break;
    		case 2: soundPool.play(monkSoundId, 1f, 1f, 1, 0, 1f); break;
    		case 3: soundPool.play(beepSoundId, 0.75f, 0.75f, 1, 0, 1f); break;
    		case 4: soundPool.play(sqrSoundId, 1f, 1f, 1, 0, 1f); break;
    		case 5: soundPool.play(lifeOutSoundId, 1f, 1f, 1, 0, 1f); break;
    		case 6: soundPool.play(superbSoundId, 1f, 1f, 1, 0, 1f); break;
    		case 7: soundPool.play(goodSoundId, 1f, 1f, 1, 0, 1f); break;
    		case 8: soundPool.play(incredibleSoundId, 1f, 1f, 1, 0, 1f); break;
    		case 9: soundPool.play(fantasticSoundId, 1f, 1f, 1, 0, 1f); break;
    		case 10: soundPool.play(excellentSoundId, 1f, 1f, 1, 0, 1f); break;
    		case 11: soundPool.play(toneSoundId, 1f, 1f, 1, 0, 1f); break;
    		case 12: soundPool.play(buttonSoundId, 1f, 1f, 1, 0, 1f); break;
    	}   	
    }
    
    /**
     * Last cell picked on the level grid by onTouchEvent.
     */
    public static int getSelectedLevel()
    {
    	return selectedLevel;
    }
    
    // Freezes the running game and shows the in-game menu
    public static void pauseGame()
    {  
        // Records how far the current minute has run on the board's clock; the two start times
        // below are then set from this value and currentTime.
        FruitBoard.pausedMinuteMs = FruitBoard.currentTime - FruitBoard.minuteStartTime;
        
        FruitBoard.minuteStartTime = FruitBoard.currentTime - FruitBoard.pausedMinuteMs;
        FruitBoard.gameStart = FruitBoard.currentTime - FruitBoard.pausedMinuteMs;
        
        // Board state 2 is drawn by onDraw as the in-game menu; the resume button clears these
        // same two flags.
        FruitBoard.paused = true;
        FruitBoard.awaitingInput = true;
        
        FruitBoard.setState(2);
    }
    
    /**
     * Null until the first onDraw has run.
     */
    public static SpriteDrawer getRenderer()
    {
    	return renderer;
    }
    
    public DrawThread getRenderThread()
    {
    	return renderThread;
    }
    
    public void loadSounds()
    {
    	// A maximum of one stream limits playback to a single sound at a time. Loading is
    	// asynchronous, so a sound requested before its load finishes may not play.
    	soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    	buttonSoundId = soundPool.load(context, R.raw.button_21, 1);
    	startSoundId = soundPool.load(context, R.raw.start, 1);
    	monkSoundId = soundPool.load(context, R.raw.monk_exited_edit, 1);
    	sqrSoundId = soundPool.load(context, R.raw.sqr2, 1);
    	beepSoundId = soundPool.load(context, R.raw.beep2, 1);
    	lifeOutSoundId = soundPool.load(context, R.raw.lifeout, 1);
    	superbSoundId = soundPool.load(context, R.raw.superb, 1);
    	goodSoundId = soundPool.load(context, R.raw.good, 1);
    	fantasticSoundId = soundPool.load(context, R.raw.fantastic, 1);
    	excellentSoundId = soundPool.load(context, R.raw.excellent, 1);
    	incredibleSoundId = soundPool.load(context, R.raw.incredible, 1);
    	toneSoundId = soundPool.load(context, R.raw.tone, 1);
    	successSoundId = soundPool.load(context, R.raw.success, 1);
    }
    
    /**
     * Needs width and height from setSize. Buttons that get no bounds where they are created get
     * them at the end of this method.
     */
    public void createButtons()
    {
    	newGameButton = new SpriteButton(context, R.drawable.fr2newgame, 0);
    	newGameButton.setSelectListener(this);
    	settingsMenuButton = new SpriteButton(context, R.drawable.fr2settings, 0);
    	settingsMenuButton.setSelectListener(this);
    	highScoresButton = new SpriteButton(context, R.drawable.fr2highscores, 0);
    	highScoresButton.setSelectListener(this);
    	moreGamesButton = new SpriteButton(context, R.drawable.fr2moregames, 0);
    	moreGamesButton.setSelectListener(this);
    	helpButton = new SpriteButton(context, R.drawable.fr2_help, 0);
    	helpButton.setSelectListener(this);
    	aboutButton = new SpriteButton(context, R.drawable.fr2_about, 0);
    	aboutButton.setSelectListener(this);
    	backButton = new SpriteButton(context, R.drawable.backbtn, 0);
    	backButton.setSelectListener(this);
    	
    	classicButton = new SpriteButton(context, R.drawable.fr2classic_130x80, 0);
    	// The rectangle is given as reference x, y, width and height. At 480x800 this button
    	// becomes x 3, y 120, 195 wide and 133 high.
    	classicButton.setBounds(scaleX(2, width), scaleY(72, height), scaleX(130, width), scaleY(80, height));
    	classicButton.setSelectListener(this);
    	scorePanicButton = new SpriteButton(context, R.drawable.fr2scorepanic_135x85, 0);
    	scorePanicButton.setBounds(scaleX(153, width), scaleY(72, height), scaleX(135, width), scaleY(85, height));
    	scorePanicButton.setSelectListener(this);
    	timeAttackButton = new SpriteButton(context, R.drawable.fr2timeattack_120x95, 0);
    	timeAttackButton.setBounds(scaleX(10, width), scaleY(179, height), scaleX(120, width), scaleY(95, height));
    	timeAttackButton.setSelectListener(this);
    	continuousButton = new SpriteButton(context, R.drawable.fr2continuous_130x85, 0);
    	continuousButton.setBounds(scaleX(178, width), scaleY(179, height), scaleX(130, width), scaleY(85, height));
    	continuousButton.setSelectListener(this);
    	
    	fiveMinButton = new SpriteButton(context, R.drawable.fivemin_btn, 0);
    	fiveMinButton.setBounds(scaleX(2, width), scaleY(72, height), scaleX(130, width), scaleY(80, height));
    	fiveMinButton.setSelectListener(this);
    	tenMinButton = new SpriteButton(context, R.drawable.tenmin_btn, 0);
    	tenMinButton.setBounds(scaleX(153, width), scaleY(72, height), scaleX(135, width), scaleY(85, height));
    	tenMinButton.setSelectListener(this);
    	thirtyMinButton = new SpriteButton(context, R.drawable.thirtymin_btn, 0);
    	thirtyMinButton.setBounds(scaleX(178, width), scaleY(179, height), scaleX(130, width), scaleY(85, height));
    	thirtyMinButton.setSelectListener(this);
    	
    	// The in-game menu column sits at reference x 107: resume at y 179, settings at 241 and
    	// main menu at 302.
    	resumeButton = new SpriteButton(context, R.drawable.resume_btn, 0);
    	resumeButton.setBounds(scaleX(107, width), scaleY(179, height), scaleX(114, width), scaleY(44, height));
    	resumeButton.setSelectListener(this);
    	mainMenuButton = new SpriteButton(context, R.drawable.mainmenu_btn, 0);
    	mainMenuButton.setBounds(scaleX(107, width), scaleY(302, height), scaleX(114, width), scaleY(44, height));
    	mainMenuButton.setSelectListener(this);
    	settingButton = new SpriteButton(context, R.drawable.setting_btn, 0);
    	settingButton.setBounds(scaleX(107, width), scaleY(241, height), scaleX(114, width), scaleY(44, height));
    	settingButton.setSelectListener(this);
    	selectScreenButton = new SpriteButton(context, R.drawable.selectscreen_btn, 0);
    	selectScreenButton.setBounds(scaleX(201, width), scaleY(398, height), scaleX(116, width), scaleY(34, height));
    	selectScreenButton.setSelectListener(this);
    	pauseButton = new SpriteButton(context, R.drawable.pause1_btn, 0);
    	pauseButton.setBounds(scaleX(2, width), scaleY(404, height), scaleX(80, width), scaleY(30, height));
    	pauseButton.setSelectListener(this);
    	hintButton = new SpriteButton(context, R.drawable.hint1_btn, 0);
    	hintButton.setBounds(scaleX(238, width), scaleY(404, height), scaleX(80, width), scaleY(30, height));
    	hintButton.setSelectListener(this);
    	gameModeButton = new SpriteButton(context, R.drawable.fr2_gamemode, 0);
    	gameModeButton.setBounds(scaleX(83, width), scaleY(150, height), scaleX(130, width), scaleY(85, height));
    	gameModeButton.setSelectListener(this);
    	gamePlayButton = new SpriteButton(context, R.drawable.fr2_gameplay, 0);
    	gamePlayButton.setBounds(scaleX(166, width), scaleY(248, height), scaleX(130, width), scaleY(85, height));
    	gamePlayButton.setSelectListener(this);
    	
    	// Bounds for these three are set at the end of this method with the main menu buttons.
    	nextButton = new SpriteButton(context, R.drawable.fr2_next_btn, 0);
    	nextButton.setSelectListener(this);
    	submitButton = new SpriteButton(context, R.drawable.submit_fr2, 0);
    	submitButton.setSelectListener(this);
    	scoreButton = new SpriteButton(context, R.drawable.score_fr2, 0);
    	scoreButton.setSelectListener(this);
    	
    	myPhoneTabButton = new SpriteButton(context, R.drawable.myphone_tab_fr2, 0);
    	myPhoneTabButton.setBounds(scaleX(26, width), scaleY(149, height), scaleX(128, width), scaleY(32, height));
    	myPhoneTabButton.setSelectListener(this);
    	onlineTabButton = new SpriteButton(context, R.drawable.onlinetab_fr2, 0);
    	onlineTabButton.setBounds(scaleX(154, width), scaleY(149, height), scaleX(128, width), scaleY(32, height));
    	onlineTabButton.setSelectListener(this);
    	
    	weeklyButton = new SpriteButton(context, R.drawable.weeklygl, 0);
    	weeklyButton.setBounds(scaleX(44, width), scaleY(187, height), scaleX(128, width), scaleY(32, height));
    	weeklyButton.setSelectListener(this);
    	monthlyButton = new SpriteButton(context, R.drawable.monthlydk, 0);
    	monthlyButton.setBounds(scaleX(172, width), scaleY(187, height), scaleX(128, width), scaleY(32, height));
    	monthlyButton.setSelectListener(this);
    	
    	retryButton = new SpriteButton(context, R.drawable.retry_btn, 0);
    	retryButton.setBounds(scaleX(115, width), scaleY(340, height), scaleX(100, width), scaleY(35, height));
    	retryButton.setSelectListener(this);
    	rateItButton = new SpriteButton(context, R.drawable.rateit_btn, 0);
    	rateItButton.setBounds(scaleX(232, width), scaleY(330, height), scaleX(88, width), scaleY(44, height));
    	rateItButton.setSelectListener(this);
    	
    	// Settings toggles carry their index (0-3) instead of a drawable id
    	gameSoundToggle = new SpriteButton(context, 0, 1);
    	gameSoundToggle.setBounds(scaleX(65, width), scaleY(138, height), scaleX(195, width), scaleY(50, height));
    	gameSoundToggle.setToggleListener(this);
    	// Starts each switch from the stored setting and copies it into the matching option field,
    	// so the switch image and GameActivity's option agree before any toggle.
    	if (GameActivity.isSoundOn())
    	{
    		gameSoundToggle.setToggled(true);
    		GameActivity.optionSound = true;
    		gameSoundToggle.setImage(R.drawable.gamesound_on);
    	}
    	else
    	{
    		gameSoundToggle.setToggled(false);
    		GameActivity.optionSound = false;
    		gameSoundToggle.setImage(R.drawable.gamesound_off);
    	}
    	
    	specialSoundToggle = new SpriteButton(context, 1, 1);
    	specialSoundToggle.setBounds(scaleX(65, width), scaleY(188, height), scaleX(195, width), scaleY(50, height));
    	specialSoundToggle.setToggleListener(this);
    	if (GameActivity.isSpecialSoundOn())
    	{
    		specialSoundToggle.setToggled(true);
    		GameActivity.optionSpecialSound = true;
    		specialSoundToggle.setImage(R.drawable.specialsound_on);
    	}
    	else
    	{
    		specialSoundToggle.setToggled(false);
    		GameActivity.optionSpecialSound = false;
    		specialSoundToggle.setImage(R.drawable.specialsound_off);
    	}
    	
    	onlineUpdateToggle = new SpriteButton(context, 2, 1);
    	onlineUpdateToggle.setBounds(scaleX(65, width), scaleY(238, height), scaleX(195, width), scaleY(50, height));
    	onlineUpdateToggle.setToggleListener(this);
    	if (GameActivity.isOnlineUpdateOn())
    	{
    		onlineUpdateToggle.setToggled(true);
    		GameActivity.optionOnlineUpdate = true;
    		onlineUpdateToggle.setImage(R.drawable.olsupdate_on);
    	}
    	else
    	{
    		onlineUpdateToggle.setToggled(false);
    		GameActivity.optionOnlineUpdate = false;
    		onlineUpdateToggle.setImage(R.drawable.olsupdate_off);
    	}
    	
    	plainModeToggle = new SpriteButton(context, 3, 1);
    	plainModeToggle.setBounds(scaleX(65, width), scaleY(288, height), scaleX(195, width), scaleY(50, height));
    	plainModeToggle.setToggleListener(this);
    	if (GameActivity.isPlainModeOn())
    	{
    		plainModeToggle.setToggled(true);
    		GameActivity.optionPlainMode = true;
    		plainModeToggle.setImage(R.drawable.plainmode_on);
    	}
    	else
    	{
    		plainModeToggle.setToggled(false);
    		GameActivity.optionPlainMode = false;
    		plainModeToggle.setImage(R.drawable.plainmode_off);
    	}
    	
    	// mainMenuButton's bounds are changed again on the game-over screen; the new-game button
    	// restores them.
    	newGameButton.setBounds(scaleX(3, width), scaleY(75, height), scaleX(128, width), scaleY(83, height));
    	settingsMenuButton.setBounds(scaleX(105, width), scaleY(128, height), scaleX(122, width), scaleY(80, height));
    	highScoresButton.setBounds(scaleX(171, width), scaleY(196, height), scaleX(114, width), scaleY(75, height));
    	moreGamesButton.setBounds(scaleX(205, width), scaleY(270, height), scaleX(100, width), scaleY(63, height));
    	helpButton.setBounds(scaleX(225, width), scaleY(332, height), scaleX(75, width), scaleY(50, height));
    	aboutButton.setBounds(scaleX(223, width), scaleY(387, height), scaleX(71, width), scaleY(44, height));
    	backButton.setBounds(scaleX(5, width), scaleY(392, height), scaleX(45, width), scaleY(45, height));
    	nextButton.setBounds(scaleX(122, width), scaleY(359, height), scaleX(85, width), scaleY(74, height));
    	submitButton.setBounds(scaleX(105, width), scaleY(344, height), scaleX(114, width), scaleY(44, height));
    	scoreButton.setBounds(scaleX(105, width), scaleY(344, height), scaleX(114, width), scaleY(44, height));
    }

	/**
	 * Sizes come from setSize instead of this callback, so a surface size change does not move any
	 * button.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		//Do nothing
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// Clears any pause left by surfaceDestroyed before deciding whether to start the threads.
		renderThread.setPaused(false);

		if (!GameActivity.paused)
		{
			// A Thread object can be started only once, so this branch must not run twice for the
			// same GameView; both threads are started together here.
			renderThread.setRunning(true);
			UpdateThread.requestUpdate();
			renderThread.start();
			loader.start();
			GameActivity.paused = false;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// Only pauses drawing; the update thread keeps its own state.
		renderThread.setPaused(true);
	}
	
	/**
	 * Must be called before createButtons and before the first onDraw. Both read width and height,
	 * and the renderer is given scaleBitmaps.
	 */
	public void setSize(int width, int height, boolean scaleBitmaps)
	{
		this.width = width;
		this.height = height;
		this.scaleBitmaps = scaleBitmaps;
	}

	/**
	 * Runs the action of whichever plain button fired, chosen by the resource id the button was
	 * built with. Every case that leaves a game or changes the menu page also sets state and the
	 * GameRenderer mode together, and onDraw enables only the matching buttons on the next frame.
	 */
	@Override
	public void onSelect(SpriteButton button) 
	{
		// Tells onTouchEvent that a button took the current touch, so the same touch is not also
		// sent to the board or the menu page logic.
		touchConsumed = true;
		
		// Only a request to the VM; it may do nothing.
		System.gc();

		// Read before the switch changes the mode, so the check after the switch can tell whether
		// the press came from the main menu (mode 0).
		int originalMode = GameRenderer.getMode(); 
		
		// The click plays before the action, so it also sounds for a pause press that is refused
		// below.
		if(GameActivity.optionSound) 
			playSound(12);
		
		switch(button.getResourceId())
		{
		  // Back behaves differently on each menu page; outside the menu it only closes the
		  // in-game settings page.
		  case R.drawable.backbtn:
		  {
			  int currentState = state;
			  int mode = GameRenderer.getMode();
			  
			  if (currentState == 0)
      		  {
				  // Each branch steps back one page: help (50), about (51), settings (2) and
				  // unlisted pages go to the main menu (0), help pages 501 and 502 go to help,
				  // time-attack length (10) goes to mode select (1), level grid (101) goes to 10,
				  // tables 30 and 31 and picker 32 go to 3, and time-attack tables 320, 321 and
				  // 323 go to 32.
				  if (mode == 50)
				  {
					  GameRenderer.setMode(0);
					  
					  // Posts a "decide" message to the activity's handler, as each return to the
					  // main menu below does.
					  message = ((GameActivity) context).getHandler().obtainMessage();
					  messageData.putString("decide", "heyzap");
					  message.setData(messageData);
					  ((GameActivity) context).getHandler().sendMessage(message);
				  }
				  else if (mode == 501 || mode == 502)
				  {
					  GameRenderer.setMode(50);
					  
					  // Drops the reference to the page bitmap decoded by the game-mode, game-play
					  // or about cases.
					  if (menuRenderer.background != null)
						  menuRenderer.background = null;
				  }
				  else if (mode == 51)
				  {
					  GameRenderer.setMode(0);
					  
					  GameRenderer.creditsPaused = false;
					  
					  if (menuRenderer.background != null)
						  menuRenderer.background = null;
					  
					  message = ((GameActivity) context).getHandler().obtainMessage();
					  messageData.putString("decide", "heyzap");
					  message.setData(messageData);
					  ((GameActivity) context).getHandler().sendMessage(message);
				  }
				  else if (mode == 10)
				  {
					  GameRenderer.setMode(1);
				  }
				  else if (mode == 32 || mode == 30 || mode == 31)
				  {
					  // Resets the online status and returns to the local table, so the next table
					  // page starts from the phone's scores.
					  GameActivity.onlineStatus = 0;
					  GameRenderer.localTableShown = true;
					  GameRenderer.connectionFailed = false;
					  GameRenderer.setMode(3);
				  }
				  else if (mode == 320 || mode == 321 || mode == 323)
				  {
					  GameActivity.onlineStatus = 0;
					  GameRenderer.localTableShown = true;
					  GameRenderer.connectionFailed = false;
					  GameRenderer.setMode(32);
				  }
				  else if (mode == 101)
				  {
					  GameRenderer.setMode(10);
				  }
				  else if (mode == 2)
				  {
					  GameRenderer.setMode(0);
			          // Leaving the settings page is where the switch values are written out
			          // through GameActivity.saveSettings.
			          GameActivity.saveSettings("fruited2v1.0.0_settings");
			          
			          message = ((GameActivity) context).getHandler().obtainMessage();
					  messageData.putString("decide", "heyzap");
					  message.setData(messageData);
					  ((GameActivity) context).getHandler().sendMessage(message);
				  }
				  else
				  {
					  GameRenderer.setMode(0);
					  
					  message = ((GameActivity) context).getHandler().obtainMessage();
					  messageData.putString("decide", "heyzap");
					  message.setData(messageData);
					  ((GameActivity) context).getHandler().sendMessage(message);  
				  }
      		  }
			  else if (GameActivity.gameSettingsShown)
			  {
				  GameActivity.gameSettingsShown = false;
				  GameActivity.saveSettings("fruited2v1.0.0_settings");
			  }
		  }
		  break;
	      
		  case R.drawable.fivemin_btn:
		  {
			  int mode = GameRenderer.getMode();
			  // timeAttackMinutes takes the chosen length in minutes (5, 10 or 30). The same button
			  // starts a time-attack game from screen 10 or opens the 5-minute table (320) from
			  // the highscore picker (32).
			  GameActivity.timeAttackMinutes = 5;
			  
			  if(mode == 10)
		  	  {
			  		// All three time-attack lengths start board level 12. Only the value in
			  		// timeAttackMinutes sets them apart.
			  		FruitBoard.setGameMode(12); 
					FruitBoard.startGame(true);
					state = 1;
					FruitBoard.setState(1);
		  	  }
			  
			  if(mode == 32)
        	  {
				state = 0;
         		GameRenderer.setMode(320);
        		GameActivity.gameMode = 2;
        	  }  
		  }
		  break;
		  
		  case R.drawable.fr2_about:
		  {
			  // Decodes the about text into the menu background; the credits start at 308, the
			  // same value the move handler resets them to when they scroll out of range.
			  menuRenderer.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.frt_abouttext, decodeOptions);
			  GameRenderer.creditsPaused = false;
			  GameRenderer.creditsScrollY = 308f;
			  
			  GameRenderer.setMode(51);
		  }
		  break;
		  
		  case R.drawable.fr2_gamemode:
		  {
			  // Each help page opens at a drag offset of zero.
			  menuRenderer.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.fr2_help_2, decodeOptions);
			  GameRenderer.dragOffset = 0f;
			  
			  GameRenderer.setMode(501);
		  }
		  break;
		  
		  case R.drawable.fr2_gameplay:
		  {
			  menuRenderer.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.fr2_help_1, decodeOptions);
			  GameRenderer.dragOffset = 0f;
			  
			  GameRenderer.setMode(502);
		  }
		  break;
		  
		  case R.drawable.fr2_help:
		  {
			  GameRenderer.setMode(50);
		  }
		  break;
		  
	      case R.drawable.fr2_next_btn:
		  {
			  // Both state fields are set before the next level starts, so the next frame draws
			  // the board.
			  state = 1;
			  FruitBoard.setState(1);
			  
			  FruitBoard.startLevel();
		  }
		  break;
		  
		  case R.drawable.fr2classic_130x80:
		  {
			  int mode = GameRenderer.getMode();
			  
			  // On mode select (1) a non-zero saved game state raises an alert whose number equals
			  // the board mode that would start (10 for classic); with no saved game the board
			  // starts at once. On the highscore picker (3) the same button opens table 30 and
			  // sets GameActivity.gameMode to 0.
			  if(mode == 1)
			  {
				  GameActivity.savedGameState = GameActivity.gamePrefs.getInt("fruited2v1.0.0_cl_gamestate", 0);
				  
				  if (GameActivity.savedGameState != 0)
				  {
						state = 0;
						  
						message = ((GameActivity) context).getHandler().obtainMessage();
						messageData.putString("decide", "alert");
						messageData.putInt("alert", 10);
						message.setData(messageData);
						((GameActivity) context).getHandler().sendMessage(message);  
				  }
				  else
				  {
					  FruitBoard.setGameMode(10); 		            		
					  FruitBoard.startGame(true);
					  state = 1;
					  FruitBoard.setState(1);
				  }
			  }
			  
			  if(mode == 3)
        	  {
        		  state = 0;
        		  GameRenderer.setMode(30);
        		  GameActivity.gameMode = 0;
        	  }
		  }
    	  break;
    	  
		  case R.drawable.fr2continuous_130x85:
		  {
			   // Only the mode-select page enables this button; the break inside the saved-game
			   // branch leaves the switch, so no game starts while the alert is up.
			   if (GameRenderer.getMode() == 1)
			   {
				    GameActivity.savedGameState = GameActivity.gamePrefs.getInt("fruited2v1.0.0_cn_gamestate", 0);
				   
					if (GameActivity.savedGameState != 0) {
					   state = 0;
					  
					   message = ((GameActivity) context).getHandler().obtainMessage();
					   messageData.putString("decide", "alert");
					   messageData.putInt("alert", 13);
					   message.setData(messageData);
					   ((GameActivity) context).getHandler().sendMessage(message);  
					  
					   break;
					}
					
					FruitBoard.setGameMode(13);
					FruitBoard.startGame(true);
					state = 1;
					FruitBoard.setState(1);
			   } 			    
		  }
		  break; 
		  
		  // Mode 3 is the highscore picker, where the classic, score panic and time attack buttons
		  // pick a table.
		  case R.drawable.fr2highscores:
		  {
			  GameRenderer.setMode(3);
		  }
		  break;  
		  
		  case R.drawable.fr2i:
		  {
			  GameRenderer.setMode(5);
		  }
		  break;
		  
		  case R.drawable.fr2moregames:
		  {
			  // Records the time in seconds since the epoch once per process; after that the main
			  // menu no longer calls drawNewButton.
			  if (firstMoreGamesVisit == true) {
				  GameActivity.prefsEditor.putLong("fruited2v1.0.0_cn_newtimeout", System.currentTimeMillis() / 1000);
				  GameActivity.prefsEditor.commit();
				  
				  firstMoreGamesVisit = false;
			  }
		  }
		  break;  
		  
		  case R.drawable.fr2newgame:
		  {
			  // Puts the main menu button back at its in-game menu position, since the game-over
			  // screen moves it to reference (200, 388).
			  mainMenuButton.setBounds(scaleX(107, width), scaleY(302, height), scaleX(114, width), scaleY(44, height));
			  GameRenderer.setMode(1);
			  
			  GameActivity.menuOpen = false;
		  }
		  break;
		  
		  case R.drawable.fr2scorepanic_135x85:
		  {
			   int mode = GameRenderer.getMode();
			   
			   if(mode == 1)
			   {
				   // Same pattern as classic, with alert 11 and table 31 (gameMode 1); this alert
				   // also puts "ads" as false into the shared bundle.
				   GameActivity.savedGameState = GameActivity.gamePrefs.getInt("fruited2v1.0.0_sp_gamestate", 0);
				   
				   if (GameActivity.savedGameState != 0)
				   {
						state = 0;
						  
						message = ((GameActivity) context).getHandler().obtainMessage();
						messageData.putString("decide", "alert");
						messageData.putBoolean("ads", false);
						messageData.putInt("alert", 11);
						message.setData(messageData);
						((GameActivity) context).getHandler().sendMessage(message);  
				   }
				   else
				   {
					   FruitBoard.setGameMode(11);
					   FruitBoard.startGame(true);
					   state = 1;
					   FruitBoard.setState(1);
				   }
			   }
			   
			   if(mode == 3)
        	   {
				   state = 0;
				   GameRenderer.setMode(31);
				   
				   GameActivity.gameMode = 1;
        	   }  
		  }
		  break;  
		  
		  case R.drawable.fr2settings:
		  {
        	  // Mode 2 is the settings page with the four switches; the activity is told with a
        	  // "menu" message.
        	  GameRenderer.setMode(2);
	          message = ((GameActivity) context).getHandler().obtainMessage();
        	  messageData.putString("decide", "menu");
        	  message.setData(messageData);
        	  ((GameActivity) context).getHandler().sendMessage(message);
		  }
		  break;  
		  
		  case R.drawable.fr2timeattack_120x95:
		  {
			  int mode = GameRenderer.getMode();
			  
			  // With no saved game, time attack opens the length page (10), where the five, ten
			  // and thirty minute buttons start the game; on the highscore picker it opens the
			  // length picker (32).
			  if(mode == 1)
		  	  {
				  	GameActivity.savedGameState = GameActivity.gamePrefs.getInt("fruited2v1.0.0_tm_gamestate", 0);
				  
				  	if (GameActivity.savedGameState != 0)
				  	{
				  		state = 0;
				  		
				  		message = ((GameActivity) context).getHandler().obtainMessage();
						messageData.putString("decide", "alert");
						messageData.putInt("alert", 12);
						message.setData(messageData);
						((GameActivity) context).getHandler().sendMessage(message);  
				  	}
				  	else
				  	{
				  		state = 0;
						GameRenderer.setMode(10);
				  	}
	          }
			  
			  if(mode == 3)
        	  {
				  state = 0;
				  GameRenderer.setMode(32);
        	  }
		  }
		  break;  
		  
		  case R.drawable.hint1_btn:
		  {
			  FruitBoard.useHint();
		  }
		  break;
		  
		  case R.drawable.mainmenu_btn:
		  {
			  // Clears the submit flag and the combo flag so the next game's game-over screen
			  // starts from the submit button.
			  GameActivity.submitPressed = false;
			  FruitBoard.combo = false;
			  
			  state = 0;
			  GameRenderer.setMode(0);
			    
			  // The board is reset to state 1 while the view switches to the menu, so a new game
			  // begins from the playing state.
			  FruitBoard.setState(1);
			  
			  if(FruitBoard.gameEndState == 2)
				  FruitBoard.scoreEntryPending = false;
			  
			  if (FruitBoard.boardCache != null) {
					// Recycled and cleared here, so nothing may draw boardCache after leaving a
					// game.
					FruitBoard.boardCache.recycle();
			        FruitBoard.boardCache = null;
			  }
			  
			  message = ((GameActivity) context).getHandler().obtainMessage();
        	  messageData.putString("decide", "game");
        	  message.setData(messageData);
        	  ((GameActivity) context).getHandler().sendMessage(message);
		  }
		  break;
		  
		  case R.drawable.monthlydk:
		  {
			  // The period buttons swap images so the chosen period shows highlighted;
			  // onlineStatus is reset before the fetch starts.
			  monthlyMode = true;
			  GameActivity.onlineStatus = 0;
			  weeklyButton.setImage(R.drawable.weeklydk);
	   		  monthlyButton.setImage(R.drawable.monthlygl);
	   		  
	   		  GameActivity.fetchMonthlyScores();
		  }
		  break;
		  
		  case R.drawable.myphone_tab_fr2:
		  {
			  // Shows the local table and clears any connection failure, which also hides the
			  // retry button in onDraw.
			  GameRenderer.localTableShown = true;
			  GameRenderer.connectionFailed = false;
			  
			  GameActivity.showLocalScores();
      	  }
		  break;
		  
		  case R.drawable.onlinetab_fr2:
		  {
			  // The online tab always opens on the weekly period.
			  GameRenderer.localTableShown = false;
			  
			  monthlyMode = false;
			  GameActivity.onlineStatus = 0;
			  weeklyButton.setImage(R.drawable.weeklygl);
	   		  monthlyButton.setImage(R.drawable.monthlydk);
	   		  
	   		  GameActivity.fetchWeeklyScores();
		  }
		  break;
	          
		  case R.drawable.pause1_btn:
		  {
			  // Pausing is allowed only when none of the board's animation or transition flags is
			  // set. The game is saved before pauseGame switches the board to its menu state.
			  if 
			  (
					  !FruitBoard.levelIntroRunning && 
					  !FruitBoard.levelEnding && 
					  !FruitBoard.resultPopupRunning && 
					  !FruitBoard.swapRunning && 
					  !FruitBoard.cellsClearing && 
					  !FruitBoard.refillDropping && 
					  !FruitBoard.bombEffect && 
					  !FruitBoard.blasterActive &&
					  !FruitBoard.combo &&
					  !FruitBoard.suspended
			  )
			  {
				  FruitBoard.saveGame();
				  pauseGame();
				  break;
			  }
			  
			  // A refused pause returns at once and skips the main-menu check after the switch.
			  return;
		  }
		  
		  case R.drawable.resume_btn:
		  {
			  int level = FruitBoard.getGameMode();
			  
			  // Returns the board to playing and sets its game mode to the value it already had.
			  FruitBoard.setState(1);
			  FruitBoard.setGameMode(level);
			  
			  FruitBoard.awaitingInput = false;
	          FruitBoard.paused = false;
	           
	          // Copies the current settings into the board, so changes made on the in-game
	          // settings page take effect when play resumes.
	          FruitBoard.soundEnabled = GameActivity.isSoundOn();
	          FruitBoard.onlineUpdateEnabled = GameActivity.isOnlineUpdateOn();
	           
	          FruitBoard.specialSoundEnabled = GameActivity.isSpecialSoundOn();
		  }
		  break;
		  
		  case R.drawable.retry_btn:
		  {
			  GameActivity.onlineStatus = 0;
			  
			  // Refetches the period that was showing. The button stays disabled until a later
			  // frame finds GameRenderer.connectionFailed set again.
			  if (!monthlyMode)
				  GameActivity.fetchWeeklyScores();
			  else
				  GameActivity.fetchMonthlyScores();
			  
			  retryButton.setEnabled(false);
		  }
		  break;
		  
		  case R.drawable.score_fr2:
		  {
			  // Goes from the game-over screen to the highscore picker; gameEndState 2 also clears
			  // scoreEntryPending, as the main menu button does.
			  GameActivity.submitPressed = false;
			  
			  state = 0;
			  GameRenderer.setMode(3);
			    
			  FruitBoard.setState(1);
			    
			  if(FruitBoard.gameEndState == 2)
				  FruitBoard.scoreEntryPending = false;
			    	  			  
	          message = ((GameActivity) context).getHandler().obtainMessage();
	          messageData.putString("decide", "heyzap");
	          message.setData(messageData);
	          ((GameActivity) context).getHandler().sendMessage(message);
		  }
		  break;
		  
		  case R.drawable.selectscreen_btn:
		  {
			  // Opens the level grid, whose cells are hit-tested in onTouchEvent instead of by
			  // buttons.
			  GameRenderer.setMode(101);
		  }
		  break;
		  
		  case R.drawable.setting_btn:
		  {
			  // Only sets the flag; onDraw then shows the three sound and update switches and back
			  // instead of the in-game menu.
			  GameActivity.gameSettingsShown = true;
		  }
		  break;
		  
		  case R.drawable.submit_fr2:
          {
        	  // While submitPressed is set and FruitBoard.scoreEntryPending is true, the game-over
        	  // screen shows the submit image without enabling it.
        	  GameActivity.submitPressed = true;
        	  
        	  Message submitMessage = ((GameActivity) context).getHandler().obtainMessage();
        	  messageData.putString("decide", "game");
        	  submitMessage.setData(messageData);
        	  ((GameActivity) context).getHandler().sendMessage(submitMessage);
        	  
        	  FruitBoard.submitScore();
          }	
		  break;
		  
		  case R.drawable.tenmin_btn:
		  {
			  int mode = GameRenderer.getMode();
			  // Same as the five-minute case with 10 minutes, table 321 and gameMode 3.
			  GameActivity.timeAttackMinutes = 10;
			  
			  if(mode == 10)
		  	  {
			  		FruitBoard.setGameMode(12);
	        		FruitBoard.startGame(true);
					state = 1;
					FruitBoard.setState(1);
		  	  }
			  
			  if(mode == 32)
        	  {
        		state = 0;
        		GameRenderer.setMode(321);
        		GameActivity.gameMode = 3;
        	  }
		  }
		  break;
		  
		  case R.drawable.thirtymin_btn:
		  {
			  int mode = GameRenderer.getMode();
			  // Same as the five-minute case with 30 minutes, table 323 and gameMode 4.
			  GameActivity.timeAttackMinutes = 30;
			  
			  if(mode == 10)
		  	  {
			  		FruitBoard.setGameMode(12); 
	        		FruitBoard.startGame(true);
					state = 1;
					FruitBoard.setState(1);
		  	  }
			  
			  if(mode == 32)
        	  {
				  state = 0;
				  GameRenderer.setMode(323);
				  GameActivity.gameMode = 4;
        	  }
		  }
		  break;
		  
		  case R.drawable.weeklygl:
		  {
			  // Mirror of the monthly case: highlights weekly and fetches the weekly scores.
			  monthlyMode = false;
			  GameActivity.onlineStatus = 0;
			  weeklyButton.setImage(R.drawable.weeklygl);
	   		  monthlyButton.setImage(R.drawable.monthlydk);
	   		  
	   		  GameActivity.fetchWeeklyScores();
		  }
		  break;
		  
		  default:
			  break;
	}
		
	// A press on the main menu that leaves the view in the menu, such as opening highscores, also
	// posts a "decide" message, as each return to the main menu does.
	if(originalMode == 0 && state == 0)
    {
    	message = ((GameActivity) context).getHandler().obtainMessage();
    	messageData.putString("decide", "heyzap");
    	message.setData(messageData);
    	
    	((GameActivity) context).getHandler().sendMessage(message); 
    }
  }

	/**
	 * The settings switches were built with ids 0 to 3 in place of a drawable, and the switch on
	 * getResourceId uses those ids. Only the image and GameActivity's option change here; they are
	 * written out when back leaves the settings page.
	 */
	@Override
	public void onToggle(SpriteButton button, boolean isOn) 
	{
		switch(button.getResourceId())
		{
			case 0:
			{
				if (isOn)
				{
					gameSoundToggle.setImage(R.drawable.gamesound_on);
					GameActivity.optionSound = true;
				}
		  		else
		  		{
		  			GameActivity.optionSound = false;
		  			gameSoundToggle.setImage(R.drawable.gamesound_off);
		  		}
			}
			break;
			
			case 1:
			{
				if (isOn)
				{
					specialSoundToggle.setImage(R.drawable.specialsound_on);
					GameActivity.optionSpecialSound = true;
				}
		  		else
		  		{
		  			GameActivity.optionSpecialSound = false;
		  			specialSoundToggle.setImage(R.drawable.specialsound_off);
		  		}
			}
			break;
			
			case 2:
			{
				if (isOn)
				{
					onlineUpdateToggle.setImage(R.drawable.olsupdate_on);
					GameActivity.optionOnlineUpdate = true;
				}
		  		else
		  		{
		  			onlineUpdateToggle.setImage(R.drawable.olsupdate_off);
		  			GameActivity.optionOnlineUpdate = false;
		  		}
			}
			break;
			
			case 3:
			{
				if (isOn)
				{
					plainModeToggle.setImage(R.drawable.plainmode_on);
					GameActivity.optionPlainMode = true;
				}
		  		else
		  		{
		  			GameActivity.optionPlainMode = false;
		  			plainModeToggle.setImage(R.drawable.plainmode_off);
		  		}
			}
			break;
		}
		// The click is checked after the option changes, so switching game sound on plays it and
		// switching it off stays silent.
		if (GameActivity.optionSound)
			playSound(12);

	}

	/**
	 * Runs once per frame. It waits out any touch in progress, then draws the screen that state
	 * selects and sets which buttons are enabled for that screen, so a touch can only hit buttons
	 * drawn on the last frame. It then posts "loaded" once and updates the FPS figures.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		this.canvas = canvas;
		
		// The renderer is bound to the first canvas and the real screen size here, and the loading
		// image is decoded at this point.
		if(initialized == false)
		{
			frameTime = System.currentTimeMillis();
			lastFrameTime = frameTime;
			fpsWindowStart = frameTime;
			frameCount = 0;
			fps = 0.0;
			
			renderer = new SpriteDrawer(this);
			renderer.setCanvas(canvas);
			renderer.setScreenSize(width, height, scaleBitmaps);
			loadingBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.loadingbg, decodeOptions);
			initialized = true;
		}
		
		frameTime = System.currentTimeMillis();
		
		// Raises drawing, then while a touch is being handled lowers it and waits, so no new touch
		// starts until this frame ends and no frame starts during a touch.
		drawing = true;
		while(touchPending)
		{
			drawing = false;
    		try 
    		{
				Thread.sleep(3);
			} 
    		catch (Exception e) {e.printStackTrace();}
			drawing = true;
		}
		
		
		switch(state)
		{
			case 0:
			{
				// A null canvas skips only the clear; the menu and button drawing below still run.
				if (canvas != null)
				{
					canvas.drawColor(0xff000000);
				}
				
				// the scrolling screens (help pages, about) are drawn without throttling
				if ((GameRenderer.getMode() != 501) && 
			        (GameRenderer.getMode() != 502) && 
			        (GameRenderer.getMode() != 51))
				try { Thread.sleep(50); } 
				catch (Exception e) 
				{
					e.printStackTrace();
				}

				// Draws the page for the current mode first, so the buttons drawn below sit on top
				// of it.
				menuRenderer.draw();

				int menuMode = GameRenderer.getMode();
			
				// Every button is disabled first, then only the buttons of the current menu mode
				// are enabled again below.
				rateItButton.setEnabled(false);
				resumeButton.setEnabled(false);
				settingButton.setEnabled(false);
	      		mainMenuButton.setEnabled(false);
	      		pauseButton.setEnabled(false);
	      		hintButton.setEnabled(false);
	      		selectScreenButton.setEnabled(false);
	      		backButton.setEnabled(false);
	      		newGameButton.setEnabled(false);
	      		moreGamesButton.setEnabled(false);
	      		highScoresButton.setEnabled(false);
	      		settingsMenuButton.setEnabled(false);
	      		classicButton.setEnabled(false);
	      		scorePanicButton.setEnabled(false);
	      		timeAttackButton.setEnabled(false);
	      		continuousButton.setEnabled(false);
	      		helpButton.setEnabled(false);
	      		aboutButton.setEnabled(false);
	      		gameModeButton.setEnabled(false);
	      		gamePlayButton.setEnabled(false);
	      		
	      		fiveMinButton.setEnabled(false);
	      		tenMinButton.setEnabled(false);
	      		thirtyMinButton.setEnabled(false);
	      		
	      		scoreButton.setEnabled(false);
	      		submitButton.setEnabled(false);
	      		myPhoneTabButton.setEnabled(false);
	      		onlineTabButton.setEnabled(false);
	      		weeklyButton.setEnabled(false);
	      		monthlyButton.setEnabled(false);
	      		
	      		gameSoundToggle.setEnabled(false);
	      		specialSoundToggle.setEnabled(false);
	      		onlineUpdateToggle.setEnabled(false);
	      		plainModeToggle.setEnabled(false);
	      		
	      		nextButton.setEnabled(false);	
	      		retryButton.setEnabled(false);

	      		if(state == 0)
	      		{
	      			// main menu
	      			if(menuMode == 0)
	      			{
	      				newGameButton.setEnabled(true);
	      				highScoresButton.setEnabled(true);
	      				settingsMenuButton.setEnabled(true);
	      				helpButton.setEnabled(true);
	      				aboutButton.setEnabled(true);
	      				moreGamesButton.setEnabled(true);
	      				
	      				newGameButton.draw(canvas);
	      				moreGamesButton.draw(canvas);
	                  
	      				highScoresButton.draw(canvas);
	      				settingsMenuButton.draw(canvas);
	      				helpButton.draw(canvas);
	      				aboutButton.draw(canvas);
	      			}
	      			
	      			// game mode selection
	      			if (menuMode == 1)
	      			{
	      				backButton.setEnabled(true);
	      				classicButton.setEnabled(true);
	      				scorePanicButton.setEnabled(true);
	      				timeAttackButton.setEnabled(true);
	      				continuousButton.setEnabled(true);
	      				
	      				rateItButton.setEnabled(true);
	      				
	      				backButton.draw(canvas);
	      				classicButton.draw(canvas);
	      				scorePanicButton.draw(canvas);
	      				timeAttackButton.draw(canvas);
	      				continuousButton.draw(canvas);
	      				
	      				rateItButton.draw(canvas);
	      			}
	      			
	      			// time attack length selection
	      			if (menuMode == 10)
	      			{
	      				backButton.setEnabled(true);
	      				fiveMinButton.setEnabled(true);
	      				tenMinButton.setEnabled(true);
	      				thirtyMinButton.setEnabled(true);
	      				selectScreenButton.setEnabled(true);
	      				
	      				backButton.draw(canvas);
	      				fiveMinButton.draw(canvas);
	      				tenMinButton.draw(canvas);
	      				thirtyMinButton.draw(canvas);
	      				selectScreenButton.draw(canvas);
	      			}
	      			
	      			if (menuMode == 101)
	      			{
	      				backButton.setEnabled(true);
	      				
	      				backButton.draw(canvas);
	      			}
	      			
	      			// highscores: choose a game mode
	      			if (menuMode == 3)
	      			{
	      				// The picker enables three of the four mode buttons; continuous has no
	      				// table here.
	      				classicButton.setEnabled(true);
	      				scorePanicButton.setEnabled(true);
	      				timeAttackButton.setEnabled(true);
	      				backButton.setEnabled(true);
                			
	      				backButton.draw(canvas);
	      				classicButton.draw(canvas);
	      				scorePanicButton.draw(canvas);
	      				timeAttackButton.draw(canvas);
	      			}
              	
	      			// highscore tables
	      			if (menuMode == 30 || menuMode == 31 || menuMode == 320 || menuMode == 321 || menuMode == 323)
	      			{
	      				backButton.setEnabled(true);
	      				
	      				backButton.draw(canvas);
	      				
	      				// The weekly and monthly buttons are enabled and drawn only while localTableShown
	      				// is false.
	      				if (!GameRenderer.localTableShown)
	      				{
	      					weeklyButton.setEnabled(true);
	      					monthlyButton.setEnabled(true);
	      					weeklyButton.draw(canvas);
	      					monthlyButton.draw(canvas);
	      				}
                			
	      				// The two tabs are enabled on every table page but are not drawn by this
	      				// code.
	      				myPhoneTabButton.setEnabled(true);
	      				onlineTabButton.setEnabled(true);
	      				
	      				// Retry appears only while the last online fetch has failed.
	      				if (GameRenderer.connectionFailed)
	      				{
	      					retryButton.setEnabled(true);
	      					retryButton.draw(canvas);
	      				}
                	}
              	
	      			// settings
	      			if (menuMode == 2)
					{
	      				backButton.setEnabled(true);
	      				gameSoundToggle.setEnabled(true);
	      				specialSoundToggle.setEnabled(true);
	      				onlineUpdateToggle.setEnabled(true);
	      				plainModeToggle.setEnabled(true);
                			
	      				backButton.draw(canvas);
	      				gameSoundToggle.draw(canvas);
	      				specialSoundToggle.draw(canvas);
	      				plainModeToggle.draw(canvas);
	      				onlineUpdateToggle.draw(canvas);
					}
	      			
	      			// highscores: choose a time attack length
	      			if (menuMode == 32)
	      			{
	      				backButton.setEnabled(true);
	      				fiveMinButton.setEnabled(true);
	      				tenMinButton.setEnabled(true);
	      				thirtyMinButton.setEnabled(true);
	      				
	      				backButton.draw(canvas);
	      				fiveMinButton.draw(canvas);
	      				tenMinButton.draw(canvas);
	      				thirtyMinButton.draw(canvas);
	      			}
	      			
	      			// help
	      			if (menuMode == 50)
	      			{
	      				backButton.setEnabled(true);
	      				gameModeButton.setEnabled(true);
	      				gamePlayButton.setEnabled(true);
		              	        	
	      				backButton.draw(canvas);
	      				gameModeButton.draw(canvas);
	      				gamePlayButton.draw(canvas);				
	      			}
		              	    
	      			if ((menuMode == 501) || (menuMode == 502))
	      			{
	      				backButton.setEnabled(true);
		              	  
	      				backButton.draw(canvas);			
	      			}
		              	   
	      			// about
	      			if (menuMode == 51)
	      			{
	      				backButton.setEnabled(true);          
        			  
	      				backButton.draw(canvas);
	      			}
	      		}
		              	 
	      		if (firstMoreGamesVisit == true && GameRenderer.getMode() == 0)
	      			menuRenderer.drawNewButton();

	      		if (loadingBitmap != null)
	      		{
	      			// Recycled on the first menu frame; case 2 checks for null, so a later return
	      			// to state 2 draws nothing.
	      			loadingBitmap.recycle();
	      			loadingBitmap = null;
	      		}
		     }
			
	     break;
			
		case 1:
		{
			if (canvas != null)
			{
				canvas.drawColor(0xff000000);
			}
			
			// The board gets this frame's time and the previous one; on the first frame both are
			// equal, so the update sees no elapsed time.
			FruitBoard.update(frameTime, lastFrameTime);
			FruitBoard.render();
			
			// A shorter list than the menu's; buttons not named here keep the enabled flag from
			// the last menu frame.
			classicButton.setEnabled(false);
			scorePanicButton.setEnabled(false);
			timeAttackButton.setEnabled(false);
			continuousButton.setEnabled(false);
			backButton.setEnabled(false);
			
			fiveMinButton.setEnabled(false);
			tenMinButton.setEnabled(false);
			thirtyMinButton.setEnabled(false);
			selectScreenButton.setEnabled(false);
			settingButton.setEnabled(false);
			mainMenuButton.setEnabled(false);
			resumeButton.setEnabled(false);
			pauseButton.setEnabled(false);
			hintButton.setEnabled(false);
			nextButton.setEnabled(false);
			
			scoreButton.setEnabled(false);
			submitButton.setEnabled(false);
			
		    gameSoundToggle.setEnabled(false);
		    specialSoundToggle.setEnabled(false);
		    onlineUpdateToggle.setEnabled(false);
		    
		    rateItButton.setEnabled(false);

			// The board's own state picks the in-game buttons: 1 playing, 2 paused, 3 shows the
			// next button, 4 game over with a score.
			boardState = FruitBoard.getState();
			
			if(state == 1)
			{
				switch(boardState)
				{
					// playing
					case 1:
					{
						// The pause and hint buttons show only while backgroundLoaded is set. Hint is
						// enabled only on level 10, although it is drawn whenever pause is.
						if(FruitBoard.backgroundLoaded == true)
						{
							pauseButton.setEnabled(true);
							if (FruitBoard.getGameMode() == 10) hintButton.setEnabled(true);
							
							pauseButton.draw(canvas);
							hintButton.draw(canvas);
						}
					}
					break;
					
					// paused: in-game menu or settings
					case 2:
					{
						if (GameActivity.gameSettingsShown)
						{
							gameSoundToggle.setEnabled(true);
							specialSoundToggle.setEnabled(true);
							onlineUpdateToggle.setEnabled(true);
							backButton.setEnabled(true);
							
							backButton.draw(canvas);
							gameSoundToggle.draw(canvas);
							specialSoundToggle.draw(canvas);
							onlineUpdateToggle.draw(canvas);
							break;
						}
						
						settingButton.setEnabled(true);
						mainMenuButton.setEnabled(true);
						resumeButton.setEnabled(true);
						
						settingButton.draw(canvas);
						mainMenuButton.draw(canvas);
						resumeButton.draw(canvas);
					}
					break;
					
					case 3:
					{
						// In board state 3 the next button is the only control, and it starts the
						// next level through onSelect.
						nextButton.setEnabled(true);
						
						nextButton.draw(canvas);
					}
					break;
							
					// game over with score
					case 4:
					{
						mainMenuButton.setEnabled(true);
						
						mainMenuButton.draw(canvas);
						
						// Before submitting, the submit button shows. After Submit, the score
						// button shows once FruitBoard.scoreEntryPending is false. Otherwise the submit
						// image is drawn but left disabled.
						if(GameActivity.submitPressed == false)
		            	{
							submitButton.setEnabled(true);
							
		            		submitButton.draw(canvas);
		            	}
						else if(FruitBoard.scoreEntryPending == false)
						{
							scoreButton.setEnabled(true);
							
							scoreButton.draw(canvas);
						}
						else submitButton.draw(canvas);
						
						// Moves the main menu button to the lower right so it does not overlap the
						// submit and score buttons at reference y 344; the new-game button moves
						// it back.
						mainMenuButton.setBounds(scaleX(200, width), scaleY(388, height), scaleX(114, width), scaleY(44, height));
					}
					break;
					
					default:
						break;
				}
			}
				
			break;
		}
		
		case 2:
		{
			// The loading image is drawn at reference size 320x480 through the renderer.
			if(loadingBitmap != null)
				renderer.drawBitmapAt(loadingBitmap, 0, 0, 320, 480);
		}
		break;
	  
	}		
		
	// Posted on the first frame with state 0, which also lets onTouchEvent start handling touches.
	if(state == 0 && loadedReported == true)
	{
		message = ((GameActivity) context).getHandler().obtainMessage();
		messageData.putString("decide", "loaded");
		message.setData(messageData);
		((GameActivity) context).getHandler().sendMessage(message);
	    
	    loadedReported = false;
	}

	// Lowered before the FPS bookkeeping, so a waiting touch can run while the frame finishes its
	// counters.
	drawing = false;
        
	if(frameTime - fpsWindowStart > 1000)
	{
		// Frames per second over the last window, cut to two decimals. For example, 45 frames over
		// 1500 ms gives 30.0, and 29.876 becomes 2987/100 = 29.87.
		fps = (double) (frameCount * 1000) / (frameTime - fpsWindowStart);
		frameCount = 0;
		fpsWindowStart = frameTime;
		fps = ((int)(fps * 100) / 100.0);
	}
		
	frameCount++;
		
	displayFps = (int) fps;
	lastFrameTime = frameTime;
		    
}

	/**
	 * Returns true for every event so later move and up events keep arriving. Down goes to the
	 * buttons first and, if none took it, to the board or the menu page; move drives tile
	 * selection and scrolling; up goes to the buttons and starts the help page glide.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int x;
		int y;
		
		// Every touch is dropped until the first menu frame has posted "loaded".
		if (!loadedReported)
		{
			x = (int) event.getX();
			y = (int) event.getY();
			
			int menuMode = GameRenderer.getMode();
			
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// A new press stops the help page glide and resets the scroll step before anything
				// else runs.
				GameRenderer.dragVelocity = -1f;
				scrollSpeed = 1f;
				
				touchConsumed = false;
				dispatchTouch(x, y, MotionEvent.ACTION_DOWN);	
				
				// A button took the touch, so the board and menu page handling is skipped.
				if (touchConsumed) return true;
				
				lastTouchTime = touchStartTime = frameTime;
				
				if(state == 1)
				{
					// Tiles are 40 reference pixels square, and the grid starts 80 pixels down. At
					// 320x480, a touch at (100, 200) gives column 100/40 = 2 and row (200-80)/40 =
					// 3. Touches above the grid give a row below zero (rounded down), and the board
					// must handle those.
					int column = x / scaleX(40, getWidth());
					// Tile selection is handed to the board through forwardTouch, which waits for
					// the current frame to end.
					forwardTouch(Math.floorDiv(y - scaleY(80, getHeight()), scaleY(40, getHeight())), column);
				}
				
				if(state == 0)
				{
					// The grid has three columns (reference x 9-105, 120-205 and 220-305) and
					// three row bands (y 90-200, 220-300 and 320-460), and the level is row*3 +
					// column. For example, a touch at reference (150, 250) is column 1 in row 1,
					// which gives level 4.
					if (menuMode == 101)
					{
						if ((x >= scaleX(9, getWidth())) && (x <= scaleX(105, getWidth())))
						{
							if ((y >= scaleY(90, getHeight())) && (y <= scaleY(200, getHeight()))) selectedLevel = 0;
							if ((y >= scaleY(220, getHeight())) && (y <= scaleY(300, getHeight()))) selectedLevel = 3;
							if ((y >= scaleY(320, getHeight())) && (y <= scaleY(460, getHeight()))) selectedLevel = 6;
							
						}
						else if ((x >= scaleX(120, getWidth())) && (x <= scaleX(205, getWidth())))
								{
									if ((y >= scaleY(90, getHeight())) && (y <= scaleY(200, getHeight()))) selectedLevel = 1;
									if ((y >= scaleY(220, getHeight())) && (y <= scaleY(300, getHeight()))) selectedLevel = 4;
									if ((y >= scaleY(320, getHeight())) && (y <= scaleY(460, getHeight()))) selectedLevel = 7;
								}
								else if ((x >= scaleX(220, getWidth())) && (x <= scaleX(305, getWidth())))
								{
									if ((y >= scaleY(90, getHeight())) && (y <= scaleY(200, getHeight()))) selectedLevel = 2;
									if ((y >= scaleY(220, getHeight())) && (y <= scaleY(300, getHeight()))) selectedLevel = 5;
									if ((y >= scaleY(320, getHeight())) && (y <= scaleY(460, getHeight()))) selectedLevel = 8;
														
								}
					
					}
					
					if (menuMode == 51)
					{
						// Holding a finger on the about page stops the credits scroll.
						GameRenderer.creditsPaused = true;
					}
					
					if ((menuMode == 501) || (menuMode == 502))
					{
						lastTouchY = (int)event.getY();
					}
					
				}
			}
			
			if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// Each move event is forwarded as well, so dragging across the board selects every
				// tile the finger passes. At 480x800 a tile is 60 by 67 pixels and the grid starts
				// at y 133, so a touch at (150, 300) gives column 150/60 = 2 and row floorDiv(167,
				// 67) = 2.
				if(state == 1)
				{
					int column = x / scaleX(40, getWidth());
					forwardTouch(Math.floorDiv(y - scaleY(80, getHeight()), scaleY(40, getHeight())), column);
				}
	
				int touchY;
				
				if(state == 0)
				{
					touchY = (int) event.getY();
					// Only the size of the movement matters here, and the direction comes from
					// comparing lastTouchY and touchY below. A movement of 2 pixels or less is treated
					// as holding still and pauses the credits.
					int dy = lastTouchY - touchY;
					
					if (dy < 0) dy *= -1;
					
					
					// This also sets creditsPaused on the help pages, where the branch below
					// clears it again on the next larger move.
					if (dy <= 2) { GameRenderer.creditsPaused = true; }
								
					else
					{
						if (menuMode == 51)
						{
							// The credits move 4 pixels per move event, up when the finger goes up
							// the screen.
							if (lastTouchY > touchY) GameRenderer.creditsScrollY -= 4;
							else GameRenderer.creditsScrollY += 4;
						
							// Leaving the range from -420 to 308 either way sends the credits back
							// to 308.
							if ((GameRenderer.creditsScrollY < -420f) || (GameRenderer.creditsScrollY > 308f)) GameRenderer.creditsScrollY = 308f;
						}
						
						if ((menuMode == 501) || (menuMode == 502))
						{
							GameRenderer.creditsPaused = false;
							if (lastTouchY > touchY)
							{
								scrollDown = true;
								
								// The drag offset moves 5 pixels per move event, against the
								// finger's direction.
								scrollSpeed = -5f;
								
							}
							else
							{
								scrollDown = false;
								
								scrollSpeed = 5f;
								
							}
						
							GameRenderer.dragOffset += scrollSpeed;
						}
							
					}
				}
				else touchY = 0;
				
				// Outside the menu touchY is 0, so lastTouchY is 0 after any move during a game.
				lastTouchY = touchY;
			}
			
			if(event.getAction() == MotionEvent.ACTION_UP)
			{		
				// Buttons see the up event as well as the down; a button that took the down does
				// not stop this dispatch.
				dispatchTouch(x, y, MotionEvent.ACTION_UP);
				
				if(state == 0)
				{
					if (menuMode == 51)
						GameRenderer.creditsPaused = false;
	
					if ((menuMode == 501) || (menuMode == 502))
					{
						// keep the help page scrolling after release
						if (scrollDown)
						{
							GameRenderer.dragState = 0;
							GameRenderer.dragVelocity = -7.5f;
						}
						else
						{
							GameRenderer.dragState = 1;
							GameRenderer.dragVelocity = 7.5f;
						}
					}
				}
			}
		}
		return true;
	}
}
