/*
 * Drives the project list and the screens it opens under Robolectric against the local web API,
 * checking what they show and what ends up in the caches and the server's work folder. Tests read
 * rows straight from the adapter or fire clicks and long-presses, then build any started activity
 * from the intent the shadow captured. Loading runs off the main thread, so results are awaited
 * with waitFor on a toast, a visibility or a field before asserting.
 */
package jp.milanor.cliplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.milanor.cliplink.extend.ExpandSwipeRefresh;
import jp.milanor.cliplink.utility.CacheUtility;
import jp.milanor.cliplink.view.ObjectNoteActivity;
import jp.milanor.cliplink.view.PicuterListActivity;
import jp.milanor.cliplink.view.ProjectListActivity;
import jp.milanor.cliplink.view.ProjectNoteActivity;
import jp.milanor.cliplink.view.SettingActivity;

public class ProjectListTest extends AppTestBase {

	private static ExpandableListView list(ProjectListActivity activity) {
		return (ExpandableListView) activity.findViewById(R.id.listViewProject);
	}

	/**
	 * Builds a fresh child row from the adapter with no convert view, so it shows the adapter's
	 * data as of this call; a row read before a refresh has to be fetched again afterwards, as the
	 * refresh test does.
	 */
	private static View child(ProjectListActivity activity, int group, int child) {
		return list(activity).getExpandableListAdapter().getChildView(group, child, false, null, list(activity));
	}

	/**
	 * Reaches the list's long-click listener directly with the flat position and item id that a
	 * real long press would pass; the listener receives a null row view, and a child's group has
	 * to be expanded first so the packed position has a flat position.
	 */
	private static void longPress(ExpandableListView view, long packedPosition) {
		int flat = view.getFlatListPosition(packedPosition);
		view.getOnItemLongClickListener().onItemLongClick(view, null, flat, view.getItemIdAtPosition(flat));
	}

	/** Projects with their objects and category counts; a pull refreshes, a failed one keeps the list. */
	@Test
	public void listShowsProjectsAndRefreshes() throws Exception {
		ProjectListActivity activity = openProjectList();
		ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();

		assertEquals(2, adapter.getGroupCount());
		View group = adapter.getGroupView(0, false, null, list(activity));
		assertEquals("K-2026-001", text(group, R.id.txtPprojectCode));
		assertEquals("2", text(group, R.id.txtProjectInfo));
		View object = child(activity, 0, 0);
		assertEquals("No:101", text(object, R.id.txtProjectSubKey));
		// The server sets isNote when the object's note, including notes added through
		// editObjectNote, is non-empty; the first object is expected to carry the note icon, while
		// the second only keeps its space (INVISIBLE, not GONE).
		assertEquals(View.VISIBLE, object.findViewById(R.id.comentImg).getVisibility());
		assertEquals(View.INVISIBLE, child(activity, 0, 1).findViewById(R.id.comentImg).getVisibility());
		// txtObjectInfo holds one text per project category; index 1 is the second, shown as name
		// and contentCount/requiredNumber, and 0 of 1 is short of the requirement, hence the
		// none_category_complete colour.
		TextView category = (TextView) ((LinearLayout) object.findViewById(R.id.txtObjectInfo)).getChildAt(1);
		assertEquals("完了 0/1", category.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.none_category_complete), category.getCurrentTextColor());

