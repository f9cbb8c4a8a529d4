package kd.bos.org.utils;

import kd.bos.org.model.OrgTreeSearchParam;

/**
 * 组织树工具类
 */
public class OrgTreeUtils {

    public static String getOrgTreeNodeFormat() {
        throw new UnsupportedOperationException("OrgService.getOrgTreeNodeFormat");
    }

    public static String formatOrgTreeNodeName(String number, String name, String format) {
        throw new UnsupportedOperationException("OrgService.formatOrgTreeNodeName");
    }

    public static void searchFromLazyOrgTree(OrgTreeSearchParam searchParam) {
        throw new UnsupportedOperationException("OrgService.listViewLazyLoadTreeSearch");
    }
}
