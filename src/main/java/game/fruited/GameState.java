package game.fruited;

/**
 * One board cell: its fruit kind, worm lock, position and animation state, in public fields;
 * nothing here synchronizes access, so readers and writers must agree on the thread.
 */
public final class GameState {
    public boolean hintArrow = false;
    public boolean falling;
    public boolean movesForward = false;
    public boolean incoming = false;
    public boolean jumping = false;
    public boolean popping = false;
    public boolean locked = false;
    public boolean bursting = false;
    public boolean beamHit = false;
    public float glowFrame = 0.0F;
    public float popFrame = 0.0F;
    public float fallSpeed;
    public float lastDistance;
    public float x = 0.0F;
    public float y = 0.0F;
    public float flyX = 0.0F;
    public float flyY = 0.0F;
    /**
     * Tile size in design units, matching the 40x40 tiles drawn by SpriteDrawer.
     */
    public float tileSize = 40.0F;
    public float destX;
    public float destY;
    public int kind = 0;
    public int frameCount = 8;
    /**
     * -1 means nothing has been touched yet.
     */
    public int lastTouched = -1;
    public int swapKind = 0;
    public int dropRows = 0;
    public int previousKind = 0;
    public int loopCount = 0;
    public int swapAxis;
    public double frameTime = 0.0;
    public double animStartTime = 0.0;
    public double popStartTime;
    public float flightDistance = 0.0F;
    /**
     * -1 marks no overlay frame.
     */
    public float frame = -1.0F;
    public boolean wormLocked = false;
    public boolean tapped;
    public boolean animating = false;
    public int wormCountdown = 8;
    public boolean flying = false;
    public boolean hintMarked = false;
    public boolean swapping = false;

}
