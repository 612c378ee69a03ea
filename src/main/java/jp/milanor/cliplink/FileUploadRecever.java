/*
 * Decides whether FileUploadService should run, from the broadcast action and the current network
 * state. Screen-off, Wi-Fi state changes and AutoStart start it on Wi-Fi. On another network they
 * start it only when settings exist and wifiOnly is false, and otherwise they stop it. Start needs
 * only some connection, and Stop always stops the service.
 */
package jp.milanor.cliplink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.milanor.cliplink.utility.LogUtility;
import jp.milanor.cliplink.utility.NetWorkConectionUtility;
import jp.milanor.shared.SettingItem;

public class FileUploadRecever extends BroadcastReceiver {

	/**
	 * Custom action strings compared with the received intent's action; any action not matched in
	 * onReceive is ignored.
	 */
	public final static String Start = "FileUpload_Start";
	public final static String AutoStart = "FileUpload_AutoStart";
	public final static String Stop = "FileUpload_Stop";

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		LogUtility.AppLog("onReceive " + action);
		// スクリーンオフ、WiFi状態変化、自動開始
		if (action.equals(Intent.ACTION_SCREEN_OFF)
				|| action.equals("android.net.wifi.STATE_CHANGE")
				|| action.equals(AutoStart)) {
			// ネットワーク接続されているか
			if (NetWorkConectionUtility.isNetWorkConected()) {
				// WiFiでの接続か
				if (NetWorkConectionUtility.isWiFiConect()) {
					startService(context);
				} else {
					// 設定がWiFiのみの連携か？
					SettingItem settingItem = ClipLinkApp.getInstance()
							.getSettingValue();
					// A null SettingItem is handled like a Wi-Fi-only setting, so the service is
					// stopped on a non-Wi-Fi connection.
					if (settingItem != null && !settingItem.wifiOnly) {
						startService(context);
					} else {
						stopService(context);
					}
				}
			} else {
				stopService(context);
			}
		} else if (action.equals(Start)) {
			// Unlike the automatic triggers, an explicit Start ignores the wifiOnly setting and
			// checks only that some network is connected.
			if (NetWorkConectionUtility.isNetWorkConected()) {
				startService(context);
			}
		} else if (action.equals(Stop)) {
			stopService(context);
		}
	}

	private void startService(Context context) {
		Intent start = new Intent(context.getApplicationContext(),
				jp.milanor.cliplink.FileUploadService.class);
		context.startService(start);
	}

	private void stopService(Context context) {

		// An IllegalArgumentException from stopService is caught and ignored, so a stop request
		// does not fail the receiver.
		try {
			Intent stop = new Intent(context.getApplicationContext(),
					jp.milanor.cliplink.FileUploadService.class);
			context.stopService(stop);
		} catch (IllegalArgumentException ex) {
		}
	}
}
