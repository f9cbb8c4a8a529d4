/*
 * Static helpers for date arithmetic from local midnight, a fixed far-future end date,
 * null-tolerant list emptiness checks and counting substring occurrences.
 */
package kd.bos.org.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 组织工具类
 */
public class Utils {

    /**
     * 当天零点加上偏移天数
     */
    public static Date getDate(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The time fields are zeroed first, so every offset lands on midnight; add rolls over
        // month and year, so -1 on the first of a month gives the last day of the month before.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar.getTime();
    }

    /**
     * 默认失效日期：2999-12-31
     */
    public static Date getEndDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so the result is midnight in the default time
        // zone.
        calendar.clear();
        calendar.set(2999, Calendar.DECEMBER, 31);
        return calendar.getTime();
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListNotEmpty(List<?> list) {
        return !isListEmpty(list);
    }

    /**
     * 子串在字符串中不重叠出现的次数
     */
    public static int countInnerStr(String str, String sub) {
        // An empty sub must return here: indexOf would find it again at the same index and the
        // loop would never advance.
        if (str == null || sub == null || sub.isEmpty()) {
            return 0;
        }
        int count = 0;
        // Each search resumes past the whole match, so "aaaa" with "aa" counts 2, not 3.
        for (int i = str.indexOf(sub); i >= 0; i = str.indexOf(sub, i + sub.length())) {
            count++;
        }
        return count;
    }
}
