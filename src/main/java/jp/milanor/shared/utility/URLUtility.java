/*
 * Takes the last segment of a URL's path and URL-decodes it as a file name.
 */
package jp.milanor.shared.utility;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

public class URLUtility {

    /**
     * 添付ファイルURLからファイル名を取得（パスの最後、URLデコード済み）
     */
    public static String getAttachFileName(URL url) throws UnsupportedEncodingException {
        String path = url.getPath();
        // getPath leaves out the query. With no slash, lastIndexOf gives -1, so the whole path is
        // used, and a trailing slash gives an empty name. Example: /x/a%20b.pdf gives a b.pdf.
        return URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
    }
}
