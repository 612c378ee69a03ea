package jp.milanor.cliplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import jp.milanor.cliplink.view.LogoActivity;

public class StartTest extends AppTestBase {

	/** Job 1: the app starts from its manifest and asks for user ID and password. */
	@Test
	public void startAsksForLoginWhenNoUserIsStored() {
		assertTrue(app() instanceof ClipLinkApp);
		Robolectric.buildActivity(LogoActivity.class).setup();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.txtID));
		assertNotNull(dialog.findViewById(R.id.txtPassword));
	}
}
