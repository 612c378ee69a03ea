package jp.milanor.shared;

/*
 * カテゴリ情報を格納するクラスとする
 */
public class CategoryItem {
    /**
     * Public fields with no checks; null and empty values pass through as-is.
     */
    public String categoryKey;		    //カテゴリキー
	public String categoryName;		    //カテゴリ名

    //必須表示枚数
	public int requiredNumber;
}
