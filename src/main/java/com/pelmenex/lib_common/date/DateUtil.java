/*
 * Wraps one fixed Date and converts between seconds, milliseconds and yyyy-MM-dd HH:mm:ss text in
 * the device's time zone. Locale.US keeps the digits ASCII.
 */
package com.pelmenex.lib_common.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A point in time with the formats the app stores and shows.
 */
public class DateUtil {
    private static final String Y_M_D_H_M_S = "yyyy-MM-dd HH:mm:ss";

    private final Date date;

    public DateUtil() {
        this(System.currentTimeMillis(), false);
    }

    /**
     * @param time seconds when isUnixSeconds is set, else milliseconds
     */
    public DateUtil(long time, boolean isUnixSeconds) {
        // E.g. 90 with isUnixSeconds set becomes 90000 ms.
        date = new Date(isUnixSeconds ? time * 1000 : time);
    }

    /** Parses "yyyy-MM-dd HH:mm:ss". */
    public static DateUtil valueOf(String text) {
        return new DateUtil(String2Date(Y_M_D_H_M_S, text).getTime(), false);
    }

    public long getUnixTimestamp() {
        // Integer division drops the milliseconds: 1999 ms gives 1.
        return date.getTime() / 1000;
    }

    public String getY_M_D_H_M_S() {
        // A new formatter is made per call, since SimpleDateFormat keeps mutable parsing state.
        return new SimpleDateFormat(Y_M_D_H_M_S, Locale.US).format(date);
    }

    public String getYyyyMMdd_HHmmssDate() {
        return getY_M_D_H_M_S();
    }

    /** Null when the text is null or does not parse. */
    public static Date String2Date(String format, String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Age in whole years today; 0 for null. */
    public static int getAgeByBirthday(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // E.g. for someone born in May of year Y and asked in March of Y+34, the years give 34 and
        // the check below lowers it to 33.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Not yet this year's birthday
        birth.set(Calendar.YEAR, now.get(Calendar.YEAR));
        // Time of day counts too: on the birthday itself, the age only rises once now passes the
        // birthday's time of day.
        return now.before(birth) ? age - 1 : age;
    }
}
