/*
 * Holds a project's key, code and title together with its objects and categories. Both lists start
 * empty, so callers can add to them without a null check.
 */
package jp.milanor.shared;

import java.util.ArrayList;
import java.util.List;

/*
 * プロジェクト情報を格納するクラスとする
 */
public class ProjectItem {
	//プロジェクトキー
    public String projectKey;

    // プロジェクトコード
    public String projectCode;

    //項目のタイトル情報
    public String info;

	public List<ObjectItem> objctList = new ArrayList<ObjectItem>();

	public List<CategoryItem> categoryList = new ArrayList<CategoryItem>();
}
