package game.fruited;

/**
 * One particle of the fixed pool that FruitBoard draws from the broken-worm strip.
 */
public final class Particle {
    public boolean active = false;
    public int frameIndex;
    /**
     * position and velocity hold x, y and z; color holds four components.
     */
    public float[] position = new float[3];
    public float[] velocity = new float[3];
    public float speed;
    public float scale;
    public float maxScale;
    public float[] color = new float[4];
}
