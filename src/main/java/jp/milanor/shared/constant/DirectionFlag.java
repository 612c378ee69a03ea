/*
 * Rotation direction values "right" and "left", as noted for PicuterRotationItem.direction.
 */
package jp.milanor.shared.constant;

/*
 * 回転情報フラグ
 */
public class DirectionFlag {
    public final static String RIGHT = "right";
    public final static String LEFT = "left";
}
