/*
 * Converts between Date and String with SimpleDateFormat patterns, falling back to a
 * year/month/day hour:minute:second pattern when no pattern is given. Every public method gets a
 * fresh formatter from getFormat, so no formatter instance is shared between calls.
 */
package jp.milanor.shared.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtility {

    public final static String DefaultFormtString =  "yyyy/MM/dd HH:mm:ss";
    public final static SimpleDateFormat defaultFormt =  new SimpleDateFormat(DefaultFormtString);

    public static String getNowDatetime(String formatString){
        return getFormat(formatString).format(new Date());
    }

    public static Date stringToDate(String date, String fomat) throws ParseException{
        return  getFormat(fomat).parse(date);
    }

    public static String dateToString(Date date, String format){
        return getFormat(format).format(date);
    }

    /**
     * Null and empty format both select the default pattern; an invalid non-empty pattern makes
     * the SimpleDateFormat constructor throw IllegalArgumentException.
     */
    private static SimpleDateFormat getFormat(String format){
        SimpleDateFormat sdf;
        if (format == null || format.isEmpty()){
            sdf = new SimpleDateFormat(DefaultFormtString);
        } else {
            sdf = new SimpleDateFormat(format);
        }
        return sdf;
    }
}
