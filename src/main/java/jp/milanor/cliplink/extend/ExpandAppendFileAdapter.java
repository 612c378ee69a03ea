/*
 * Shows each attachment URL in a list as its decoded file name, while the items themselves stay
 * the full URL strings, so getItem still returns the URL.
 */
package jp.milanor.cliplink.extend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.net.URL;
import java.util.List;

import jp.milanor.cliplink.utility.LogUtility;
import jp.milanor.shared.utility.URLUtility;

/**
 * 添付ファイルURLのリストをファイル名で表示するアダプタ（項目はURLのまま）
 */
public class ExpandAppendFileAdapter extends ArrayAdapter<String> {

	public ExpandAppendFileAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		try {
			// The row's TextView comes from super.getView with the URL as its text, and this line
			// replaces it. Example: a path ending /files/a%20b.pdf shows as a b.pdf. On a
			// malformed URL the exception is logged and the row keeps the URL text.
			view.setText(URLUtility.getAttachFileName(new URL(getItem(position))));
		} catch (Exception e) {
			LogUtility.ExcepitonLog(e);
		}
		return view;
	}
}
