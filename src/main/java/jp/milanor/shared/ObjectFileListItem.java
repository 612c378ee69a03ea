package jp.milanor.shared;

/*
 * オブジェクトのファイル情報を格納するクラスとする
 */
public class ObjectFileListItem {

    //カテゴリーキー
    public String categoryKey;

	//ファイルURL
	public String fileUrl;

    //ファイル名
    public String fileName;
}
