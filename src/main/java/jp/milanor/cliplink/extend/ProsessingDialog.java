/*
 * Runs a Runnable on an AsyncTask worker thread while a spinner dialog that cannot be cancelled is
 * on screen, and dismisses the dialog when the work returns. The constructor already shows the
 * dialog, so the object must be built where a dialog can be shown, and execute is then called
 * once. isInProgress is true from onPreExecute until onPostExecute.
 */
package jp.milanor.cliplink.extend;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import jp.milanor.cliplink.R;
import jp.milanor.cliplink.utility.ResourceUtility;

public class ProsessingDialog extends AsyncTask<Void, Integer, Integer> {

	String message;
	ProgressDialog dialog;
	Runnable backGroudnRun;
	boolean isProsess;

	/*
	 * コンストラクタ(引数で渡されたContextはonPostExecute終了後に強制的にDialogを閉じられる）
	 */
	public ProsessingDialog(String message, Context context,
			Runnable backGroudnRun) {
		this.backGroudnRun = backGroudnRun;
		this.message = message;
		showDialog(context);
	}

	public void showDialog(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setTitle(ResourceUtility
				.getString(R.string.msgtitle_prosessing));
		dialog.setMessage(message);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.show();
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	@Override
	protected void onPreExecute() {
		isProsess = true;
		// The dialog is already visible from the constructor, and showing it again here leaves it
		// visible.
		dialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		backGroudnRun.run();
		// onPostExecute does not read the returned 1.
		return 1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		isProsess = false;
		dialog.dismiss();
	}

	public boolean isInProgress() {
		return isProsess;
	}

}
