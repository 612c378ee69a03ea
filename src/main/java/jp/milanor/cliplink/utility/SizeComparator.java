/*
 * Orders camera sizes by width, largest first, breaking ties by height, largest first; equal sizes
 * compare as 0. For example, 1920x1080 against 1280x720 gives -1, so 1920x1080 sorts first.
 */
package jp.milanor.cliplink.utility;

import android.hardware.Camera;

import java.util.Comparator;

public class SizeComparator implements Comparator<Camera.Size> {

    @Override
    public int compare(Camera.Size size1, Camera.Size size2) {
        // The default of -1 covers both a wider first size and, at equal width, a taller first
        // size such as 1280x960 against 1280x720.
        int ret = -1;

        if (size1.width <= size2.width) {
            if (size1.width == size2.width) {
                if (size1.height == size2.height) {
                    ret = 0;
                } else if (size1.height <= size2.height) {
                    ret = 1;
                }
            } else {
                ret = 1;
            }
        }
        return ret;
    }
}
