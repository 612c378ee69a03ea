package jp.milanor.cliplink;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import jp.milanor.cliplink.db.DBHelper;
import jp.milanor.cliplink.view.LogoActivity;
import jp.milanor.shared.TermItem;
import jp.milanor.stubs.ApiServer;

/** Starts the web API stand-in of stubs/ in-process for each test, on a fresh work folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ApiServer server;
	protected File work;

	@Before
	public void startServer() throws Exception {
		work = Files.createTempDirectory("stub-work").toFile();
		server = new ApiServer(new URL(app().getString(R.string.url_Api)), new File("stubs/data.json"), work);
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// The helper is a process-wide singleton; the next test has a new application.
		Field singleton = DBHelper.class.getDeclaredField("sSingleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		BaseActivity.prosessDialog = null;
	}

	/** Restarts the stand-in on a changed copy of stubs/data.json. */
	protected void restartServerWith(String from, String to) throws Exception {
		server.stop();
		File data = new File(work, "data.json");
		Files.writeString(data.toPath(), Files.readString(new File("stubs/data.json").toPath()).replace(from, to));
		server = new ApiServer(new URL(app().getString(R.string.url_Api)), data, work);
		server.start();
	}

	/** Logs staff01 in on this terminal as the login dialog does, and stores the IDs. */
	protected static void signIn() throws Exception {
		TermItem term = new TermItem();
		term.termID = "TERM000001";
		term.userID = "staff01";
		term.password = "pass01";
		assertEquals("OK", app().WebServiceInvokePost("newLogin", term));
		app().SetUserInfo(term.termID, term.userID);
	}

	/** Signs in and runs the start screen until it opens the project list (job 3). */
	protected static Intent startUp() throws Exception {
		signIn();
		ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
		waitFor(() -> shadowOf(logo.get()).peekNextStartedActivityForResult() != null);
		return shadowOf(logo.get()).getNextStartedActivityForResult().intent;
	}

	protected static ClipLinkApp app() {
		return ClipLinkApp.getInstance();
	}

	/** Runs the main looper until the condition holds, as background work posts back to it. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached");
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
