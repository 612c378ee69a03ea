package jp.milanor.shared.constant;

/*
 * ファイル種別情報
 * ＜注＞クライアントのConstに合わせること
 */
public class FileKind {
    // プロジェクト添付ファイル
    public final static String ProjectAttachment = "project_attach";
    // オブジェクトファイル
    public final static String ObjectData = "object";
    // オブジェクト添付ファイル
    public final static String ObjectAttachment = "object_attach";
}
