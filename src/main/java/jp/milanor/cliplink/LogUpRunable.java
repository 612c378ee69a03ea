/*
 * Sends finished log files to the logCollectionForApp service and deletes each file the server
 * accepts. application.log is skipped, and nothing is sent without a terminal ID. A non-OK reply
 * ends the whole pass, while an exception skips only that file.
 */
package jp.milanor.cliplink;

import java.io.File;
import java.io.FileInputStream;

import jp.milanor.cliplink.utility.LogUtility;
import jp.milanor.shared.LogItem;

/**
 * WebSercice経由でログファイルの転送
 * 
 */
public class LogUpRunable implements Runnable {

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		// 送信先の端末IDが設定されていない
		if (ClipLinkApp.getInstance().termid == null
				|| ClipLinkApp.getInstance().termid.isEmpty()) {
			return;
		}
		
		File file = LogUtility.getLogDir();
		
		// ログディレクトリのファイルを一覧
		for (File logFile : file.listFiles()) {
			// 最新のファイル(実行中に書き込んでいるファイル)はとばす
			if (!logFile.getName().equals("application.log")) {
				try {
					LogItem item = new LogItem();
					// The whole file is read into a single buffer sized from its length.
					byte[] byteData = new byte[(int) logFile.length()];
					FileInputStream fi = new FileInputStream(logFile);
					fi.read(byteData);
					item.termID = ClipLinkApp.getInstance().termid;
					item.fileData = byteData;
					fi.close();
					if (!ClipLinkApp.getInstance().WebServiceInvokePost(
							"logCollectionForApp", item)

					.equals("OK")) {
						// サービス側が停止している可能性が高い
						return;
					}
					// Deletion follows only an OK reply, so files that were not accepted remain
					// for a later pass.
					logFile.delete();
				} catch (Exception ex) {
					LogUtility.ExcepitonLog(ex);
				}
			}
		}

	}
}
