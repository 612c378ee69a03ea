/*
 * Adds the user, file name, timestamps and content to the manage key, category and file kind
 * inherited from DirectoryItem. fileData goes through ByteArraySerializer and
 * ByteArrayDeserializer, so Jackson uses the same custom byte format in both directions.
 */
package jp.milanor.shared;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import jp.milanor.shared.utility.ByteArrayDeserializer;
import jp.milanor.shared.utility.ByteArraySerializer;

/*
 * ファイル情報を格納するクラスとする
 */
public class FileItem extends DirectoryItem {
    //ユーザID
    public String userID;

    //ファイル名
    public String fileName;

    //ファイル作成日
    public String createDateTime;

    //ファイル更新日
    public String updateDateTime;

    @JsonSerialize(using = ByteArraySerializer.class)
    @JsonDeserialize(using = ByteArrayDeserializer.class)
    public byte[] fileData;
}
