package jp.milanor.shared.constant;

/*
 * マスターテーブル情報
 */
public class MasterName {

	//クッキーマスタ
	public final static String MCookie = "MCookie";

	//パッケージマスタ
	public final static String MPackge = "MPackge";
}
