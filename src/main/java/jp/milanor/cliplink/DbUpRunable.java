/*
 * Runnable that uploads the app's SQLite database file to the "dbCollectionForApp" service in
 * fixed-size chunks, each tagged with the terminal ID and one timestamp. It broadcasts
 * FileUpload_Stop before starting and FileUpload_AutoStart when done, even after an error. The
 * picturelist table is cleared only when every chunk was answered "OK".
 */
package jp.milanor.cliplink;

import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;

import jp.milanor.cliplink.utility.LogUtility;
import jp.milanor.cliplink.utility.ResourceUtility;
import jp.milanor.shared.DbItem;
import jp.milanor.shared.utility.DateUtility;

public class DbUpRunable implements Runnable {

	@Override
	public void run() {
		Intent intent = new Intent();
		intent.setAction("FileUpload_Stop");
		ClipLinkApp.getInstance().sendBroadcast(intent);
		try {
			File filePath = ClipLinkApp.getInstance().getDatabasePath("cliplink.db");
			// データベースファイルを読み込み用インプットストリーム
			FileInputStream fis = new FileInputStream(filePath);
			// 送信UP用データ
			DbItem dbItem = new DbItem();
			dbItem.termID = ClipLinkApp.getInstance().termid;
			dbItem.dateTime = DateUtility.getNowDatetime("yyyyMMddHHmmss");
			// ファイルサイズ取得
			long length = filePath.length();
			// 指定サイズごとに分割して送信する
			int fileSize = ResourceUtility.getInteger(R.integer.file_separateSize);
			boolean isSend = true;
			// Example: a 2500-byte file with a chunk size of 1000 is sent as 1000, 1000 and 500
			// bytes. A 2000-byte file takes the last-chunk branch at offset 1000, still reading
			// 1000 bytes.
			for (int byteindex = 0; byteindex < filePath.length(); byteindex = byteindex + fileSize) {
				if (byteindex + fileSize < length) {
					// 送信データバイト配列の生成
					byte[] readData = new byte[fileSize];
					if (fis.read(readData) <= 0) {
						isSend = false;
						break;
					}
					dbItem.fileData = readData;
				} else {
					// 送信データバイト配列の生成
					byte[] readData = new byte[(int) (length - byteindex)];
					if (fis.read(readData) <= 0) {
						isSend = false;
						break;
					}
					dbItem.fileData = readData;
				}
				// WebServiceを起動
				String retValue = ClipLinkApp.getInstance().WebServiceInvokePost("dbCollectionForApp", dbItem);

				if (!"OK".equals(retValue)) {
					isSend = false;
					break;
				}
			}
			fis.close();
			// 全て送信できた場合のみpicturelistを全件削除
			if (isSend) {
				ClipLinkApp.getInstance().deleteDb("picturelist", "", null);
			}
		} catch (Exception ex) {
			LogUtility.ExcepitonLog(ex);
		} finally {
			// Runs in finally, so automatic uploading is always re-enabled, even when the upload
			// failed or threw.
			intent = new Intent();
			intent.setAction("FileUpload_AutoStart");
			ClipLinkApp.getInstance().sendBroadcast(intent);
		}
	}
}
