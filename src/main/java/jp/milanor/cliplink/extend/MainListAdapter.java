/*
 * Feeds an expandable list in which each group is a project and its children are the items in that
 * project's objctList. A group row shows the project code and how many items it holds. A child row
 * shows a note icon, the item's sub key and one coloured line for each category, parsed from the
 * item's JSON info string. The rows are rebuilt from the shared list every time a view is
 * requested.
 */
package jp.milanor.cliplink.extend;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.List;

import jp.milanor.cliplink.R;
import jp.milanor.cliplink.utility.ConfigurationUtility;
import jp.milanor.cliplink.utility.ResourceUtility;
import jp.milanor.shared.CategoryNoteItem;
import jp.milanor.shared.ProjectItem;
import jp.milanor.shared.utility.JsonConverter;

public class MainListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;

    private List<ProjectItem> projectList;

    public MainListAdapter(List<ProjectItem> projectList, Context context) {
        // Uses the application context's inflater, so the adapter keeps no reference to the
        // Activity that created it.
        inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is held by reference. Changes made to it by callers appear in the rows on the
        // next redraw.
        this.projectList = projectList;

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return projectList.get(groupPosition).objctList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions that are unique only within their group, which is why
        // hasStableIds returns false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return projectList.get(groupPosition).objctList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return projectList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return projectList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every field below must be set again each time to overwrite
        // the row's previous data.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_mainlist, parent, false);
        }
        // Binding is skipped when the row root is not a LinearLayout, and the view is returned
        // unchanged.
        if (convertView instanceof LinearLayout) {
            TextView txtPprojectCode = (TextView) convertView.findViewById(R.id.txtPprojectCode);
            txtPprojectCode.setText(projectList.get(groupPosition).projectCode);
            TextView txtProjectInfo = (TextView) convertView.findViewById(R.id.txtProjectInfo);
            // The second column shows the number of items in the project, for example "3" for
            // three children.
            txtProjectInfo.setText(String.valueOf(projectList.get(groupPosition).objctList.size()));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_mainlist_sub, parent, false);
        }
        if (convertView instanceof LinearLayout) {
            //コメントの有無
            ImageView noteFlag = (ImageView) convertView.findViewById(R.id.comentImg);

            if (projectList.get(groupPosition).objctList.get(childPosition).isNote) {
                noteFlag.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the sub key text stays in
                // the same position on every row.
                noteFlag.setVisibility(View.INVISIBLE);
            }

            // プロジェクトSUBKEYのセット
            TextView projectText = (TextView) convertView.findViewById(R.id.txtProjectSubKey);
            String displayText = "No:" + projectList.get(groupPosition).objctList.get(childPosition).projectSubKey;
            projectText.setText(displayText);

            // カテゴリーの情報
            LinearLayout txtObjectInfo = (LinearLayout) convertView.findViewById(R.id.txtObjectInfo);
            String stringInfo = projectList.get(groupPosition).objctList.get(childPosition).info;
            List<CategoryNoteItem> infoList = JsonConverter.convertList(stringInfo, CategoryNoteItem.class);
            // Clearing is required because recycled rows still hold the category lines of the item
            // they showed before, which would otherwise pile up.
            txtObjectInfo.removeAllViews();

            for (CategoryNoteItem infoText : infoList) {
                //情報の詰め替え
                TextView childText = new TextView(txtObjectInfo.getContext());
                LinearLayout.LayoutParams texViewLayOut = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                if (ConfigurationUtility.getConfigurationOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    // setMargins takes pixels, so landscape rows get a 30-pixel gap after each
                    // category, at any screen density.
                    texViewLayOut.setMargins(0, 0, 30, 0);
                }
                // A category is incomplete while its count is below the required number. For
                // example, 2 of 3 uses the incomplete colour, while 3 of 3 or 4 of 3 uses the
                // complete colour.
                if (infoText.contentCount < infoText.requiredNumber) {
                    childText.setTextColor(ResourceUtility.getColor(R.color.none_category_complete));
                } else {
                    childText.setTextColor(ResourceUtility.getColor(R.color.category_complete));
                }
                // MessageFormat fills the resource's placeholders 0, 1 and 2 with the category
                // name, the count and the required number.
                String info = MessageFormat.format(ResourceUtility.getString(R.string.title_takeProsess), infoText.categoryName, infoText.contentCount, infoText.requiredNumber);
                childText.setText(info);
                txtObjectInfo.addView(childText, texViewLayOut);
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
