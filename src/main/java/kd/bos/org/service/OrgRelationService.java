/*
 * Answers cross-function organization relation lookups against bos_org_orgrelation. Each public
 * lookup builds a type filter, either the fixed admin relation type or from and to function
 * numbers, and goes through getRelationMap, which groups one side of each relation by the other in
 * ascending id order. getOrgsWithSelf can put the queried organization first when it has a
 * structure row in the view named by the function number. getOrgInfo turns ids into id, number and
 * name maps. The class keeps no state, and every call queries afresh.
 */
package kd.bos.org.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 跨职能组织关系
 * <p>
 * bos_org_orgrelation 的每行是某个关系类型（bos_org_typerelation，从一个职能到另一个职能）下的一个从组织
 * fromorg 与一个目标组织 toorg；职能类型即 bos_org_biz 的编码。关系按建立的先后排列，第一个为默认关系。
 * </p>
 */
public class OrgRelationService {

    /** 业务单元（职能 15，从组织）到行政组织（职能 01，目标组织）的关系类型 */
    private static final long ADMIN_ORG_RELATION_TYPE = 585511977942548480L;

    private static final String ENTITY_ORG_RELATION = "bos_org_orgrelation";

    /**
     * 行政组织与业务单元的关系
     *
     * @param orgIds 组织ID
     * @param isReturnAdminOrg 为true时orgIds是业务单元，返回关联的行政组织；为false时orgIds是行政组织，返回关联的业务单元
     * @return 关联组织ID，不重复
     */
    public List<Long> getAdminOrgRelation(List<Long> orgIds, boolean isReturnAdminOrg) {
        // The linked set keeps first-seen order across groups and keeps only one copy of an id
        // shared by several inputs.
        Set<Long> relationOrgIds = new LinkedHashSet<>();
        for (Set<Long> ids : getAdminOrgRelationMap(orgIds, isReturnAdminOrg).values()) {
            relationOrgIds.addAll(ids);
        }
        return new ArrayList<>(relationOrgIds);
    }

    /**
     * 同getAdminOrgRelation，按传入的组织分组：key为传入的组织ID，value为其关联组织ID；没有关系的组织不在结果里
     */
    public Map<Long, Set<Long>> getAdminOrgRelationMap(List<Long> orgIds, boolean isReturnAdminOrg) {
        // Unlike the other lookups, this one filters by the fixed relation type id rather than by
        // function numbers.
        QFilter typeFilter = new QFilter("typerelation", "=", ADMIN_ORG_RELATION_TYPE);
        return getRelationMap(typeFilter, orgIds, isReturnAdminOrg);
    }

    /**
     * 从组织fromOrgId在fromBusinessNumber到toBusinessNumber的关系中的默认关联组织，没有时为0
     */
    public long getDefaultOrgRelation(OrgRelationParam param) {
        // Passing false means the org itself is never returned, only a related org.
        Long orgId = getToOrg(param.getFromBusinessNumber(), param.getToBusinessNumber(), param.getFromOrgId(), false);
        return orgId == null ? 0L : orgId;
    }

    /**
     * 表单组织字段的默认值：从组织（fromOrgId为0时取当前组织）本身有目标职能时即为它，否则为它的默认关联组织，没有时为0
     */
    public long getOrgForFormDefValue(OrgRelationParam param) {
        // An id of 0 means the organization of the current request.
        long fromOrgId = param.getFromOrgId() == 0L ? RequestContext.get().getOrgId() : param.getFromOrgId();
        // Including self lets an org that already has the target function default to itself.
        Long orgId = getToOrg(param.getFromBusinessNumber(), param.getToBusinessNumber(), fromOrgId, true);
        return orgId == null ? 0L : orgId;
    }

    /**
     * 默认关联组织的id、number、name；没有关系时为空集合
     */
    public Map<String, Object> getOrgRelation(OrgRelationParam param) {
        long orgId = getDefaultOrgRelation(param);
        // When no relation exists, id 0 is looked up like any other id, and if no org row has it,
        // an empty map is returned.
        Map<String, Object> orgInfo = getOrgInfo(Collections.singleton(orgId)).get(orgId);
        return orgInfo == null ? new HashMap<>(0) : orgInfo;
    }

    /**
     * fromOrgList中每个从组织的全部关联组织：key为从组织ID，value为目标组织ID到其id、number、name；没有关系的从组织不在结果里
     */
    public Map<Long, Map<Long, Map<String, Object>>> getMultiOrgRelation(OrgRelationParam param) {
        QFilter typeFilter = getTypeFilter(param.getFromBusinessNumber(), param.getToBusinessNumber());
        // Grouped by from-org, with the target orgs of each group kept in relation order.
        Map<Long, Set<Long>> relationMap = getRelationMap(typeFilter, param.getFromOrgList(), true);
        Set<Long> toOrgIds = new HashSet<>();
        for (Set<Long> ids : relationMap.values()) {
            toOrgIds.addAll(ids);
        }
        Map<Long, Map<String, Object>> orgInfoMap = getOrgInfo(toOrgIds);
        Map<Long, Map<Long, Map<String, Object>>> result = new LinkedHashMap<>(relationMap.size());
        for (Map.Entry<Long, Set<Long>> entry : relationMap.entrySet()) {
            Map<Long, Map<String, Object>> toOrgMap = new LinkedHashMap<>(entry.getValue().size());
            for (Long toOrgId : entry.getValue()) {
                // A target id with no bos_org row maps to null.
                toOrgMap.put(toOrgId, orgInfoMap.get(toOrgId));
            }
            result.put(entry.getKey(), toOrgMap);
        }
        return result;
    }

