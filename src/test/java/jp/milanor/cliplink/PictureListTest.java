/*
 * Robolectric tests that drive the picture list, camera, device note and upload service end to
 * end, against the in-process API server and work folder that AppTestBase sets up. Many tests sign
 * in and open the picture list through the project list, so each screen receives the intent its
 * caller really builds. Photos are seeded either as picturelist rows on the device or as files
 * under the server's photo folder. The tests then check grid counts, category header texts, table
 * rows and server files. The DeviceCamera shadow replaces the hardware camera for the whole class,
 * and its static fields carry state between the shadow and the tests.
 */
package jp.milanor.cliplink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import jp.milanor.cliplink.extend.ExpandImageZoomDialog;
import jp.milanor.cliplink.extend.ExtensionPhotoList;
import jp.milanor.cliplink.view.EditDeviceNoteActivity;
import jp.milanor.cliplink.view.MainCameraActivity;
import jp.milanor.cliplink.view.ObjectNoteActivity;
import jp.milanor.cliplink.view.PicuterListActivity;
import jp.milanor.cliplink.view.ProjectListActivity;

/**
 * Installs DeviceCamera for every test here, so Camera calls the app makes go through it. It falls
 * back to ShadowCamera for anything it does not override.
 */
@Config(shadows = PictureListTest.DeviceCamera.class)
public class PictureListTest extends AppTestBase {

	/** The device's camera: it focuses, zooms and hands over JPEG data. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * The Camera whose parameters were read last; tests read its zoom after the app has
		 * changed it. Being static, it outlives a single test.
		 */
		static Camera opened;
		/**
		 * When true, open throws the way a device does when the camera is taken. It is static, so
		 * a test that sets it must reset it, as busyCameraKeepsTheScreen does in finally.
		 */
		static boolean busy;

