package jp.milanor.cliplink;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.milanor.cliplink.db.DBHelper;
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
