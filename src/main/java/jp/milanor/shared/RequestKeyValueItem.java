/*
 * Pairs one request key name with its value, both as plain strings.
 */
package jp.milanor.shared;

/*
 * KeyValue情報を保持するクラス
 */
public class RequestKeyValueItem {
    public String keyName;
    public String requestValue;
}
