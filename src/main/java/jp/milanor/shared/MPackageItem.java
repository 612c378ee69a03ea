package jp.milanor.shared;

/*
 * マスタテーブル用
 * ＜格納内容＞
 * ・パッケージファイル(APK)
 *
 */
public class MPackageItem {
	//パッケージ名
	public String packageName;

	//パッケージバージョン
	public String packageVersion;

	//APKファイルのURL
	public String apkFileUrl;

	//対応可能な幅ピクセル数
	public int suportMaxWidth;

	//対応可能な高さピクセル数
	public int suportMaxHeight;

}
