package kd.bos.org.utils;

import java.util.Calendar;
import java.util.Date;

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
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar.getTime();
    }
}
