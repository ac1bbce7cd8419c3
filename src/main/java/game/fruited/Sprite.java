package game.fruited;

/**
 * One level's record: the turn time, how many fruit kinds it uses, its goals (monkey, squirrel,
 * stone, worm) with what is left of them, and the weights of the fruit kinds.
 */
public final class Sprite {
    public int timeLimit;
    public int colorCount;
    public int firstGoal;
    public int secondGoal;
    public int thirdGoal;
    public int fourthGoal;
    public int firstLeft;
    public int secondLeft;
    public int thirdLeft;
    public int fourthLeft;
    public boolean firstDone;
    public boolean secondDone;
    public boolean thirdDone;
    public boolean fourthDone;
    public int[] fruitWeights = new int[8];

    /**
     * fourthGoal and all the Left and Done fields are not set here and start at 0 and false.
     */
    public Sprite(int timeLimit, int colorCount, int firstGoal, int secondGoal, int thirdGoal) {
        this.timeLimit = timeLimit;
        this.colorCount = colorCount;
        this.firstGoal = firstGoal;
        this.secondGoal = secondGoal;
        this.thirdGoal = thirdGoal;
    }

    /**
     * Replaces the array rather than filling it: one weight per fruit kind, eight in all.
     */
    public void setFruitWeights(int a, int b, int c, int d, int e, int f, int g, int h) {
        fruitWeights = new int[] {a, b, c, d, e, f, g, h};
    }
}
