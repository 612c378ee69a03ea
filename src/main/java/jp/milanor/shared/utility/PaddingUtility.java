/*
 * Left-pads an int with zeros to a minimum width, so 42 with length 5 gives "00042".
 */
package jp.milanor.shared.utility;

public class PaddingUtility {

    public static String paddZero(int original, int length){
        return String.format("%1$0"+String.valueOf(length)+"d", original);
    }
}
