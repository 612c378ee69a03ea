package jp.milanor.shared.constant;

/*
 * ピクチャー名称
 */
public class PicuterName {
    //オリジナル写真
    public final static String Orig = "orig.jpg";

    //サムネイル写真
    public final static String Thum = "thum.jpg";
}
