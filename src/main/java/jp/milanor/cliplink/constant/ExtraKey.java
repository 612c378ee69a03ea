package jp.milanor.cliplink.constant;

/**
 * インテントのキー
 *
 */
public class ExtraKey {
	/** プロジェクト情報 */
	public static final String ProjectKey = "ProjectKey";
	/** 対象情報 */
	public static final String ObjectKey = "ObjectKey";
	/** プロジェクトNoリスト */
	public static final String ObjectList = "ObjectList";

	/** カテゴリリスト */
	public static final String CategoryList = "CategoryList";
	/** カテゴリID*/
	public static final String CategoryID = "CategoryID";
	/** 呼び出し元画面 */
	public static final String ParentScrean = "ParentScrean";

	/** 選択したカテゴリ位置 */
	public static final String SelectIndex = "SelectIndex";

	/** ピクチャーリストタイトル */
	public static final String PicuterListHeader = "PicuterListHeader";
}
