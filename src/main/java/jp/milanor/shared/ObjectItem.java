/*
 * Holds one object's keys under a project, its info text and whether it has a note.
 */
package jp.milanor.shared;

/*
 * ObjectItemを格納するクラスとする
 */
public class ObjectItem {
	//プロジェクトキー
    public String projectKey;

    //プロジェクト下位キー
    public String projectSubKey;

    //オブジェクトキー
    public String objectKey;

    public String info;

    //ノート保有フラグ
    public boolean isNote;
}
