/*
 * Sets up log4j file logging through LogConfigurator and offers static helpers that write to the
 * logger named ApplicationLog. initLogConfiguration must run before the helpers for their output
 * to reach the file under getLogDir. ExcepitonLog turns an exception's message and stack trace
 * into one entry tagged with a class and method taken from the stack. AppLog tags a plain message
 * the same way, and ErrorLog writes its message unformatted.
 */
package jp.milanor.cliplink.utility;

import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

import jp.milanor.cliplink.ClipLinkApp;
import jp.milanor.cliplink.R;
import jp.milanor.cliplink.exceptions.NotServiceConectException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LogUtility {
    private static final String ConversionPattern = "[%-5p]:[%d{yyyy-MMM-dd HH:mm:ss,SSS}] %m%n";
    private static final String LogFormat = "Class:{0}\tMethod:{1}\tMessage:{2}";

    public static final String FileName = "application.log";
    public static final String DirName = "log";
    private static final String LogName = "ApplicationLog";

    public static void initLogConfiguration() {

        final LogConfigurator logConfigurator = new LogConfigurator();

        File oDir = getLogDir();
        logConfigurator.setFileName(new File(oDir, FileName).getPath());

        logConfigurator.setRootLevel(Level.INFO);
        // Root logs INFO and above, but the ApplicationLog logger is set to ERROR. Its info and
        // debug calls, made by AppLog and for NotServiceConectException, are therefore not written
        // under this setup.
        logConfigurator.setLevel(LogName, Level.ERROR);
        logConfigurator.setFilePattern(ConversionPattern);
        // The roll size comes from an integer resource; ResourceUtility returns 0 if that lookup
        // fails.
        logConfigurator.setMaxFileSize(ResourceUtility.getInteger(R.integer.logRollingSize));
        logConfigurator.setImmediateFlush(true);

        logConfigurator.configure();

    }

    public static File getLogDir() {
        File oDir;

        // The external cache is used when storage is mounted and the internal cache otherwise, so
        // the log file can sit in either place from one run to the next.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            oDir = new File(ClipLinkApp.getInstance().getExternalCacheDir(), DirName);
        } else {
            oDir = new File(ClipLinkApp.getInstance().getCacheDir(), DirName);
        }

        return oDir;
    }


    /**
     * INFOレベルログ
     *
     * @param message
     */
    public static void AppLog(String message) {
        Logger log = Logger.getLogger(LogName);

        // The stack frame at index 3 supplies the class and method names written in the entry.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[3];

        log.info(MessageFormat.format(LogFormat, ste.getClassName(), ste.getMethodName(), message));
    }

    public static void ExcepitonLog(Exception ex) {
        Logger log = Logger.getLogger(LogName);

        String className = "";
        String methodName = "";

        // With fewer than four frames, class and method are left empty instead of failing on the
        // index.
        if (Thread.currentThread().getStackTrace().length >= 4) {
            StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
            className = ste.getClassName();
            methodName = ste.getMethodName();
        }

        StringBuilder messsageBuilder = new StringBuilder();

        // A null exception is logged with a fixed unexpected-error text. Otherwise the entry is
        // the message, a newline and the full stack trace.
        if (ex == null) {
            messsageBuilder.append("予期せぬエラーが発生しました。");
        } else {
            messsageBuilder.append(ex.getMessage());
            messsageBuilder.append("\n");

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            pw.flush();
            messsageBuilder.append(sw.toString());
        }

        String message = messsageBuilder.toString();

        // NotServiceConectException is logged at debug level, and every other exception at error
        // level.
        if (ex != null && ex instanceof NotServiceConectException) {
            log.debug(MessageFormat.format(LogFormat, className, methodName, message));
        } else {
            log.error(MessageFormat.format(LogFormat, className, methodName, message));
        }
    }


    public static void ErrorLog(String message) {
        Logger log = Logger.getLogger(LogName);
        // Writes the message as given, with no class, method or LogFormat.
        log.error(message);
    }
}
