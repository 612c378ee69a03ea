package jp.milanor.cliplink.exceptions;

/**
 * ボンドサービス未設定例外クラス
 *
 */
public class NotServiceConectException extends Exception {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 4358578867820714412L;

	/**
	 * コンストラクタ
	 * @param errorString エラー詳細
	 */
	public NotServiceConectException(String errorString){
		// Only a message is kept; callers get no wrapped cause.
		super(errorString);
	}

}
