/*
 * Fills a caller's list with the camera picture sizes that fit within the app's supported size.
 * Each entry is a pair of a display label and a "width,height" value, and the method returns the
 * index of the size saved in the given settings.
 */
package jp.milanor.cliplink.utility;

import android.hardware.Camera;
import android.util.Pair;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import jp.milanor.cliplink.ClipLinkApp;
import jp.milanor.cliplink.SupportSize;
import jp.milanor.shared.SettingItem;

public class SettingUtility {

    static final String ResolutionDisplay = "横：{0}px × 縦:{1}px";


    public static int setPicuterSize(SettingItem initSettingValue, Camera camera, List<Pair<String, String>> list) {


        List<Camera.Size> picuterSizes = camera.getParameters().getSupportedPictureSizes();
        // SizeComparator orders by width and then height, largest first, so entries are added from
        // largest to smallest and the last element is the smallest size. The sort runs in place on
        // the list returned by getSupportedPictureSizes.
        Collections.sort(picuterSizes, new SizeComparator());

        int count = 0;
        int selectIndex = 0;

        SupportSize supportSize = ClipLinkApp.getInstance().getSupportPicuterSize();

        for (Camera.Size size : picuterSizes) {

   
            // Sizes larger than the supported size in either dimension are skipped. For example,
            // with 1920x1080 supported, the sizes 4000x3000, 1920x1080 and 640x480 add two
            // entries, and a saved 640x480 returns 1.
            if (supportSize.height >= size.height &&
                    supportSize.width >= size.width) {

                String displayText = MessageFormat.format(ResolutionDisplay, size.width, size.height);
                String value = size.width + "," + size.height;
                list.add(new Pair<String, String>(displayText, value));

                count++;

                if (initSettingValue != null && initSettingValue.selectWidth == size.width
                        && initSettingValue.selectHeight == size.height) {
                    // count counts only the entries added by this call, so the index lines up with
                    // list only when the caller passes an empty list. If nothing matches, the
                    // result stays 0.
                    selectIndex = count - 1;
                }
            }

        }


        // If no size fits, the smallest camera size is offered alone, so the list is empty only
        // when the camera reports no sizes; the returned index is then 0.
        if (list.size() == 0 && picuterSizes.size() > 0) {
         
            Camera.Size minisize = picuterSizes.get(picuterSizes.size() - 1);
            String displayText = MessageFormat.format(ResolutionDisplay, minisize.width, minisize.height);
            String value = minisize.width + "," + minisize.height;
            list.add(new Pair<String, String>(displayText, value));
        }

        return selectIndex;
    }
}
