package jp.milanor.shared.constant;

/*
 * リクエストKey情報
 * ＜注＞クライアントのConstに合わせること
 */
public class RequestCommandKey {

	//タイムアウト
	public final static String RET_TIMEOUT = "TIMEOUT";

	//正常終了
	public final static String RET_OK = "OK";

	//警告
	public final static String RET_WARNING = "Warning";

	//異常終了
	public final static String RET_NG = "NG";

    //端末情報を取得する
    public final static String GetDeviceNote = "getDeviceNote";

    //プロジェクト情報を取得する
	public final static String GetProjectList = "getProjectList";

	//ファイル情報を取得する
	public final static String GetFileListByManage = "getFileListManage";

    //ファイル情報を取得する
    public final static String GetFileList = "getFileList";

    //オブジェクトノートを更新する
    public final static String EditObjectNote = "editObjectNote";

    //オブジェクトの詳細情報を取得する
    public final static String GetObjectDetail = "getObjectDetail";

    //プロジェクトの詳細情報を取得する
    public final static String GetProjectDetail = "getProjectDetail";

	//ピクチャー除外データを更新する
	public final static String RemoveExclusion = "removeExclusion";

    //ピクチャーを削除する
    public final static String RemovePicture = "remove";

    //ピクチャーを回転する
    public final static String RotationPicuter = "rotationPicuter";

    //ファイルを移動する
    public final static String MoveFile = "moveFile";

    //管理を完了する
    public final static String ComleteManage = "comleteManage";

    //マスター情報の取得
    public final static String GetMaster = "getMaster";

    //DB情報の送信
	public final static String DbCollectionForApp = "dbCollectionForApp";

	//ログ情報の送信
	public final static String LogCollectionForApp = "logCollectionForApp";

    //新規ログイン
    public final static String NewLogin = "newLogin";

    //ピクチャー一覧の取得
    public static final String GetPicuterList = "getPicuterList";

    //ファイルパーテーションの追加
    public static final String UploadPicturePartition = "uploadPartition";

    //添付ファイルのアップロード
    public static final String UploadAttachment = "uploadAttachment";

    //プロジェクトコード自動補完
    public static final String AutoCompProjectSearch = "autoCompProjectSearch";

    //プロジェクトコードチェック
    public static final String CheckProjectCode = "checkProjectCode";
}
