package jp.milanor.cliplink.constant;

/**
 * 画面遷移時のリザルトコード
 *
 */
public class ResultsCode {

	/** 同期処理時の正常終了  */
	public final static int THREAD_OK = 0;
    /** 同期処理時の異常終了 */
    public final static int THREAD_ERROR = 1;

    /** メインカメラ */
    public final static int MAIN_CAMERA = 100;

}
