package jp.milanor.shared;

/*
 * ファイル移動情報を格納するクラスとする
 */
public class MoveFileItem {
    //ユーザID
    public String userID;

	//ファイル名
	public String fileName;

    //移動元カテゴリID
	public String fromCategoryID;

    //移動元管理キー
	public String fromManageKey;

    //ファイル種別(project_attach, object, object_attach)
    public String fileKind;

    //移動先カテゴリID
    public String toCategoryID;

    //移動先管理キー
    public String toManageKey;
}
