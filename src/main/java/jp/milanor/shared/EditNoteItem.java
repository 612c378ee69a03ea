package jp.milanor.shared;

/*
 * ノートを更新するためのクラス
 */
public class EditNoteItem {

    //端末ID
    public String termID;

    //ユーザーID
    public String userID;

    //オブジェクトキー
    public String objectKey;

    //ノート内容
    public String note;
}
