package jp.milanor.shared;

/*
 * オブジェクト詳細情報を格納するクラスとする
 */
public class ObjectDetailItem {
    //ノート情報
    public String note;

    //プロジェクト下位キー
    public String projectSubKey;

    //分類キー
    public String categoryInfo;
}
