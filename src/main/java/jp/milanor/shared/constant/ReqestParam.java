package jp.milanor.shared.constant;

/*
 * リクエストKey情報
 * ＜注＞クライアントのConstに合わせること
 */
public class ReqestParam {

	//プロジェクトキー
	public final static String ProjectKey = "projectKey";

	//プロジェクトコード
	public final static String ProjectCode = "projectCode";

	//オブジェクトキー
	public final static String ObjectKey = "objectKey";

	//管理区分
	public final static String ManageKind = "manageKind";

	//対象のファイル種別
	public final static String FileKind = "fileKind";

	//カテゴリーID
	public final static String CategoryID = "categoryID";

	//ファイルを指定するときのファイル名
	public final static String FileName = "fileName";

	//管理キー
	public final static String ManageKey = "manageKey";

    //ユーザーID
    public final static String UserID = "userID";

    //完了フラグ
    public final static String CompleteFlag = "completeFlag";

    //マスター名
    public final static String MasterName = "MasterName";
}
