/*
 * Carries a terminal ID, a date-time and data bytes. Jackson writes fileData through
 * ByteArraySerializer.
 */
package jp.milanor.shared;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import jp.milanor.shared.utility.ByteArraySerializer;

/*
 * DBデータを格納するクラス
 */
public class DbItem {
    // 端末ID
    public String termID;

    // 日時
    public String dateTime;

    @JsonSerialize(using = ByteArraySerializer.class)
    public byte[] fileData;
}
