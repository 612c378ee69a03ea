/*
 * Reads screen facts through the application object: whether the device counts as a tablet, the
 * configuration orientation, the default display's size and rotation, and the rotation to apply to
 * a camera image. getCameraRotation chains getDisplayRotation and getRotationSize to turn the
 * display's rotation constant into degrees before combining it with the camera angle.
 */
package jp.milanor.cliplink.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import jp.milanor.cliplink.ClipLinkApp;

public class ConfigurationUtility {

    public static boolean judgeTablet() {
        boolean retValue = false;

        Resources resources = ClipLinkApp.getInstance().getResources();
        Configuration configuration = resources.getConfiguration();

        // smallestScreenWidthDp exists only from API 13, so older devices fall back to the screen
        // size bucket. The bucket constants rise from small to xlarge, so >= LARGE accepts both
        // large and xlarge.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            //苦肉の策・・・
            if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                retValue = true;
            }
        } else {
            // A smallest width of 600dp counts as a tablet whatever the current orientation.
            if (configuration.smallestScreenWidthDp >= 600) {
                retValue = true;
            }
        }

        return retValue;
    }

    /**
     * 画面の横縦を取得
     *
     * @return
     */
    public static int getConfigurationOrientation() {
        Resources resources = ClipLinkApp.getInstance().getResources();
        Configuration config = resources.getConfiguration();
        return config.orientation;
    }

    /**
     * 画面サイズの取得
     *
     * @return
     */
    public static Point getDisplaySize() {
        Point retPoint = new Point();
        WindowManager wm = (WindowManager) ClipLinkApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(retPoint);
        return retPoint;
    }

    /**
     * ディスプレイの向き取得
     * @return
     */
    public static int getDisplayRotation(){
        WindowManager wm = (WindowManager) ClipLinkApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getRotation();
    }

    /**
     * カメラの回転座標
     * @return
     */
    public static int getCameraRotation(int cameraOrientation){
        int displayRotaion = getRotationSize(getDisplayRotation());
        // Adding 360 before the modulo keeps the result in 0..359 when the display angle exceeds
        // the camera's. For example, camera 90 with ROTATION_270 gives (90-270+360)%360 = 180.
        return (cameraOrientation-displayRotaion+360)%360;
    }
    

    /**
     * ディスプレイのangleChange
     * @param displayRotation
     * @return
     */
    public static int getRotationSize(int displayRotation) {
        int displayRotaion = 0;

        // ROTATION_0 and any unmatched value fall through to 0.
        switch (displayRotation) {
            case Surface.ROTATION_90:
                displayRotaion = 90;
                break;
            case Surface.ROTATION_180:
                displayRotaion = 180;
                break;
            case Surface.ROTATION_270:
                displayRotaion = 270;
                break;
        }

        return displayRotaion;
    }

}
