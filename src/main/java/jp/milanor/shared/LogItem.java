/*
 * Pairs a terminal ID with log content, and Jackson writes fileData through ByteArraySerializer.
 */
package jp.milanor.shared;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import jp.milanor.shared.utility.ByteArraySerializer;

/*
 * ログ情報を格納するクラス
 */
public class LogItem {
    // 端末ID
    public String termID;

    @JsonSerialize(using = ByteArraySerializer.class)
    public byte[] fileData;
}
