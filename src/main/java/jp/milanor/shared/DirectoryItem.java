package jp.milanor.shared;

/*
 * ディレクトリ情報を格納するクラス
 */
public class DirectoryItem {
    //管理キー
    public String manageKey;

    //カテゴリーID
    public String categoryID;

    //ファイル種別
    //(project_attach, object, object_attach)
    public String fileKind;
}
