/*
 * Shows the note of one project: it reads the ProjectKey extra that ProjectListActivity sets on a
 * group long press and passes it to the layout's ProjectNoteView.
 */
package jp.milanor.cliplink.view;

import android.content.Intent;
import android.os.Bundle;

import jp.milanor.cliplink.BaseActivity;
import jp.milanor.cliplink.R;
import jp.milanor.cliplink.extend.ProjectNoteView;

public class ProjectNoteActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_projectenote);
		Intent intent = getIntent();

		ProjectNoteView view =(ProjectNoteView) findViewById(R.id.viewProjectNote);
		view.setNote(intent.getStringExtra("ProjectKey"));
	}

}
