package jp.milanor.shared;

/*
 * ピクチャー回転情報を格納するクラスとする
 */
public class PicuterRotationItem {
    //ユーザID
    public String userID;

	//ファイル名
	public String fileName;

    //オブジェクトキー
    public String objectKey;

    //カテゴリーキー
    public String categoryKey;

    //回転方向(right left)
    public String direction;
}
