package jp.milanor.shared;

/*
 * ファイル情報返却クラス
 *
 */
public class RetFileInfoItem {
    //ファイル名
    public String fileName;

	//サムネイルファイルURL
	public String thumbnailFileUrl;

    //オリジナルファイルURL
    public String originalFileUrl;
}
