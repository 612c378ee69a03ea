/*
 * Fetches a device note for the object key passed as the "ObjectKey" intent extra, shows it, and
 * lets the user send an additional note. onCreate starts SearchNoteThread, which calls
 * "getDeviceNote" in the background, then shows either the note or a fixed failure text and hides
 * the progress bar. The send button rejects empty input with a toast. Otherwise it runs a
 * ProsessingDialog whose Runnable posts an EditNoteItem to "editObjectNote". retEditHandler closes
 * the screen on THREAD_OK and shows an error toast on any other code.
 */
package jp.milanor.cliplink.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import jp.milanor.cliplink.BaseActivity;
import jp.milanor.cliplink.ClipLinkApp;
import jp.milanor.cliplink.R;
import jp.milanor.cliplink.constant.ResultsCode;
import jp.milanor.cliplink.extend.ProsessingDialog;
import jp.milanor.cliplink.utility.LogUtility;
import jp.milanor.cliplink.utility.ResourceUtility;
import jp.milanor.shared.DeviceNoteItem;
import jp.milanor.shared.EditNoteItem;
import jp.milanor.shared.utility.JsonConverter;

public class EditDeviceNoteActivity extends BaseActivity {


	/** モデル特記事項 **/
	TextView txtNote;
	ProgressBar progress;

	/** 記入欄 **/
	EditText addNote;

	/**
	 * Key read from the "ObjectKey" extra; copied into each EditNoteItem sent by the send button.
	 */
	String objectKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウトの設定
		setContentView(R.layout.act_devicenote);

		Intent intent = getIntent();

		txtNote = (TextView) findViewById(R.id.txtNote);

		progress = (ProgressBar) findViewById(R.id.progress);
		// Stays visible until SearchNoteThread.onPostExecute hides it, on success or failure
		// alike.
		progress.setVisibility(View.VISIBLE);

		addNote = (EditText) findViewById(R.id.editNote);

		objectKey = intent.getStringExtra("ObjectKey");

		Button btnSend = (Button) findViewById(R.id.sendNote);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String inputTex = addNote.getText().toString();

				// Only an empty string is rejected; text made only of spaces passes and is sent.
				if (inputTex == null || inputTex.isEmpty()) {

					String errorMsg = MessageFormat.format(getString(R.string.msg_inuputnull), getString(R.string.lbl_addNote));
					Toast.makeText(getApplicationContext(), errorMsg,
							Toast.LENGTH_LONG).show();

				} else {
					prosessDialog = new ProsessingDialog(ResourceUtility.getString(R.string.msg_editNoteProsess), EditDeviceNoteActivity.this,
							new Runnable() {
								@Override
								public void run() {
									// The text is read again when the Runnable runs rather than
									// reusing inputTex.
									SpannableStringBuilder sb = (SpannableStringBuilder) addNote
											.getText();

									EditNoteItem postItem = new EditNoteItem();
									postItem.userID = ClipLinkApp.getInstance()
											.getUserid();
									postItem.objectKey = objectKey;
									postItem.note = sb.toString();
									postItem.termID = ClipLinkApp.getInstance()
											.getTermid();

									// The web call reports its outcome to retEditHandler, which
									// switches on msg.arg1.
									EditDeviceNoteActivity.this.excuteWebService(
											"editObjectNote", postItem,
											retEditHandler);
								}
							});
					prosessDialog.execute();
				}
			}
		});

		// The extra is read again here; it is the same key stored in objectKey.
		new SearchNoteThread(intent.getStringExtra("ObjectKey")).execute(0);

	}

	/** Handler:編集結果に対する処理を行う **/
	private Handler retEditHandler = new Handler() {
		// ハンドルメッセージ
		@Override
		public void handleMessage(Message msg) {



			// Only THREAD_OK closes the screen. THREAD_ERROR, code 2 and any other value show the
			// same toast and keep the screen open, so the note can be sent again.
			switch (msg.arg1) {
			case ResultsCode.THREAD_OK: // 正常終了

				finish();
				break;
			case ResultsCode.THREAD_ERROR: // 異常終了
			case 2: // エラーコードあり
			default:
				Toast.makeText(EditDeviceNoteActivity.this, ResourceUtility.getString(R.string.msg_erooreditNote),
						Toast.LENGTH_LONG).show();


				break;
			}

		}
	};

	private class SearchNoteThread extends AsyncTask<Integer, Integer, Integer> {

		private String retNote = null;

		private String objectKey;

		public SearchNoteThread(String objectKey) {
			super();
			this.objectKey = objectKey;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				Map<String, String> reqest = new HashMap<String, String>();
				reqest.put("objectKey", this.objectKey);
				retNote = ClipLinkApp.getInstance().WebServiceInvokeGet(
						"getDeviceNote", reqest);

			} catch (Exception e) {
				LogUtility.ExcepitonLog(e);
				return ResultsCode.THREAD_ERROR;
			}
			return ResultsCode.THREAD_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// An exception and a null response both end in the same fixed message.
			if (result == ResultsCode.THREAD_ERROR || retNote == null) {
				txtNote.setText("特記事項を取得できませんでした。");

			} else {
				// Only the deviceNote field of the parsed DeviceNoteItem is displayed.
				DeviceNoteItem retData = JsonConverter.convertObject(retNote,
						DeviceNoteItem.class);
				txtNote.setText(retData.deviceNote);
			}
			// Runs on both branches, so the bar disappears even when the fetch fails.
			progress.setVisibility(View.GONE);

		}

	}



}
