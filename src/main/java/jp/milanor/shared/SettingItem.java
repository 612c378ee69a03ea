package jp.milanor.shared;

/*
 * 設定情報を格納するクラス
 */
public class SettingItem {
    //Wi-fi状態で処理を行うフラグ
    public boolean wifiOnly;

    //選択した写真の幅サイズ
	public int selectWidth;

	//選択した写真の高さサイズ
	public int selectHeight;
}
