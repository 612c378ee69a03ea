/*
 * Describes one piece of a split file on top of DirectoryItem's location fields, where first and
 * compleate mark the opening and closing pieces. fileData has a custom serializer but no custom
 * deserializer.
 */
package jp.milanor.shared;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import jp.milanor.shared.utility.ByteArraySerializer;

/*
 * 分割ファイル情報を格納するクラスとする
 */
public class FilePartitionItem extends DirectoryItem {
    //ユーザID
    public String userID;

    //ファイル名
    public String fileName;

    //ファイル作成日
    public String createDateTime;

    //ファイル更新日
    public String updateDateTime;

    //最初フラグ
    public boolean first;

    //終りフラグ
    public boolean compleate;

    @JsonSerialize(using = ByteArraySerializer.class)
    public byte[] fileData;
}
