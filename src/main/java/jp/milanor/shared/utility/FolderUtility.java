/*
 * Deletes a file or folder tree, children first, because File.delete removes only empty folders.
 * listFiles returns null for a plain file, which ends the recursion.
 */
package jp.milanor.shared.utility;

import java.io.File;

public class FolderUtility {

    /**
     * フォルダを中身ごと削除
     */
    public static void delete(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
        folder.delete();
    }
}
