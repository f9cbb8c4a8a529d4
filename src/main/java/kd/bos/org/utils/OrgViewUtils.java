package kd.bos.org.utils;

/**
 * 组织视图工具类
 */
public class OrgViewUtils {

    /**
     * 排序号：级次后接六位的同级序号，如 1 级第 1 个为 1000001
     */
    public static long getOrgSortCode(int level, int sort) {
        return level * 1000000L + sort;
    }
}
