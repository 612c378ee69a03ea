/*
 * Static wrappers around the application's Resources and theme. All of them except getColor and
 * getResourceID log a failed lookup and return a default instead of throwing.
 */
package jp.milanor.cliplink.utility;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import jp.milanor.cliplink.ClipLinkApp;

public class ResourceUtility {

    /**
     * Captured once when the class is first loaded, so ClipLinkApp.getInstance must already return
     * the running app by then.
     */
    private static Resources resources = ClipLinkApp.getInstance().getResources();


    public static int getInteger(int id) {
        // A missing or wrongly typed resource gives 0 here, an empty string from getString and
        // null from getDrawable.
        int retValue = 0;

        try {
            retValue = resources.getInteger(id);
        } catch (Exception ex) {
            LogUtility.ExcepitonLog(ex);
        }

        return retValue;
    }


    public static String getString(int id) {
        String retValue = "";

        try {
            retValue = resources.getString(id);
        } catch (Exception ex) {
            LogUtility.ExcepitonLog(ex);
        }

        return retValue;
    }


    public static Drawable getDrawable(int id) {
        Drawable retValue = null;

        try {
            retValue = resources.getDrawable(id);
        } catch (Exception ex) {
            LogUtility.ExcepitonLog(ex);
        }

        return retValue;
    }

    public static int getResourceID(int id) {
        TypedValue outValue = new TypedValue();
        // Resolves a theme attribute to the resource it references. resourceId stays 0 when the
        // attribute is not found or is not a reference.
        ClipLinkApp.getInstance().getTheme().resolveAttribute(id, outValue, true);
        return outValue.resourceId;
    }

    public static int getColor(int id) {
        // There is no try here, so a missing color resource throws to the caller.
        return resources.getColor(id);
    }
}
