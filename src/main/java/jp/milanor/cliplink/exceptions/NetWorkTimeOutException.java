package jp.milanor.cliplink.exceptions;

/**
 * ネットタイムアウト例外クラス
 */
public class NetWorkTimeOutException extends Exception {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 4600745949146076148L;

	/**
	 * コンストラクタ
	 * @param errorString エラー詳細
	 */
	public NetWorkTimeOutException(String errorString){
		// Only the message is stored as the exception detail; no cause is chained.
		super(errorString);
	}
}
