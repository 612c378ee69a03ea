/*
 * Lists key-value pairs but shows only each pair's first string, in both the closed view and the
 * dropdown. The second string stays in the item, where callers read it through getItem.
 */
package jp.milanor.cliplink.extend;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 表示文字（first）と値（second）の組を表示するアダプタ
 */
public class ExpandKeyValuePairAdapter extends ArrayAdapter<Pair<String, String>> {

	public ExpandKeyValuePairAdapter(Context context, int resource, List<Pair<String, String>> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setDisplayText(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setDisplayText(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * super builds the row from the resource, which must be a TextView, and fills it with
	 * Pair.toString. This method then overwrites that text with first.
	 */
	private View setDisplayText(View view, int position) {
		((TextView) view).setText(getItem(position).first);
		return view;
	}
}