		serverPhoto("O001", "002", "staff01_1.jpg");
		ExpandSwipeRefresh swipe = (ExpandSwipeRefresh) activity.findViewById(R.id.swipeRefreshMain);
		swipe.onRefresh();
		waitFor(() -> activity.getString(R.string.msg_refreshList).equals(lastToast()));
		category = (TextView) ((LinearLayout) child(activity, 0, 0).findViewById(R.id.txtObjectInfo)).getChildAt(1);
		assertEquals("完了 1/1", category.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.category_complete), category.getCurrentTextColor());
		// Each object's info reaches the app as a JSON string nested inside the list JSON, so its
		// quotes are escaped in the cached text and the text looked for is contentCount\":1.
		assertTrue(CacheUtility.getCache("transaction", "projectlist").contains("contentCount\\\":1"));

		server.stop();
		swipe.onRefresh();
		waitFor(() -> activity.getString(R.string.msg_eroorRefreshList).equals(lastToast()));
		assertEquals(2, list(activity).getExpandableListAdapter().getGroupCount());
	}

	/** A newer packageVersion offers the update; OK downloads the APK and opens it. */
	@Test
	public void newVersionIsDownloadedAndOpened() throws Exception {
		restartServerWith("\"packageVersion\": \"1.0\"", "\"packageVersion\": \"1.1\"");
		File downloads = downloads();
		openProjectList();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app().getString(R.string.msg_applicationUpload), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertEquals("ClipLink update package", openedFile());
		assertTrue(new File(downloads, "ClipLink.apk").exists());
	}

	/** A download that fails shows its message. */
	@Test
	public void failedUpdateDownloadShowsMessage() throws Exception {
		restartServerWith("\"packageVersion\": \"1.0\"", "\"packageVersion\": \"1.1\"",
				"\"apkFile\": \"apk/ClipLink.apk\"", "\"apkFile\": \"apk/gone.apk\"");
		downloads();
		openProjectList();

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor(() -> "ファイルをDownloadできませんでした。".equals(lastToast()));
	}

	/** Long-press on a project shows its note and attachments; a tap downloads and opens one. */
	@Test
	public void projectNoteShowsDetailAndOpensAttachment() throws Exception {
		ProjectListActivity activity = openProjectList();
		longPress(list(activity), ExpandableListView.getPackedPositionForGroup(0));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProjectNoteActivity.class.getName(), intent.getComponent().getClassName());

		ProjectNoteActivity note = Robolectric.buildActivity(ProjectNoteActivity.class, intent).setup().get();
		ListView files = (ListView) note.findViewById(R.id.listViewAppendFile);
		waitFor(() -> files.getVisibility() == View.VISIBLE);
		View table = note.findViewById(R.id.tableMain);
		assertEquals("K-2026-001", text(table, R.id.txtProjectCode));
		assertEquals("東京都港区", text(table, R.id.txtSearchKey1));
		assertEquals("第1期", text(table, R.id.txtSearchKey3));
		assertEquals("足場の解体は12月20日。", text(table, R.id.txtNote));
		assertEquals(2, files.getAdapter().getCount());
		View row = files.getAdapter().getView(0, null, files);
		assertEquals("工程表.txt", ((TextView) row).getText().toString());

		downloads();
		// Attachments are served only with the three cookies of the MCookie master, so this open
		// also depends on the app sending them.
		files.performItemClick(row, 0, 0);
		assertEquals("12/16 着工\n12/20 足場解体\n", openedFile());
	}

	/** Long-press on an object in one pane shows the object's note, categories and attachments. */
	@Test
	public void objectNoteShowsDetail() throws Exception {
		ProjectListActivity activity = openProjectList();
		// Expanding group 0 gives its first child a place in the flat list, which longPress needs.
		list(activity).expandGroup(0);
		longPress(list(activity), ExpandableListView.getPackedPositionForChild(0, 0));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ObjectNoteActivity.class.getName(), intent.getComponent().getClassName());

		ObjectNoteActivity note = Robolectric.buildActivity(ObjectNoteActivity.class, intent).setup().get();
		ListView files = (ListView) note.findViewById(R.id.listViewAppendFile);
		waitFor(() -> files.getVisibility() == View.VISIBLE);
		assertEquals("101", text(note.findViewById(R.id.tableMain), R.id.txtProjectSubKey));
		assertEquals("北面にひび割れあり。", text(note.findViewById(R.id.tableMain), R.id.txtNote));
		assertEquals("着工前 0/2\n完了 0/1", text(note.findViewById(R.id.tableMain), R.id.txtCategoryInfo));
		assertEquals("図面.txt", ((TextView) files.getAdapter().getView(0, null, files)).getText().toString());
	}

	/** On a tablet in landscape a tap fills both note panes and a long-press opens the photos. */
	@Test
	@Config(qualifiers = "sw600dp-land")
	public void twoPanesShowNotesBesideTheList() throws Exception {
		ProjectListActivity activity = openProjectList();
		ExpandableListView view = list(activity);
		view.expandGroup(0);
		int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));

		view.performItemClick(child(activity, 0, 0), flat, view.getItemIdAtPosition(flat));
		View projectPane = activity.findViewById(R.id.viewProjectNote);
		View objectPane = activity.findViewById(R.id.viewObjectNote);
		waitFor(() -> text(projectPane, R.id.txtProjectCode).equals("K-2026-001")
				&& text(objectPane, R.id.txtProjectSubKey).equals("101"));
		assertEquals(null, shadowOf(activity).peekNextStartedActivity());

		longPress(view, ExpandableListView.getPackedPositionForChild(0, 0));
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PicuterListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("O001", intent.getStringExtra("ObjectKey"));

		// details that fail for the next object leave no fields of the previous one in view
		restartServerWith("\"P002\"", "\"P009\"", "\"O003\"", "\"O009\"");
		view.expandGroup(1);
		int other = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		view.performItemClick(child(activity, 1, 0), other, view.getItemIdAtPosition(other));
		// The list keeps the keys it loaded before the restart; for keys the server doesn't find,
		// getProjectDetail and getObjectDetail answer an empty body, which both panes are expected
		// to treat as a failed load.
		waitFor(() -> projectPane.findViewById(R.id.progress).getVisibility() == View.GONE
				&& objectPane.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertEquals(View.GONE, projectPane.findViewById(R.id.tableMain).getVisibility());
		assertEquals(View.GONE, objectPane.findViewById(R.id.tableMain).getVisibility());
		assertEquals(app().getString(R.string.msg_networkeoor), lastToast());
	}

	/** An object key with a space reaches the server whole. */
	@Test
	public void objectNoteOfKeyWithSpace() throws Exception {
		// ApiServer URL-decodes query values, so either %20 or + from the app arrives as a space
		// and findObject matches the whole key O 001.
		restartServerWith("\"O001\"", "\"O 001\"");
		signIn();
		Intent intent = new Intent(app(), ObjectNoteActivity.class).putExtra("ObjectKey", "O 001");
		ObjectNoteActivity note = Robolectric.buildActivity(ObjectNoteActivity.class, intent).setup().get();

		waitFor(() -> note.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertEquals("101", text(note.findViewById(R.id.tableMain), R.id.txtProjectSubKey));
	}

	/** Settings show the term ID and the camera's sizes within the master's maximum; Save stores them. */
	@Test
	public void settingsAreSaved() throws Exception {
		// With the master's maximum lowered to 700×500, two camera sizes are expected to remain:
		// 640×480 shown first and 320×240 at position 1, as the saved values below show.
		restartServerWith("\"suportMaxWidth\": 1600, \"suportMaxHeight\": 1200", "\"suportMaxWidth\": 700, \"suportMaxHeight\": 500");
		ProjectListActivity activity = openProjectList();
		shadowOf(activity).clickMenuItem(R.id.menu_setting);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();

		assertEquals("TERM000001", text(setting.getWindow().getDecorView(), R.id.txtTermID));
		CheckBox wifi = (CheckBox) setting.findViewById(R.id.checkOnleayWifi);
		assertTrue(wifi.isChecked());
		Spinner sizes = (Spinner) setting.findViewById(R.id.spinner1);
		assertEquals(2, sizes.getCount());
		assertEquals("横：640px × 縦:480px", ((TextView) sizes.getSelectedView()).getText().toString());

		wifi.setChecked(false);
		sizes.setSelection(1);
		// Spinner selection changes reach the item-selected listener through a layout pass, so the
		// main looper has to run before Save reads the choice.
		shadowOf(Looper.getMainLooper()).idle();
		setting.findViewById(R.id.btnSave).performClick();

		assertTrue(setting.isFinishing());
		assertEquals(false, app().getSettingValue().wifiOnly);
		assertEquals(320, app().getSettingValue().selectWidth);
		assertTrue(CacheUtility.getCache("", "setting").contains("\"selectHeight\":240"));
	}

	/** Logout clears the user and closes the project list with msg_logoutMessage. */
	@Test
	public void logoutClosesProjectList() throws Exception {
		ProjectListActivity activity = openProjectList();
		shadowOf(activity).clickMenuItem(R.id.menu_setting);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

		setting.findViewById(R.id.btnLofout).performClick();

		assertEquals("", app().getUserid());
		assertEquals(1, shadowOf(setting).getResultCode());
		// The settings screen finished with result code 1, and handing that code to the list is
		// expected to make it show the logout toast and finish.
		shadowOf(activity).receiveResult(intent, 1, null);
		assertEquals(app().getString(R.string.msg_logoutMessage), lastToast());
		assertTrue(activity.isFinishing());
	}

	/** Reset sends the database file in parts and empties picturelist. */
	@Test
	public void resetSendsDatabaseAndEmptiesPictureList() throws Exception {
		startUp();
		devicePhoto("20261216120000000", "O001", "001", new byte[150000]);
		long size = app().getDatabasePath("cliplink.db").length();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

		setting.findViewById(R.id.btnReset).performClick();

		waitFor(() -> rows(null) == 0);
		// dbCollectionForApp appends every part to one file named by the part's dateTime under the
		// terminal's folder, so a single file of the database's size means all parts shared one
		// dateTime and arrived whole.
		File[] sent = new File(work, "db/TERM000001").listFiles();
		assertEquals(1, sent.length);
		assertEquals(size, sent[0].length());
		// ISO_8859_1 maps each byte to one char, so the SQLite header text can be read from the
		// binary file.
		assertTrue(Files.readString(sent[0].toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("SQLite format 3"));
	}

	/** A reset that the server refuses keeps the photos on the device. */
	@Test
	public void refusedResetKeepsPictureList() throws Exception {
		startUp();
		devicePhoto("20261216120000000", "O001", "001", jpeg());
		app().SetUserInfo("TERM000009", "staff01");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

		setting.findViewById(R.id.btnReset).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());

		assertEquals(1, rows(null));
	}
}