    /**
     * fromOrgList中在fromBusinessNumber职能的关系里作为从组织的那些
     */
    public List<Long> getBizRelationOrgIds(OrgRelationParam param) {
        // Only the from-function is fixed, so relations to any target function count.
        QFilter typeFilter = new QFilter("typerelation.fromorgfunc.fnumber", "=", param.getFromBusinessNumber());
        // Holds only from-orgs that have at least one such relation, ordered by their first
        // relation.
        return new ArrayList<>(getRelationMap(typeFilter, param.getFromOrgList(), true).keySet());
    }

    /**
     * 目标组织toOrgId关联的fromOrgType职能的从组织；isIncludeToOrgSelf时，它本身有fromOrgType职能则排在最前
     */
    public List<Long> getFromOrgs(String toOrgType, Long toOrgId, String fromOrgType, boolean isIncludeToOrgSelf) {
        QFilter typeFilter = getTypeFilter(fromOrgType, toOrgType);
        // Grouped by toorg; get returns null for an org without relations, and getOrgsWithSelf
        // accepts that.
        Set<Long> fromOrgIds = getRelationMap(typeFilter, Collections.singletonList(toOrgId), false).get(toOrgId);
        return getOrgsWithSelf(toOrgId, fromOrgType, isIncludeToOrgSelf, fromOrgIds);
    }

    /**
     * 从组织fromOrgId关联的toOrgType职能的目标组织；isIncludeFromOrgSelf时，它本身有toOrgType职能则排在最前
     */
    public List<Long> getAllToOrg(String fromOrgType, String toOrgType, Long fromOrgId,
            boolean isIncludeFromOrgSelf) {
        QFilter typeFilter = getTypeFilter(fromOrgType, toOrgType);
        Set<Long> toOrgIds = getRelationMap(typeFilter, Collections.singletonList(fromOrgId), true).get(fromOrgId);
        return getOrgsWithSelf(fromOrgId, toOrgType, isIncludeFromOrgSelf, toOrgIds);
    }

    /**
     * getAllToOrg的第一个，没有时为null
     */
    public Long getToOrg(String fromOrgType, String toOrgType, Long fromOrgId, boolean isIncludeFromOrgSelf) {
        List<Long> toOrgIds = getAllToOrg(fromOrgType, toOrgType, fromOrgId, isIncludeFromOrgSelf);
        // The first entry is the org itself when it is included and has the function; otherwise it
        // is the relation with the lowest id.
        return toOrgIds.isEmpty() ? null : toOrgIds.get(0);
    }

    private static QFilter getTypeFilter(String fromOrgType, String toOrgType) {
        QFilter typeFilter = new QFilter("typerelation.fromorgfunc.fnumber", "=", fromOrgType);
        return typeFilter.and(new QFilter("typerelation.toorgfunc.fnumber", "=", toOrgType));
    }

    /**
     * 关系类型下传入组织的关联组织，按关系建立的先后：byFromOrg时key为从组织、value为目标组织，否则反之
     */
    private static Map<Long, Set<Long>> getRelationMap(QFilter typeFilter, Collection<Long> orgIds,
            boolean byFromOrg) {
        Map<Long, Set<Long>> relationMap = new LinkedHashMap<>();
        // Empty input returns an empty map without querying.
        if (CollectionUtils.isEmpty(orgIds)) {
            return relationMap;
        }
        String orgField = byFromOrg ? "fromorg" : "toorg";
        String relationField = byFromOrg ? "toorg" : "fromorg";
        QFilter[] filters = new QFilter[] { typeFilter, new QFilter(orgField, "in", orgIds) };
        // Sorting by id makes the first entry in each group the relation with the lowest id, and
        // the DataSet is closed by try-with-resources.
        try (DataSet ds = QueryServiceHelper.queryDataSet("kd.bos.org.service.OrgRelationService.getRelationMap",
                ENTITY_ORG_RELATION, "fromorg,toorg", filters, "id")) {
            for (Row row : ds) {
                relationMap.computeIfAbsent(row.getLong(orgField), k -> new LinkedHashSet<>())
                        .add(row.getLong(relationField));
            }
        }
        return relationMap;
    }

    private static List<Long> getOrgsWithSelf(Long orgId, String orgType, boolean isIncludeSelf,
            Set<Long> relationOrgIds) {
        Set<Long> orgIds = new LinkedHashSet<>();
        // The org counts as having the function when it has a structure row in a view whose number
        // equals orgType.
        if (isIncludeSelf && QueryServiceHelper.exists("bos_org_structure",
                new QFilter[] { new QFilter("org", "=", orgId), new QFilter("view.number", "=", orgType) })) {
            // Added first so that it leads the list; if it is also a related org, the set keeps it
            // only once, at the front.
            orgIds.add(orgId);
        }
        if (relationOrgIds != null) {
            orgIds.addAll(relationOrgIds);
        }
        return new ArrayList<>(orgIds);
    }

    private static Map<Long, Map<String, Object>> getOrgInfo(Collection<Long> orgIds) {
        // Ids without a bos_org row are absent from the result.
        Map<Long, Map<String, Object>> orgInfoMap = new HashMap<>(orgIds.size());
        QFilter[] filters = new QFilter[] { new QFilter("id", "in", orgIds) };
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id,number,name", filters)) {
            Map<String, Object> orgInfo = new HashMap<>(4);
            orgInfo.put("id", org.getLong("id"));
            orgInfo.put("number", org.getString("number"));
            orgInfo.put("name", org.getString("name"));
            orgInfoMap.put(org.getLong("id"), orgInfo);
        }
        return orgInfoMap;
    }
}
