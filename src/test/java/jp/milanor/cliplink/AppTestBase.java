package jp.milanor.cliplink;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
import jp.milanor.cliplink.view.ProjectListActivity;
import jp.milanor.shared.TermItem;
import jp.milanor.stubs.ApiServer;

/** Starts the web API stand-in of stubs/ in-process for each test, on a fresh work folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** A device's default handler ends the app on an uncaught exception; here it fails the test. */
	private static final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

	static {
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> crashes.add(throwable));
	}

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
		if (!crashes.isEmpty()) {
			Throwable crash = crashes.get(0);
			crashes.clear();
			throw new AssertionError("uncaught exception", crash);
		}
	}

	/** Restarts the stand-in on a changed copy of stubs/data.json. */
	protected void restartServerWith(String... fromTo) throws Exception {
		server.stop();
		File data = new File(work, "data.json");
		String text = Files.readString(new File("stubs/data.json").toPath());
		for (int i = 0; i < fromTo.length; i += 2) {
			text = text.replace(fromTo[i], fromTo[i + 1]);
		}
		Files.writeString(data.toPath(), text);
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

	/** Signs in and runs the start screen until it opens the project list. */
	protected static Intent startUp() throws Exception {
		signIn();
		ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
		waitFor(() -> shadowOf(logo.get()).peekNextStartedActivityForResult() != null);
		shadowOf(logo.get()).getNextStartedActivity();
		return shadowOf(logo.get()).getNextStartedActivityForResult().intent;
	}

	/** Signs in and opens the project list that the start screen asks for. */
	protected static ProjectListActivity openProjectList() throws Exception {
		return Robolectric.buildActivity(ProjectListActivity.class, startUp()).setup().get();
	}

	/** A photo that the server holds, as an upload leaves it. */
	protected File serverPhoto(String objectKey, String categoryID, String fileName) throws Exception {
		File photo = new File(work, "photo/" + objectKey + "/" + categoryID + "/" + fileName);
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), jpeg());
		return photo;
	}

	/** A photo on the device, as the camera screen stores it (uploadflag 0). */
	protected static void devicePhoto(String fileName, String objectKey, String categoryID, byte[] data) {
		ContentValues values = new ContentValues();
		values.put("filename", fileName);
		values.put("userID", "staff01");
		values.put("objectKey", objectKey);
		values.put("categoryID", categoryID);
		values.put("uploadflag", 0);
		values.put("picuterdata", data);
		values.put("createdatetime", "2026/12/16 12:00:00");
		values.put("updatadatetime", "2026/12/16 12:00:00");
		app().insertDb("picturelist", null, values);
	}

	/** The picturelist rows that match where (all rows for null). */
	protected static int rows(String where) {
		Cursor cursor = app().searchDb("picturelist", null, where, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	protected static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** External storage's Downloads folder, as on a device. */
	protected static File downloads() {
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		return downloads;
	}

	/** The file that the app opened with ACTION_VIEW after downloading it. */
	protected static String openedFile() throws Exception {
		Intent[] view = new Intent[1];
		waitFor(() -> {
			Intent next = shadowOf(app()).getNextStartedActivity();
			view[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : view[0];
			return view[0] != null;
		});
		return Files.readString(new File(view[0].getData().getPath()).toPath());
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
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
