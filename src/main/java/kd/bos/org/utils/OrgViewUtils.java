/*
 * Builds sort numbers and view filters for org structure queries, and reads the full name of the
 * view 01 root by querying bos_org_structure for a row whose parent is 0.
 */
package kd.bos.org.utils;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织视图工具类
 */
public class OrgViewUtils {

    /**
     * 排序号：级次后接六位的同级序号，如 1 级第 1 个为 1000001
     */
    public static long getOrgSortCode(int level, int sort) {
        // The long literal keeps the product in long arithmetic; level 2 with sort 15 gives
        // 2000015, and a sort of 1000000 or more would reach into the level digit.
        return level * 1000000L + sort;
    }

    /**
     * 组织结构（bos_org_structure）限定到编码为 viewNumber 的视图
     */
    public static QFilter getOrgViewFilter(String viewNumber) {
        return new QFilter("view.number", "=", viewNumber);
    }

    /**
     * 行政组织视图（01）中根组织的全称，没有根组织时为 null
     */
    public static String getRootOrgFullName() {
        QFilter[] filters = new QFilter[] { getOrgViewFilter("01"), new QFilter("parent", "=", 0L) };
        DynamicObjectCollection roots = QueryServiceHelper.query("bos_org_structure", "fullname", filters);
        // If several roots match, only the first row returned is read.
        return roots.isEmpty() ? null : roots.get(0).getString("fullname");
    }
}