		@RealObject
		Camera camera;

		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters parameters = super.getParameters();
			// Zoom support is seeded only while no zoom value is present, so a zoom the app has
			// already set is not overwritten. max-zoom 4 is the last index of the five zoom-ratios
			// entries, which run from 1x at index 0 to 3x at index 4.
			if (parameters.get("zoom") == null) {
				parameters.set("zoom-supported", "true");
				parameters.set("max-zoom", "4");
				parameters.set("zoom-ratios", "100,150,200,250,300");
				parameters.set("zoom", "0");
			}
			// Recorded on every read, so opened is the camera the app queried most recently.
			opened = camera;
			return parameters;
		}

		@Implementation
		protected static Camera open(int cameraId) {
			if (busy) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open(cameraId);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Calls the shutter callback and then the JPEG callback at once on the calling thread,
			// handing over the same small JPEG that jpeg() builds. The raw callback is never
			// called, and the shutter callback must not be null.
			shutter.onShutter();
			jpeg.onPictureTaken(jpeg(), camera);
		}

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			// Focus always reports success immediately, so code waiting for focus continues inside
			// the same call.
			callback.onAutoFocus(true, camera);
		}
	}

	/**
	 * Set by openPictureList and kept so a test can hand the picture list's result back to this
	 * same project list, together with the intent it started.
	 */
	private ProjectListActivity projectList;
	private Intent pictureIntent;

	/** Opens the photos of project 0's object as a tap on its row does. */
	private ActivityController<PicuterListActivity> openPictureList(int object) throws Exception {
		projectList = openProjectList();
		ExpandableListView view = (ExpandableListView) projectList.findViewById(R.id.listViewProject);
		// Child rows join the flat list only once their group is expanded. getFlatListPosition
		// then turns group 0, child object into the row index that performItemClick needs.
		view.expandGroup(0);
		int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, object));
		view.performItemClick(null, flat, view.getItemIdAtPosition(flat));
		// The project list starts the picture list for a result. Its intent builds the activity
		// here and later returns a result in completedObjectLeavesTheProjectList.
		pictureIntent = shadowOf(projectList).getNextStartedActivityForResult().intent;
		ActivityController<PicuterListActivity> controller = Robolectric.buildActivity(PicuterListActivity.class, pictureIntent).setup();
		// Only the first category's progress indicator is awaited, and other categories may still
		// be loading. That is why the first test waits separately for the second header.
		waitFor(() -> photoList(controller.get(), 0).findViewById(R.id.progressIndicator).getVisibility() == View.GONE);
		return controller;
	}

	private static ExtensionPhotoList photoList(PicuterListActivity activity, int index) {
		// Each child of R.id.LinearLayout is one category's photo list; index 0 is the first
		// category.
		return (ExtensionPhotoList) ((LinearLayout) activity.findViewById(R.id.LinearLayout)).getChildAt(index);
	}

	private static GridView grid(PicuterListActivity activity) {
		return (GridView) photoList(activity, 0).findViewById(R.id.gridPicture);
	}

	/** Creates the camera preview's surface, as the window does when the screen shows. */
	private static SurfaceView showPreview(MainCameraActivity camera) {
		SurfaceView preview = (SurfaceView) camera.findViewById(R.id.mainCameraView1);
		// Robolectric never creates a real surface, so every callback the preview registered is
		// invoked by hand: created, then changed to 320x240 with format 0.
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 320, 240);
		}
		return preview;
	}

	/** Two fingers that rest, then spread to each span in turn. */
	private static void pinch(View view, float... spans) {
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		fingers[1].id = 1;
		// The first finger goes down alone at the left end of the first span.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500 - spans[0] / 2, 300, 0));
		for (int i = 0; i < spans.length; i++) {
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = 500 - spans[i] / 2;
			at[1].x = 500 + spans[i] / 2;
			at[0].y = at[1].y = 300;
			// On the first step the second finger joins, as POINTER_DOWN with pointer index 1
			// packed into the action's index bits; later steps move both fingers. Example: spans
			// 200, 400 and 800 put the fingers at x 400/600, then 300/700, then 100/900, all at y
			// 300.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			// Event times advance 10 ms per step. No up events follow, so both fingers are still
			// down when pinch returns.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	private static void clickOk() {
		// Idling first lets the confirmation dialog be posted and shown. Idling afterwards runs
		// whatever the OK handler posts back to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Device and server photos with the category header's count, fold, zoom and fling. */
	@Test
	public void pictureListShowsDeviceAndServerPhotos() throws Exception {
		// Signs in and runs the start screen before the rows are inserted; openPictureList does
		// the same again.
		startUp();
		// Two photos on the device and one on the server, all for object O001 in category 001.
		devicePhoto("20261216120000001", "O001", "001", jpeg());
		devicePhoto("20261216120000002", "O001", "001", jpeg());
		serverPhoto("O001", "001", "staff01_20261215090000000.jpg");

		PicuterListActivity activity = openPictureList(0).get();

		assertEquals("K-2026-001 No:101", activity.getActionBar().getTitle().toString());
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.LinearLayout)).getChildCount());
		assertEquals("着工前", text(photoList(activity, 0), R.id.txtTitle));
		// The header counts 2 required, 3 taken (2 device rows plus 1 server file) and 1 sent (the
		// server file alone).
		assertEquals("必要枚数：2枚　撮影3枚（送信済1枚）", text(photoList(activity, 0), R.id.txtRequired));
		assertEquals(3, grid(activity).getAdapter().getCount());
		// The second category loads on its own, so its header is awaited instead of asserted at
		// once; it holds no server photos.
		waitFor(() -> text(photoList(activity, 1), R.id.txtRequired).endsWith("（送信済0枚）"));

		// Each tap on the category title toggles the grid between GONE and VISIBLE.
		photoList(activity, 0).findViewById(R.id.inearTitle).performClick();
		assertEquals(View.GONE, grid(activity).getVisibility());
		photoList(activity, 0).findViewById(R.id.inearTitle).performClick();
		assertEquals(View.VISIBLE, grid(activity).getVisibility());

		// Tapping the first photo opens the zoom dialog. The item view is built straight from the
		// adapter.
		grid(activity).performItemClick(grid(activity).getAdapter().getView(0, null, grid(activity)), 0, 0);
		Dialog zoom = ShadowDialog.getLatestDialog();
		assertTrue(zoom instanceof ExpandImageZoomDialog && zoom.isShowing());
		// The zoom dialog's content view holds the image as its first child.
		ImageView shown = (ImageView) ((ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// A 200-pixel leftward swipe within 20 ms. After 400 ms of idle time the dialog must show
		// the very Bitmap object of grid item 1, compared by identity.
		shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
		shown.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		shown.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Object next = ((jp.milanor.cliplink.extend.ExpandBitMap) grid(activity).getAdapter().getItem(1)).getBitMapObj();
		assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap() == next);

		// The note menu opens the object's notes, passing object 0's key, O001.
		shadowOf(activity).clickMenuItem(R.id.menu_note);
		Intent note = shadowOf(activity).getNextStartedActivity();
		assertEquals(ObjectNoteActivity.class.getName(), note.getComponent().getClassName());
		assertEquals("O001", note.getStringExtra("ObjectKey"));
	}

	/** Deleting a device photo drops its row, a server photo its file; the count drops. */
	@Test
	public void deletedPhotosLeaveGridDeviceAndServer() throws Exception {
		startUp();
		devicePhoto("20261216120000001", "O001", "001", jpeg());
		File onServer = serverPhoto("O001", "001", "staff01_20261215090000000.jpg");
		PicuterListActivity activity = openPictureList(0).get();
		GridView grid = grid(activity);

		// Position 0 is the device photo. After its delete, its row is gone, and the server file
		// is still counted as taken and sent.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		clickOk();
		// The delete completes through the main looper, so the grid size is awaited.
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals(0, rows("filename='20261216120000001'"));
		assertEquals("必要枚数：2枚　撮影1枚（送信済1枚）", text(photoList(activity, 0), R.id.txtRequired));

		// Position 0 is now the server photo. Its delete removes the file from the server's work
		// folder, and both counts drop to 0.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		clickOk();
		waitFor(() -> grid.getAdapter().getCount() == 0);
		assertFalse(onServer.exists());
		assertEquals("必要枚数：2枚　撮影0枚（送信済0枚）", text(photoList(activity, 0), R.id.txtRequired));
	}

	/** Shutter, volume key and long press store JPEGs; zoom, sizes; Back hands the names to the grid. */
	@Test
	public void cameraStoresPhotosThatAppearInTheGrid() throws Exception {
		startUp();
		ActivityController<PicuterListActivity> pictures = openPictureList(0);
		photoList(pictures.get(), 0).findViewById(R.id.btnAdd).performClick();
		// Started for a result, so the camera's result can be fed back to this same picture list
		// below.
		Intent cameraIntent = shadowOf(pictures.get()).getNextStartedActivityForResult().intent;
		MainCameraActivity camera = Robolectric.buildActivity(MainCameraActivity.class, cameraIntent).setup().get();
		SurfaceView preview = showPreview(camera);

		// Three shots taken three ways: the shutter button, the volume-up key, and a press held
		// one second on the preview.
		camera.findViewById(R.id.takePicuter).performClick();
		Thread.sleep(5);
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		Thread.sleep(5);
		// Autofocus is declared present before the long press, and DeviceCamera reports any focus
		// request as successful at once.
		shadowOf(app().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
		long now = SystemClock.uptimeMillis();
		preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
		// All three shots are device rows for O001 in category 001, not yet flagged for upload.
		assertEquals(3, rows("objectKey='O001' and categoryID='001' and uploadflag=0"));

		// One step in gives zoom index 1, the 1.5x entry of zoom-ratios.
		camera.findViewById(R.id.btnZoomIn).performClick();
		assertEquals(1, DeviceCamera.opened.getParameters().getZoom());
		// spreading two fingers to twice their span takes 1.5x to the 3x step
		pinch(preview, 200, 400, 800);
		// Index 4 is both the max-zoom limit and the 3x entry.
		assertEquals(4, DeviceCamera.opened.getParameters().getZoom());

		// The settings button shows the size list with three sizes. Position 1 selects 640 pixels
		// wide and closes the panel.
		camera.findViewById(R.id.butSetting).performClick();
		ListView sizes = (ListView) camera.findViewById(R.id.picuterSizeList);
		assertEquals(3, sizes.getAdapter().getCount());
		sizes.performItemClick(null, 1, 1);
		assertEquals(640, app().getSettingValue().selectWidth);
		assertEquals(View.GONE, camera.findViewById(R.id.expandPicuterSizeSelect).getVisibility());

		// Back finishes the camera with the three stored file names in ObjectList. Passing that
		// result to the picture list by hand adds them to its grid.
		camera.findViewById(R.id.butBackList).performClick();
		assertTrue(camera.isFinishing());
		Intent result = shadowOf(camera).getResultIntent();
		assertEquals(3, result.getStringArrayExtra("ObjectList").length);
		shadowOf(pictures.get()).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), result);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, grid(pictures.get()).getAdapter().getCount());
		// 3 taken and none sent, since the shots exist only on the device.
		assertEquals("必要枚数：2枚　撮影3枚（送信済0枚）", text(photoList(pictures.get(), 0), R.id.txtRequired));
	}

	/** A camera that another app holds leaves the camera screen running. */
	@Test
	public void busyCameraKeepsTheScreen() throws Exception {
		// open now throws, so the screen must cope with every control while it has no camera. An
		// uncaught exception would fail the test in AppTestBase's teardown.
		DeviceCamera.busy = true;
		try {
			MainCameraActivity camera = Robolectric.buildActivity(MainCameraActivity.class).setup().get();
			SurfaceView preview = showPreview(camera);
			camera.findViewById(R.id.takePicuter).performClick();
			camera.findViewById(R.id.btnZoomIn).performClick();
			camera.findViewById(R.id.butSetting).performClick();
			pinch(preview, 200, 400, 800);
			// Destroying the surface must also cope with the missing camera.
			for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceDestroyed(shadowOf(preview).getFakeSurfaceHolder());
			}
			assertFalse(((jp.milanor.cliplink.extend.MainCameraView) preview).isCameraExsist());
			camera.findViewById(R.id.butBackList).performClick();
			assertTrue(camera.isFinishing());
		} finally {
			// busy is static, so it is reset even when an assertion fails; otherwise later tests
			// could not open the camera.
			DeviceCamera.busy = false;
		}
	}

	/** Leaving the list flags the new photos; on Wi-Fi the service uploads them in parts. */
	@Test
	public void photosAreUploadedOnWifiWhenTheListIsLeft() throws Exception {
		startUp();
		// Arrays.copyOf pads the JPEG with zeros up to 150000 bytes, making a large photo for the
		// part-wise upload.
		byte[] large = Arrays.copyOf(jpeg(), 150000);
		devicePhoto("20261216120000001", "O001", "001", jpeg());
		devicePhoto("20261216120000002", "O001", "002", large);
		// A connected Wi-Fi network, registered both as the active network and as the TYPE_WIFI
		// entry, so either lookup finds Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);

		// Pausing the picture list flags its new photos and starts the upload service.
		openPictureList(0).pause();

		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		assertEquals(2, rows("uploadflag=1"));
		ServiceController<FileUploadService> service = Robolectric
				.buildService(FileUploadService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
		java.util.concurrent.ScheduledExecutorService scheduler = service.get().scheduler;
		service.startCommand(0, 2);
		// Uploaded rows are deleted from picturelist; the upload is done when none remain and the
		// service has stopped itself.
		waitFor(() -> rows(null) == 0 && shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// a second start (screen off, Wi-Fi change) leaves no executor running after the service
		assertTrue(scheduler.isShutdown());

		// Server files land at photo/objectKey/categoryID/userID_filename.jpg. The large one must
		// arrive byte for byte once its parts are joined.
		File uploaded = new File(work, "photo/O001/002/staff01_20261216120000002.jpg");
		assertArrayEquals(large, Files.readAllBytes(uploaded.toPath()));
		assertTrue(new File(work, "photo/O001/001/staff01_20261216120000001.jpg").exists());
		// The first notification reports the number of uploaded photos, 2.
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("2枚の写真をアップロードしました。", shadowOf(notifications).getAllNotifications().get(0)
				.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
		// The server's own photo list for O001 in category 002 now names the uploaded file.
		assertTrue(app().WebServiceInvokeGet("getPicuterList", java.util.Map.of("manageKey", "O001", "categoryID", "002"))
				.contains("staff01_20261216120000002.jpg"));
	}

	/** Off Wi-Fi with the Wi-Fi-only setting the receiver stops the service; Stop stops it too. */
	@Test
	public void uploadWaitsForWifiWhenWifiOnly() throws Exception {
		startUp();

		// With no Wi-Fi set up and the setting as stored, AutoStart stops the service instead of
		// starting it.
		app().sendBroadcast(new Intent(FileUploadRecever.AutoStart));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(app()).peekNextStartedService());
		assertEquals(FileUploadService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

		// Clearing wifiOnly lets AutoStart start the service on any network.
		jp.milanor.shared.SettingItem anyNetwork = app().getSettingValue();
		anyNetwork.wifiOnly = false;
		app().setSettingValue(anyNetwork);
		app().sendBroadcast(new Intent(FileUploadRecever.AutoStart));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FileUploadService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// Stop stops the service whatever the network.
		app().sendBroadcast(new Intent(FileUploadRecever.Stop));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FileUploadService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	/** Completing an object refreshes the cache, closes with result 1 and the list loses the object. */
	@Test
	public void completedObjectLeavesTheProjectList() throws Exception {
		startUp();
		// Object 1 of project 0 is the one completed.
		PicuterListActivity activity = openPictureList(1).get();

		shadowOf(activity).clickMenuItem(R.id.menu_complete);
		clickOk();

		// Completion runs in the background and finishes the activity with result code 1.
		waitFor(activity::isFinishing);
		assertEquals(1, shadowOf(activity).getResultCode());
		// Result 1 goes to the same project list with the intent that started the picture list.
		// Project 0 is then left with one object and stays the first group.
		shadowOf(projectList).receiveResult(pictureIntent, 1, null);
		ExpandableListView view = (ExpandableListView) projectList.findViewById(R.id.listViewProject);
		assertEquals(1, view.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("K-2026-001", ((jp.milanor.shared.ProjectItem) view.getExpandableListAdapter().getGroup(0)).projectCode);
	}

	/** A part the server does not take stops the service and keeps the photo for later. */
	@Test
	public void failedUploadKeepsThePhoto() throws Exception {
		startUp();
		devicePhoto("20261216120000001", "O001", "001", jpeg());
		ContentValues flag = new ContentValues();
		flag.put("uploadflag", 1);
		// A null where flags every row, here the one photo, as due for upload.
		app().updateDb("picturelist", flag, null, null);
		// With the server stopped, the first part cannot be sent.
		server.stop();

		ServiceController<FileUploadService> service = Robolectric.buildService(FileUploadService.class).create().startCommand(0, 1);

		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		// The row is neither deleted nor unflagged, so the photo stays queued.
		assertEquals(1, rows("uploadflag=1"));
	}

	/** A completion the server refuses keeps the picture list open. */
	@Test
	public void refusedCompletionKeepsTheList() throws Exception {
		startUp();
		// O999 with an empty category list; the screen opens without going through the project
		// list.
		Intent intent = new Intent(app(), PicuterListActivity.class).putExtra("ObjectKey", "O999")
				.putExtra("CategoryList", "[]");
		PicuterListActivity activity = Robolectric.buildActivity(PicuterListActivity.class, intent).setup().get();

		shadowOf(activity).clickMenuItem(R.id.menu_complete);
		clickOk();
		// The progress dialog shown while completing. Once it hides, the refused request has been
		// handled, and the activity must still be open.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof android.app.ProgressDialog);
		waitFor(() -> !progress.isShowing());

		assertFalse(activity.isFinishing());
	}

	/** The device note is shown; an empty note is refused; Send adds the note and closes. */
	@Test
	public void deviceNoteIsSentToTheObject() throws Exception {
		startUp();
		PicuterListActivity pictures = openPictureList(0).get();
		// The add-note menu opens the device note screen, which loads the current note while its
		// progress view shows.
		shadowOf(pictures).clickMenuItem(R.id.menu_addnote);
		EditDeviceNoteActivity note = Robolectric.buildActivity(EditDeviceNoteActivity.class,
				shadowOf(pictures).getNextStartedActivity()).setup().get();
		waitFor(() -> note.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertEquals("脚立を使用すること。", text(note.getWindow().getDecorView(), R.id.txtNote));

		// Sending with the field still empty only shows a toast.
		note.findViewById(R.id.sendNote).performClick();
		assertEquals("特記事項を入力してください。", lastToast());

		((android.widget.EditText) note.findViewById(R.id.editNote)).setText("南面も確認");
		note.findViewById(R.id.sendNote).performClick();
		waitFor(note::isFinishing);
		// The object's detail JSON holds the old note, a newline and the new text. In JSON text
		// the newline appears as a backslash and n, which the Java literal \\n matches.
		assertTrue(app().WebServiceInvokeGet("getObjectDetail", java.util.Map.of("objectKey", "O001"))
				.contains("北面にひび割れあり。\\n南面も確認"));
	}

	/** A note that can't be sent shows msg_erooreditNote and the screen stays. */
	@Test
	public void unsentDeviceNoteShowsError() throws Exception {
		startUp();
		Intent intent = new Intent(app(), EditDeviceNoteActivity.class).putExtra("ObjectKey", "O001");
		EditDeviceNoteActivity note = Robolectric.buildActivity(EditDeviceNoteActivity.class, intent).setup().get();
		// The server stops after the screen is set up, so only the send fails.
		server.stop();

		((android.widget.EditText) note.findViewById(R.id.editNote)).setText("南面も確認");
		note.findViewById(R.id.sendNote).performClick();

		// The error toast is awaited because the failed send reports back through the main looper.
		waitFor(() -> app().getString(R.string.msg_erooreditNote).equals(lastToast()));
		assertFalse(note.isFinishing());
	}
}
