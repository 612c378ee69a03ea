package jp.milanor.shared;

/*
 * マスタテーブル用
 * ＜格納内容＞
 * ・アクセス権限用のCookie情報
 *
 */
public class MCookieItem {
	//許可されたサブドメイン
	public String domain;

	//Cookieの有効パス
	public String path;

	//ポリシーのJSON文字列
	public String policy;

	//上記のポリシーから算出されるシグネチャ情報
	public String signature;

	//KeyPairIdの文字列
	public String keyPairId;
}
