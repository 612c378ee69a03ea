/*
 * Integer helpers for a 4:3 aspect ratio, plus a float width-to-height ratio.
 */
package jp.milanor.cliplink.utility;

public class CalculationUtility {

    public static int getAspectYsize(int width) {
        int mul = 100;
        // Scaling by 100 and back does not change the result, which equals width*3/4 truncated.
        // For example, 640 gives 48000 and then 480, and 101 gives 7575 and then 75. The int
        // product overflows once width exceeds about 7 million.
        int xSize = width * mul;
        int ySize = xSize * 3 / 4;
        return ySize / mul;
    }

    public static int getAspectXsize(int height) {
        int mul = 100;
        int ySize = height * mul;
        // For example, 480 gives 64000 and then 640, and 100 gives 13333 and then 133.
        int xSize = ySize * 4 / 3;
        return xSize / mul;
    }

    public static boolean confirmRatio(int xSize, int ySize) {
        int xRatio = 4;
        int yRatio = 3;

        // Cross-multiplying avoids division: 640 by 480 gives 1920 on both sides, so true; 640 by
        // 360 gives 1920 against 1440, so false.
        if (xSize * yRatio == ySize * xRatio) {
            return true;
        } else {
            return false;
        }
    }


    public static float calRatio(int width, int height) {
        // The cast makes this a float division, so a height of 0 gives Infinity or NaN instead of
        // throwing.
        return (float) width / height;
    }
}
