/*
 * Shows the object-note layout and passes the "ObjectKey" extra from the starting intent to its
 * ObjectNoteView through setNote.
 */
package jp.milanor.cliplink.view;

import android.content.Intent;
import android.os.Bundle;

import jp.milanor.cliplink.BaseActivity;
import jp.milanor.cliplink.R;
import jp.milanor.cliplink.extend.ObjectNoteView;

public class ObjectNoteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_objectenote);

		Intent intent = this.getIntent();
		ObjectNoteView objectNoteView = (ObjectNoteView) findViewById(R.id.viewObjectNote);
		objectNoteView.setNote(intent.getStringExtra("ObjectKey"));
	}
}
