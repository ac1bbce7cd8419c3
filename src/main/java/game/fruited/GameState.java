package game.fruited;

/**
 * Shared mutable game state with public fields; nothing here synchronizes access, so readers and
 * writers must agree on the thread.
 */
public final class GameState {
    public boolean active = false;
    public boolean soundOn;
    public boolean hit = false;
    public boolean falling = false;
    public boolean jumping = false;
    public boolean dragging = false;
    public boolean locked = false;
    public boolean paused = false;
    public boolean finished = false;
    public float posX = 0.0F;
    public float posY = 0.0F;
    public float velocityX;
    public float velocityY;
    public float accelX = 0.0F;
    public float accelY = 0.0F;
    public float offsetX = 0.0F;
    public float offsetY = 0.0F;
    /**
     * Tile size in design units, matching the 40x40 tiles drawn by SpriteDrawer.
     */
    public float tileSize = 40.0F;
    public float scrollX;
    public float scrollY;
    public int level = 0;
    public int maxLives = 8;
    /**
     * -1 means nothing has been touched yet.
     */
    public int lastTouched = -1;
    public int stage = 0;
    public int combo = 0;
    public int count = 0;
    public int frameCount = 0;
    public int score;
    public double lastTime = 0.0;
    public double startTime = 0.0;
    public double elapsedTime;
    public float timeLeft = 0.0F;
    /**
     * -1 marks no target set.
     */
    public float targetY = -1.0F;
    public boolean won = false;
    public boolean gameOver;
    public boolean selected = false;
    public int maxCount = 8;
    public boolean touching = false;
    public boolean visible = false;
    public boolean running = false;

}
