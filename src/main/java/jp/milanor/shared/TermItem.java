package jp.milanor.shared;

/*
 * ユーザー情報を格納するクラス
 */
public class TermItem {
    // 端末ID
    public String termID;
    // ユーザーID
    public String userID;
    // 端末のモデルNO
    public String modelNo;
    // ユーザーのパスワード
    public String password;
}
