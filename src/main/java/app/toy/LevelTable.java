package app.toy;

/**
 * Bands include their upper bound: 6..10 gives midLevel, 1..5 gives lowLevel, and 11 gives
 * maxLevel.
 */
public class LevelTable {

    public static int maxLevel = 100;
    public static int midLevel = 10;
    public static int lowLevel = 5;

    public static int zeroLevel;

    // Maps a level onto one of the fixed steps; anything outside 0..midLevel becomes maxLevel.
    public static int levelFor(int level) {
        int retLevel;
        if (level <= midLevel && level > lowLevel) {
            retLevel = midLevel;
        } else if (level <= lowLevel && level > zeroLevel) {
            retLevel = lowLevel;
        } else if (level == zeroLevel) {
            retLevel = zeroLevel;
        } else {
            retLevel = maxLevel;
        }
        return retLevel;
    }

}
