/*
 * Covers the start screen under Robolectric: the login dialog, storing the terminal and user,
 * loading masters and the project list, sending rolled logs, and the reaction to a refused
 * request. Login goes through enter, which fills the latest dialog and idles the main looper;
 * server replies arrive on background threads and are awaited with waitFor. Tests that need a
 * stored user call signIn or startUp first.
 */
package jp.milanor.cliplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.milanor.cliplink.utility.CacheUtility;
import jp.milanor.cliplink.utility.LogUtility;
import jp.milanor.cliplink.view.LogoActivity;
import jp.milanor.cliplink.view.ProjectListActivity;
import jp.milanor.shared.MPackageItem;
import jp.milanor.shared.utility.JsonConverter;

public class StartTest extends AppTestBase {

	private static AlertDialog loginDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Running the main looper after the click lets whatever the OK button posted happen before the
	 * caller looks at toasts or dialogs.
	 */
	private static void enter(String userID, String password) {
		AlertDialog dialog = loginDialog();
		((EditText) dialog.findViewById(R.id.txtID)).setText(userID);
		((EditText) dialog.findViewById(R.id.txtPassword)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app starts from its manifest and asks for user ID and password. */
	@Test
	public void startAsksForLoginWhenNoUserIsStored() {
		assertTrue(app() instanceof ClipLinkApp);
		ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();

		assertNotNull(loginDialog().findViewById(R.id.txtID));
		assertNotNull(loginDialog().findViewById(R.id.txtPassword));
		// leaving the app and coming back keeps the one dialog
		logo.pause().stop().restart().resume();
		// Counting showing dialogs, not all shown ones, checks that coming back doesn't put a
		// second login dialog on top of the first.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
	}

	/** A wrong password is refused with the server's message, the right one is stored. */
	@Test
	public void loginStoresTermAndUserAndOpensProjectList() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();

		enter("staff01", "wrong");
		waitFor(() -> "ユーザーIDまたはパスワードが違います。".equals(lastToast()));
		assertTrue(loginDialog().isShowing());
		assertEquals("", app().getUserid() == null ? "" : app().getUserid());

		enter("staff01", "pass01");
		waitFor(() -> shadowOf(logo).peekNextStartedActivityForResult() != null);
		assertEquals("staff01", app().getUserid());
		assertEquals(10, app().getTermid().length());
		assertEquals(ProjectListActivity.class.getName(),
				shadowOf(logo).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// stored in the termid table: a new start reads them back
		app().onCreate();
		assertEquals("staff01", app().getUserid());
	}

	/** An empty field asks again; Cancel closes the screen. */
	@Test
	public void emptyPasswordAsksAgainAndCancelCloses() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		AlertDialog first = loginDialog();

		enter("staff01", "");
		assertEquals("パスワードを入力してください。", lastToast());
		// Identity check: the empty field brings up a new login dialog rather than keeping the
		// first one.
		assertTrue(loginDialog() != first);

		loginDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app().getString(R.string.msg_finishapplication), lastToast());
		assertTrue(logo.isFinishing());
	}

	/** With a stored user, the masters and the project list are cached before the list opens. */
	@Test
	public void startUpCachesMastersAndProjectList() throws Exception {
		Intent intent = startUp();

		assertEquals(ProjectListActivity.class.getName(), intent.getComponent().getClassName());
		MPackageItem packageItem = JsonConverter.convertObject(CacheUtility.getCache("master", "MPackge"), MPackageItem.class);
		assertEquals(1600, packageItem.suportMaxWidth);
		assertTrue(CacheUtility.isCache("master", "MCookie"));
		assertTrue(CacheUtility.getCache("transaction", "projectlist").contains("K-2026-002"));
		assertEquals(1600, app().getSettingValue().selectWidth);
		assertTrue(app().getSettingValue().wifiOnly);
	}

	/** Backing out of the project list closes the start screen; the list isn't opened again. */
	@Test
	public void backFromProjectListClosesStart() throws Exception {
		signIn();
		ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
		waitFor(() -> shadowOf(logo.get()).peekNextStartedActivityForResult() != null);
		shadowOf(logo.get()).getNextStartedActivity();
		Intent list = shadowOf(logo.get()).getNextStartedActivityForResult().intent;

		logo.pause().stop().restart();
		shadowOf(logo.get()).receiveResult(list, Activity.RESULT_OK, null);
		logo.resume();
		// AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time in order, so this latch counts
		// down only after any task the resume queued there has finished; the idle then runs what
		// that task posted to the main thread.
		CountDownLatch fetched = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		assertTrue(fetched.await(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(logo.get().isFinishing());
		assertEquals(null, shadowOf(logo.get()).peekNextStartedActivity());
	}

	/** A master missing from the reply stops the start with msg_noneMaster. */
	@Test
	public void missingMasterIsReported() throws Exception {
		// Renaming the key leaves the masters without MCookie, and getMaster only returns names it
		// holds, so the reply lacks one that the app asks for.
		restartServerWith("\"MCookie\": {", "\"MCookieOld\": {");
		signIn();
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();

		waitFor(() -> app().getString(R.string.msg_noneMaster).equals(lastToast()));
		assertEquals(null, shadowOf(logo).peekNextStartedActivityForResult());
	}

	/** Rolled log files go to the server and are deleted; the current one stays. */
	@Test
	public void rolledLogsAreSentAndDeleted() throws Exception {
		signIn();
		File rolled = new File(LogUtility.getLogDir(), "application.log.1");
		Files.writeString(rolled.toPath(), "old log lines");

		Robolectric.buildActivity(LogoActivity.class).setup();

		waitFor(() -> !rolled.exists());
		// logCollectionForApp stores each upload under log/<termID>, named by System.nanoTime, so
		// exactly one file means the rolled log went up once.
		File[] sent = new File(work, "log/TERM000001").listFiles();
		assertEquals(1, sent.length);
		assertEquals("old log lines", Files.readString(sent[0].toPath()));
		assertTrue(new File(LogUtility.getLogDir(), LogUtility.FileName).exists());
	}

	/** A 403 shows the re-login toast, clears the user and opens the start screen. */
	@Test
	public void authErrorClearsUserAndOpensStart() throws Exception {
		app().SetUserInfo("TERM000009", "staff01");

		assertEquals("", app().WebServiceInvokeGet("getProjectList", null));

		waitFor(() -> "".equals(app().getUserid()));
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals("認証エラー再度ログインを行ってください。", lastToast());
		assertEquals(LogoActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(CacheUtility.isCache("transaction", "projectlist"));
	}
}
