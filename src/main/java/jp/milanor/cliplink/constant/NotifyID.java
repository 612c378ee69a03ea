package jp.milanor.cliplink.constant;

/**
 * ノーティフィケーションID
 */
public class NotifyID {
	/** ファイルアップロード用 */
	public final static int FileUploadNotify = 100;
}
