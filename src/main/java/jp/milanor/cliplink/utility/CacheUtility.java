/*
 * Stores and reads string data as name.json files in a named subdirectory of the app's internal
 * cache directory. createCache writes an entry, getCache reads it back as one string, isCache
 * reports whether a non-empty entry exists, and clearCache removes one entry or the whole
 * subdirectory. Every method builds the same path from Dir and cacheName, so callers must pass the
 * same pair to find an entry again. I/O errors are logged, not thrown.
 */
package jp.milanor.cliplink.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import jp.milanor.cliplink.ClipLinkApp;
import jp.milanor.shared.utility.FolderUtility;

public class CacheUtility {


    /**
     * キャッシュの作成
     *
     * @param cacheName
     * @param data
     */
    public static void createCache(String Dir, String cacheName, String data) {
        File cacheDir = new File(ClipLinkApp.getInstance().getCacheDir(), Dir);

        if (!cacheDir.exists()){
            // mkdir creates only the last level. If Dir has nested parts whose parents are
            // missing, no directory is made, and the write below fails and is only logged.
            cacheDir.mkdir();
        }

        File jsonFile = new File(cacheDir, cacheName + ".json");

        try {
            // An existing file is deleted and a missing one is created. Either way, FileWriter
            // below opens the path fresh and truncates it, so the file ends up holding only data.
            if (jsonFile.exists()){
                jsonFile.delete();
            }else{
                jsonFile.createNewFile();
            }

            try (FileWriter filewriter = new FileWriter(jsonFile)) {
                filewriter.append(data);
            }

        } catch (IOException e) {
            LogUtility.ExcepitonLog(e);
        }
    }


    /**
     * キャッシュの取得
     *
     * @param cacheName
     * @return
     */
    public static String getCache(String Dir, String cacheName) {
        // The empty string is returned when the directory or file is missing or when reading
        // fails, so callers cannot tell those cases apart from an empty entry.
        String retJson = "";
        File cacheDir = new File(ClipLinkApp.getInstance().getCacheDir(), Dir);

        if (!cacheDir.exists()){
            return retJson;
        }


        File tmpFile = new File(cacheDir, cacheName + ".json");

        if (!tmpFile.exists()){
            return retJson;
        }

        try (BufferedReader br = new BufferedReader(new FileReader(tmpFile))) {
            StringBuilder builder = new StringBuilder();
            // readLine drops line terminators, so data written as lines a and b comes back as ab.
            String line = br.readLine();

            while (line != null) {
                builder.append(line);
                line = br.readLine();
            }

            retJson = builder.toString();

        } catch (Exception ex) {
            LogUtility.ExcepitonLog(ex);
        }

        return retJson;
    }


    public static boolean isCache(String Dir, String cacheName) {
        boolean retValue = false;
        File cacheDir = new File(ClipLinkApp.getInstance().getCacheDir(), Dir);

        if (!cacheDir.exists()){
            return retValue;
        }

        File jsonFile = new File(cacheDir, cacheName + ".json");

        if (!jsonFile.exists()){
            return retValue;
        }

        // A zero-length file counts as no cache, so an entry written with empty data reports
        // false.
        if (jsonFile.length() == 0){
            retValue = false;
        }else{
            retValue = true;
        }

        return retValue;
    }



    /**
     * キャッシュのクリア
     *
     * @param cacheName
     */
    public static void clearCache(String Dir, String cacheName) {
        File cacheDir = new File(ClipLinkApp.getInstance().getCacheDir(), Dir);

        if (!cacheDir.exists()){
            return;
        }


        // A null or empty cacheName deletes the whole Dir subdirectory through FolderUtility;
        // otherwise only that one json file is deleted.
        if (cacheName == null || cacheName.isEmpty()){
        	FolderUtility.delete(cacheDir);
        }else{
        	File jsonFile = new File(cacheDir, cacheName + ".json");
        	jsonFile.delete();
        }
    }
}
