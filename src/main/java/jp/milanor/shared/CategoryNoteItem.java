package jp.milanor.shared;

/*
 * カテゴリのノート情報を格納するクラスとする
 */
public class CategoryNoteItem {
	/**
	 * contentCount is a long and requiredNumber an int; nothing ties the two.
	 */
	public String categoryName;		//カテゴリ名
    public long contentCount;       //内容数
    public int requiredNumber;      //必須枚数
}
