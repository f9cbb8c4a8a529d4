/*
 * Supplies fixed sort field names for organization queries and the referenced entity types found
 * in an organization object.
 */
package kd.bos.org.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * 组织工具类
 */
public class OrgUtils {

    /**
     * 组织排序方案：按组织结构的排序号
     */
    public static String getOrgSortSchema() {
        return "sortnumber";
    }

    /**
     * 组织（bos_org）查询的默认排序字段
     */
    public static String getOrgSortFields() {
        return "number";
    }

    /**
     * 组织结构（bos_org_structure）查询的默认排序字段
     */
    public static String getOrgStructureSortFields() {
        return "sortnumber,longnumber";
    }

    /**
     * 组织实体中引用的类型：org 视图组织，parent 上级组织，view 组织视图，orgpattern 组织形态
     */
    public static Map<String, DynamicObjectType> getOrgEntityDynamicObjectType(DynamicObject orgObj) {
        // The org, parent and view types come from the vieworg, viewparent and view properties of
        // the type targeted by the structure property. orgpattern comes from the organization type
        // itself. The map is sized for these four keys.
        DynamicObjectType orgType = orgObj.getDataEntityType();
        DynamicObjectType structureType = orgType.getProperty("structure").getTargetType();
        Map<String, DynamicObjectType> typeMap = new HashMap<>(4);
        typeMap.put("org", structureType.getProperty("vieworg").getTargetType());
        typeMap.put("parent", structureType.getProperty("viewparent").getTargetType());
        typeMap.put("view", structureType.getProperty("view").getTargetType());
        typeMap.put("orgpattern", orgType.getProperty("orgpattern").getTargetType());
        return typeMap;
    }
}
