/*
 * valueFor buckets an int: 0 gives zeroValue, 1–5 smallValue, 6–10 mediumValue, and negatives or
 * values above 10 defaultValue.
 */
package app.toy;

public class RangeValues {
    public static int defaultValue = 100;
    public static int mediumValue = 10;
    public static int smallValue = 5;
    public static int zeroValue = 0;

    public static int valueFor(int i) {
        if (i > 10 || i <= 5) {
            return (i > 5 || i <= 0) ? i == 0 ? zeroValue : defaultValue : smallValue;
        }
        return mediumValue;
    }
}
