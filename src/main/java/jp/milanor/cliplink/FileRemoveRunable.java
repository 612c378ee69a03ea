/*
 * Removes one object file through the "remove" web service call and reports the outcome to a
 * Handler. run first drops the matching picturelist row when the object is local, then sends the
 * request and posts exactly one Message, which carries the removed object only when the server
 * replies OK.
 */
package jp.milanor.cliplink;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import jp.milanor.cliplink.extend.ExpandBitMap;
import jp.milanor.cliplink.utility.LogUtility;

/**
 * WebSercice経由でオブジェクトファイルの削除
 * 
 */
public class FileRemoveRunable implements Runnable {

	private String objectKey;
	private String categoryID;
	private ExpandBitMap removeObje;
	private Handler handler;

	private FileRemoveRunable() {
	}

	public FileRemoveRunable(Handler handler, String objectKey,
			String categoryID, ExpandBitMap removeObje) {
		this();
		this.objectKey = objectKey;
		this.categoryID = categoryID;
		this.handler = handler;
		this.removeObje = removeObje;
	}

	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		String fileName;
		Message message = new Message();

		fileName = this.removeObje.getFileName();

		// デッキ側ファイルを削除
		switch (removeObje.getLocation()) {
		case local:
			// For a local object, the pending picturelist row keyed by the bare file name is
			// deleted first. The name sent to the server then becomes userid_name.jpg, the same
			// form FileUploadService uploads under. For example, user u1 and file abc give
			// u1_abc.jpg. Other locations send the file name unchanged.
			String dleteWhereparam = "filename=?";
			String[] deleteWherevalue = { this.removeObje.getFileName() };
			ClipLinkApp.getInstance().deleteDb(
					"picturelist", dleteWhereparam,
					deleteWherevalue);
			fileName = ClipLinkApp.getInstance().userid + "_" + fileName
					+ ".jpg";
			break;
		default:
			break;
		}

		// パラメータ設定
		Map<String, String> reqestParam = new HashMap<String, String>();
		reqestParam.put("fileKind", "object");
		reqestParam.put("manageKey", objectKey);
		reqestParam.put("categoryID", categoryID);
		reqestParam.put("fileName", fileName);
		reqestParam.put("userID", ClipLinkApp.getInstance().getUserid());

		try { // WebService呼出し
			String ret = ClipLinkApp.getInstance().WebServiceInvokeGet(
					"remove", reqestParam);

			// Any other reply, or an exception, leaves message.obj null, so the receiving handler
			// sees a null obj when removal did not succeed.
			if ("OK".equals(ret)) {
				// 削除されたオブジェクトをHandlerにて返す
				message.obj = this.removeObje;
			}
		} catch (Exception ex) {
			LogUtility.ExcepitonLog(ex);
		}

		this.handler.sendMessage(message);
	}
}
