/*
 * Custom LinearLayout that inflates a layout holding a single-choice ListView and exposes that
 * list: callers fill it with pairs of strings, mark the selected row and receive row clicks. It
 * also passes each setVisibility value on to an optional listener. The list is only looked up
 * outside the layout editor, and the list setters rely on it having been found.
 */
package jp.milanor.cliplink.extend;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import jp.milanor.cliplink.R;

/**
 * 設定リストを表示するクラス
 * カスタムウイジェット
 */
public class ExpandSettingList extends LinearLayout {

	Context context;


	/**設定リスト*/
	ListView picuterSizeList;

	/**visibilityの変動リスナー*/
	private OnVisibilityChangeListener mOnVisibilityChangeListener;


	/**
	 * Called after every setVisibility call on this view, with the value just applied.
	 */
	public interface OnVisibilityChangeListener{
		void onVisibilityChange(int visibility);
	}

	public ExpandSettingList(Context context) {
		super(context);
		if(!isInEditMode()) initView(context);
	}

	public ExpandSettingList(Context context,   AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()) initView(context);
	}

	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Without a registered listener the change is applied silently.
		if(mOnVisibilityChangeListener != null) {
			mOnVisibilityChangeListener.onVisibilityChange(visibility);
		}
	}
	public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
		mOnVisibilityChangeListener = listener;
    }

	public void setOnOnItemClickListener(AdapterView.OnItemClickListener listener){
		picuterSizeList.setOnItemClickListener(listener);
	}

	/**
	 * Each call installs a new adapter using the platform single-choice row layout, so
	 * setSelectIndex belongs after this call.
	 */
	public void setSettingList(List<Pair<String,String>> list){
		picuterSizeList.setAdapter( new ExpandKeyValuePairAdapter(context,
				android.R.layout.simple_list_item_single_choice,
				list));
	}

	public void setSelectIndex(int selectIndex){
		// In single-choice mode checking one row clears the previous check.
		picuterSizeList.setItemChecked(selectIndex, true);
	}

	/**
	 * 初期化処理
	 * @param context
	 */
	private void initView(Context context){
		// Kept for setSettingList, which builds its adapter with it.
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout as children, so the returned view is
		// this layout itself.
		View rootView = inflater.inflate(R.layout.custom_setting_dialog, this);
		picuterSizeList =(ListView)rootView.findViewById(R.id.picuterSizeList);
		picuterSizeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

	}
}
