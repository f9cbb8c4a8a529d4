/*
 * Rebuilds organisation admin-charge permissions after an organisation-save event. It clears the
 * permission cache, then builds a map from view number to parent org ID to the set of child org
 * IDs. That map comes from the event's add/update parameters or, when the event has none, from a
 * query of bos_org_structure for the event's IDs. updateAdminChargeOrgs inverts each view's map
 * into child-to-parents and climbs recursively, so a parent's own parents (within this event) are
 * synced before it. A per-view done-set stops any parent from being pushed twice. Exceptions are
 * logged at debug level and rethrown to the platform; on success the handler returns null.
 */
package kd.bos.org.event;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class OrgPermEventServicePlugin extends AbstractOrgEventServicePlugin {
    private static final Log logger = LogFactory.getLog(OrgPermEventServicePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent evt) {

        try {
            logger.debug("【事件订阅-组织保存】执行更新组织权限的处理start");

            // The cache is cleared before any parsing, so it is dropped even when the parameters
            // later turn out to be empty or malformed.
            PermissionServiceHelper.clearAllCache();

            // 解析参数
            JSONObject params = getBecEventOperationParams(evt);
            // Without operation parameters there is no old/new parent to compare, so every stored
            // parent of the event's IDs in views 1 and 15 is resynced.
            if (params == null) {
                List<Long> ids = getIds(evt);
                Map<String, Map<Long, Set<Long>>> viewParentOrgMap = getOrg(ids);
                // 同步组织权限数据
                updateAdminChargeOrgs(viewParentOrgMap);
            } else {
                // Map<视图, Map<父级组织ID,Set<子级ID>>>
                Map<String, Map<Long, Set<Long>>> viewParentOrgMap = new HashMap<>(2);

                // Both operations write into the same map, so a child listed under add and update
                // is recorded under each new parent it names.
                getViewParentOrgMap(viewParentOrgMap, params, "add");
                getViewParentOrgMap(viewParentOrgMap, params, "update");
                // 同步组织权限数据
                updateAdminChargeOrgs(viewParentOrgMap);
            }

            logger.debug("【事件订阅-组织保存】执行更新组织权限的处理end");
        } catch (Exception e) {
            // Any failure, including a bad cast or number parse while reading the parameters,
            // abandons the whole event and goes back to the platform as the event's failure.
            logger.debug("【事件订阅-组织保存】执行更新组织权限的处理exception", e);
            throw e;
        }
        return null;
    }

    /**
     * Pushes each view's parent/children sets to the permission service, parents before their
     * descendants; an empty map does nothing and never looks up the service.
     */
    private void updateAdminChargeOrgs(Map<String, Map<Long, Set<Long>>> viewParentOrgMap) {

        if (viewParentOrgMap.isEmpty()) {
            return;
        }
        PermissionService permService = ServiceFactory.getService(PermissionService.class);
        for (Map.Entry<String, Map<Long, Set<Long>>> viewEntry : viewParentOrgMap.entrySet()) {
            String orgViewType = viewEntry.getKey();
            Map<Long, Set<Long>> parentChildsMap = viewEntry.getValue();

            if (StringUtils.isEmpty(orgViewType) || null == parentChildsMap || parentChildsMap.isEmpty()) {
                continue;
            }
            // key=子组织的ID;value=更新的时候因为父级组织是变化的，可能有多个父级组织。
            Map<Long, Set<Long>> childParentsMap = new HashMap<>(8);
            for (Map.Entry<Long, Set<Long>> parentChilds : parentChildsMap.entrySet()) {
                Long parent = parentChilds.getKey();
                Set<Long> childs = parentChilds.getValue();
                if (null == parent || null == childs || childs.isEmpty()) {
                    continue;
                }
                for (Long child : childs) {
                    // Example: parents 10→{20,30} and 20→{40} invert to 20→{10}, 30→{10}, 40→{20};
                    // a child can collect several parents when an update moves it.
                    childParentsMap.computeIfAbsent(child, k -> new HashSet<Long>(8)).add(parent);
                }
            }
            // 已处理过的组织
            Set<Long> hasDoneOrgIdSet = new HashSet<>(8);
            // Iterates a copy of the parent keys, so the traversal never walks the live key set
            // that the recursion reads from.
            Set<Long> parentIds = new HashSet<>(parentChildsMap.keySet());
            for (Long parentId : parentIds) {
                if (null == parentId) {
                    continue;
                }
                // Continuing the example, if 20 comes up first, recursion syncs 10 before 20; when
                // 10 comes up later it is skipped as already done.
                recursionUpAdmChargeOrg(childParentsMap, parentId, parentChildsMap, permService, orgViewType, hasDoneOrgIdSet);
            }
        }

    }

    /**
     * Depth-first climb: first syncs every not-yet-done parent of parentId that was recorded in
     * this event, then parentId itself. The climb stops at ancestors that are not children in
     * childParentsMap.
     */
    private static void recursionUpAdmChargeOrg(Map<Long, Set<Long>> childParentsMap, Long parentId,
                                                Map<Long, Set<Long>> parentChildsMap, PermissionService permService,
                                                String orgViewType, Set<Long> hasDoneOrgIdSet) {
        if (hasDoneOrgIdSet.contains(parentId)) {
            return;
        }
        // 当前节点的父级组织
        Set<Long> superiorIds = childParentsMap.get(parentId);
        if (null != superiorIds && !superiorIds.isEmpty()) {
            for (Long superiorId : superiorIds) {
                if (hasDoneOrgIdSet.contains(superiorId)) {
                    continue;
                }
                recursionUpAdmChargeOrg(childParentsMap, superiorId, parentChildsMap, permService, orgViewType, hasDoneOrgIdSet);
            }
        }
        // Every ID reached here is a key of parentChildsMap, because the climb only follows values
        // taken from that map, so its child set is present.
        doSyncAdminChargeOrgs(parentId, parentChildsMap, permService, orgViewType, hasDoneOrgIdSet);
    }

    private static void doSyncAdminChargeOrgs(Long parentId, Map<Long, Set<Long>> parentChildsMap,
                                              PermissionService permService, String orgViewType, Set<Long> hasDoneOrgIdSet) {
        // 更新当前父级的权限
        Set<Long> childs = parentChildsMap.get(parentId);
        // The children are passed as a fresh list, so the service never holds the set that this
        // map owns.
        boolean success = permService.updateAdminChargeOrgs(parentId, new ArrayList<>(childs), orgViewType, true);

        // true:构建管理权限成功；false：更新管理权限失败；
        if (!success) {
            // Only failed updates reach this log, which records the parent, the children as JSON
            // and the view.
            logger.info("【事件订阅-组织保存】执行组织权限更新{}，key：{}，value：{}， viewEntry.getKey()：{}", success ? "成功：" : "失败：", parentId,
                null != childs && !childs.isEmpty() ? JSON.toJSONString(childs) : "",
                orgViewType);
        }
        // A parent is marked done even after a failed update, so it is not retried within this
        // event.
        hasDoneOrgIdSet.add(parentId);
    }

    /**
     * 获取需要同步的数据
     *
     * @param viewParentOrgMap
     * @param params
     * @param operation        add|update
     * @return void
     */
    private void getViewParentOrgMap(Map<String, Map<Long, Set<Long>>> viewParentOrgMap, JSONObject params,
                                     String operation) {
        // Expected shape: operation → org ID → structure → property or add → view key "1" or "15"
        // → viewparent → newValue/oldValue; a missing operation block adds nothing.
        JSONObject opJson = params.getJSONObject(operation);
        if (opJson == null) {
            return;
        }

        for (Map.Entry<String, Object> entry : opJson.entrySet()) {
            // Each value is cast to JSONObject; any other type throws and is caught by
            // handleEvent.
            JSONObject idJson = (JSONObject)entry.getValue();
            JSONObject entityJson = idJson.getJSONObject("structure");
            if (entityJson == null) {
                continue;
            }

            JSONObject propertyJson = entityJson.getJSONObject("property");
            JSONObject addJson = entityJson.getJSONObject("add");
            if (null == propertyJson && null == addJson) {
                continue;
            }
            // The entry key is the child org ID and must parse as a long.
            long id = Long.parseLong(entry.getKey());
            if (null != propertyJson) {
                // The JSON view keys "1" and "15" are stored under view numbers "01" and "15", the
                // keys used downstream.
                JSONObject viewJson = propertyJson.getJSONObject("1");
                // Entries under property pass innerAdd=false, so on update they are filtered for
                // an unchanged parent; entries under add pass true and are always kept.
                getViewParentOrgMap(id, viewParentOrgMap, viewJson, "01", operation,
                    false);
                viewJson = propertyJson.getJSONObject("15");
                getViewParentOrgMap(id, viewParentOrgMap, viewJson, "15", operation, false);
            }
            if (null != addJson) {
                JSONObject viewJson = addJson.getJSONObject("1");
                getViewParentOrgMap(id, viewParentOrgMap, viewJson, "01", operation, true);
                viewJson = addJson.getJSONObject("15");
                getViewParentOrgMap(id, viewParentOrgMap, viewJson, "15", operation, true);
            }
        }

    }

    /**
     * @param viewParentOrgMap
     * @param viewNumber
     * @param operation        add|update 操作
     * @param innerAdd         内部处理。内部判断是否需要需要判断属性事新增还是更新
     * @return void
     */
    private void getViewParentOrgMap(long id, Map<String, Map<Long, Set<Long>>> viewParentOrgMap, JSONObject changeProJson, String viewNumber,
                                     String operation, boolean innerAdd) {
        if (changeProJson == null) {
            return;
        }
        JSONObject parentJson = changeProJson.getJSONObject("viewparent");
        if (parentJson == null) {
            return;
        }
        Object newValue = parentJson.get("newValue");
        // A blank newValue means there is no parent to grant from, so the org is not recorded for
        // that view.
        if (StringUtils.isBlank(newValue)) {
            return;
        }
        // Only an update of an existing property compares old and new parents; if they are equal,
        // the parent did not change and nothing is resynced.
        if (!innerAdd && Objects.equals("update", operation)) {
            Object oldValue = parentJson.get("oldValue");
            if (Objects.equals(newValue, oldValue)) {
                return;
            }
        }
        Map<Long, Set<Long>> parentOrgMap = viewParentOrgMap.computeIfAbsent(viewNumber, v -> new HashMap<>(64));
        // Example: id 500, view "01", newValue "100" yields {"01": {100: {500}}}; the value must
        // parse as a long.
        parentOrgMap.computeIfAbsent(Long.valueOf(newValue.toString()), v -> new HashSet<>(64)).add(id);
    }

    /**
     * 查询组织在视图01、15中的上级组织
     *
     * @param orgIds
     * @return java.util.Map<java.lang.String, java.util.Map < java.lang.Long, java.util.Set < java.lang.Long>>>
     */
    private Map<String, Map<Long, Set<Long>>> getOrg(List<Long> orgIds) {
        // Map<视图, Map<父级组织ID,Set<子级ID>>>
        Map<String, Map<Long, Set<Long>>> viewParentOrgMap = new HashMap<>(2);

        String selectFields = "id,view.number view,org,parent";

        QFilter viewFilter =
            new QFilter("view", "in", new Long[] {1L, 15L});
        QFilter orgFilter = new QFilter("org", "in", orgIds);
        QFilter[] filters = new QFilter[] {viewFilter, orgFilter};

        try (DataSet dataSet =
                 QueryServiceHelper.queryDataSet("OrgPermEventServicePlugin.handleEvent", "bos_org_structure", selectFields, filters, "")) {

            for (Row row : dataSet) {
                Map<Long, Set<Long>> parentOrgMap =
                    viewParentOrgMap.computeIfAbsent(row.getString("view"), v -> new HashMap<>(64));
                // Each structure row adds its org as a child of its parent within that row's view.
                parentOrgMap.computeIfAbsent(row.getLong("parent"), v -> new HashSet<>(64))
                    .add(row.getLong("org"));
            }
        }

        return viewParentOrgMap;
    }

}
