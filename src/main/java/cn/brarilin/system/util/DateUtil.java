package cn.brarilin.system.util;

import cn.brarilin.system.common.BaseRuningTimeException;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Dates as the program writes them ({@code yyyy-MM-dd HH:mm:ss}) and reads them back (also plain
 * {@code yyyy-MM-dd}), plus the calendar bounds the queries filter on. Null in, null out.
 */
public class DateUtil {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String[] READ_FORMATS = {
            DEFAULT_FORMAT, "yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** Separates the two dates of a range given to {@link #parasStartDate}/{@link #parasEndDate}. */
    private static final String RANGE_SEPARATOR = ",";

    public static String dateToString(Date date) {
        return dateToString(date, DEFAULT_FORMAT);
    }

    public static String dateToString(Date date, String pattern) {
        return date == null ? null : DateFormatUtils.format(date, pattern);
    }

    /**
     * Reads a date in one of the formats above; null or blank gives null, anything else that does
     * not parse raises {@code system.date.invalid}.
     */
    public static Date parasDate(String text) {
        if (StringUtil.isBlank(text)) {
            return null;
        }
        try {
            return DateUtils.parseDateStrictly(text.trim(), READ_FORMATS);
        } catch (ParseException e) {
            throw new BaseRuningTimeException("system.date.invalid", new String[]{text});
        }
    }

    /** The first moment of a range "start,end" (or of a single day). */
    public static Date parasStartDate(String range) {
        Date start = parasDate(StringUtil.isBlank(range) ? null : range.split(RANGE_SEPARATOR)[0]);
        return start == null ? null : DateUtils.truncate(start, Calendar.DATE);
    }

    /** The last moment of the last day of a range "start,end" (or of a single day). */
    public static Date parasEndDate(String range) {
        if (StringUtil.isBlank(range)) {
            return null;
        }
        String[] parts = range.split(RANGE_SEPARATOR);
        return endOf(parasDate(parts[parts.length - 1]), Calendar.DATE);
    }

    public static Date addDay(Date date, int days) {
        return date == null ? null : DateUtils.addDays(date, days);
    }

    /** Calendar days from {@code from} to {@code to}, ignoring the time of day. */
    public static int daysBetween(Date from, Date to) {
        long start = DateUtils.truncate(from, Calendar.DATE).getTime();
        long end = DateUtils.truncate(to, Calendar.DATE).getTime();
        return (int) Math.round((end - start) / (double) DateUtils.MILLIS_PER_DAY);
    }

    public static Date getYearMINDateTime(Date date) {
        return date == null ? null : DateUtils.truncate(date, Calendar.YEAR);
    }

    public static Date getYearMAXDateTime(Date date) {
        return endOf(date, Calendar.YEAR);
    }

    public static Date getMonthMINDateTime(Date date) {
        return date == null ? null : DateUtils.truncate(date, Calendar.MONTH);
    }

    public static Date getMonthMAXDateTime(Date date) {
        return endOf(date, Calendar.MONTH);
    }

    public static Date getOneWeekBefore(Date date) {
        return date == null ? null : DateUtils.addWeeks(date, -1);
    }

    public static Date getThreeMonthBefore(Date date) {
        return date == null ? null : DateUtils.addMonths(date, -3);
    }

    public static Date getSixMonthBefore(Date date) {
        return date == null ? null : DateUtils.addMonths(date, -6);
    }

    /** The last millisecond of the day, month or year that holds {@code date}. */
    private static Date endOf(Date date, int field) {
        if (date == null) {
            return null;
        }
        Calendar calendar = DateUtils.toCalendar(DateUtils.truncate(date, field));
        calendar.add(field, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

}
