/*
 * Runnable that calls the "comleteManage" GET service to mark one object key complete for the
 * current user, then reports the outcome to an optional Handler through Message.arg1.
 */
package jp.milanor.cliplink;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import jp.milanor.cliplink.constant.ResultsCode;
import jp.milanor.cliplink.utility.LogUtility;

public class CompleteRunable implements Runnable {
	// ハンドラ
	private Handler handler;
	private String objectKey;

	@SuppressWarnings("unused")
	private CompleteRunable() {

	}

	public CompleteRunable(Handler handler, String objectKey) {
		this();
		this.objectKey = objectKey;
		this.handler = handler;
	}

	@Override
	public void run() {
		// 送信パラメータ set

		Map<String, String> reqestPram = new HashMap<String, String>();
		reqestPram.put("manageKind", "object");
		reqestPram.put("manageKey", objectKey);
		reqestPram.put("completeFlag", "true");
		reqestPram.put("userID", ClipLinkApp.getInstance().getUserid());

		Message message = new Message();
		// arg1 starts as THREAD_ERROR and becomes THREAD_OK only when the reply is exactly "OK".
		// Exceptions are logged, and no message is sent when the handler is null.
		message.arg1 = ResultsCode.THREAD_ERROR;
		try {
			String retData = ClipLinkApp.getInstance().WebServiceInvokeGet("comleteManage", reqestPram);
			if ("OK".equals(retData)) {
				message.arg1 = ResultsCode.THREAD_OK;
			}
		} catch (Exception e) {
			LogUtility.ExcepitonLog(e);
		}
		if (handler != null) {
			handler.sendMessage(message);
		}
	}
}
