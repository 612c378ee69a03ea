/*
 * Joins the array's elements with the separator, as String.join does.
 */
package jp.milanor.cliplink.utility;

public class ListUtility {

    /**
     * 配列を区切り文字で連結
     */
    public static String join(String[] list, String separator) {
        return String.join(separator, list);
    }
}
