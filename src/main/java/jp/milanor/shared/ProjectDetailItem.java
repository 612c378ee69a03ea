package jp.milanor.shared;

/*
 * プロジェクト詳細情報を格納するクラスとする
 */
public class ProjectDetailItem {
    //ノート情報
    public String note;

    //プロジェクトコード情報
    public String projectCode;

    //補足情報1
    public String projectSearchKey1;

    //補足情報2
    public String projectSearchKey2;

    //補足情報3
    public String projectSearchKey3;
}
