package jp.milanor.shared;

/*
 * ディバイスノートPVO
 */
public class DeviceNoteItem {
    //端末備考
    public String deviceNote;
}
