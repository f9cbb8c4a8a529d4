/*
 * Gathers every organization a batch of requests will touch and loads them in bulk before each
 * request is processed. load merges each request's duty into its view map, then collects the
 * request's own ID and the parent ID of each view. It then runs two loads: requests plus parents
 * into targetObjMap, and requests alone into sourceOrgMap. Only after both maps and
 * parentOrgParamMap are filled does it call the callback once per request, so the callback can
 * read them through the getters.
 */
package kd.bos.org.service.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 组织操作对象加载器：为一批请求从数据库加载请求的组织及各视图的上级组织
 */
public class OrgOperationObjectLoader {

    private final List<OrgParam> orgParamList;
    /**
     * 组织ID → 待修改的组织（请求的组织与上级组织）
     */
    private final Map<Object, DynamicObject> targetObjMap = new HashMap<>();
    /**
     * 组织ID → 请求的组织修改前的副本
     */
    private final Map<Object, DynamicObject> sourceOrgMap = new HashMap<>();
    /**
     * 上级组织ID → 以其为上级的请求
     */
    private final Map<Long, List<OrgParam>> parentOrgParamMap = new HashMap<>();

    public OrgOperationObjectLoader(List<OrgParam> orgParamList) {
        this.orgParamList = orgParamList;
    }

    /**
     * 将职能并入多视图并加载组织，然后对每个请求回调一次，params[0] 为请求参数
     */
    public void load(Function<Object[], Object> callback) {
        // LinkedHashSet drops repeated IDs and keeps first-seen order. A parent shared by several
        // requests is therefore loaded once.
        Set<Object> orgIds = new LinkedHashSet<>();
        Set<Object> loadIds = new LinkedHashSet<>();
        for (OrgParam orgParam : orgParamList) {
            if (orgParam.getId() > 0L) {
                orgIds.add(orgParam.getId());
            }
            // mergeDuty can change the request itself. It sets an empty map when there is none and
            // may add a view built from the duty.
            for (OrgDutyView dutyView : OrgParamValidator.mergeDuty(orgParam).values()) {
                long parentId = dutyView.getParentId();
                // Views without a positive parent ID are skipped. A request with two views under
                // the same parent is added to that parent's list twice.
                if (parentId > 0L) {
                    loadIds.add(parentId);
                    parentOrgParamMap.computeIfAbsent(parentId, k -> new ArrayList<>()).add(orgParam);
                }
            }
        }
        loadIds.addAll(orgIds);
        DynamicObjectType orgType = EntityMetadataCache.getDataEntityType("bos_org");
        putById(targetObjMap, load(loadIds, orgType));
        // Requests without a positive ID are absent from orgIds, so they get no entry in either
        // map unless they are some view's parent.
        putById(sourceOrgMap, load(orgIds, orgType));
        for (OrgParam orgParam : orgParamList) {
            // The callback's return value is ignored.
            callback.apply(new Object[]{orgParam});
        }
    }

    private static DynamicObject[] load(Set<Object> ids, DynamicObjectType orgType) {
        return ids.isEmpty() ? new DynamicObject[0] : BusinessDataServiceHelper.load(ids.toArray(), orgType);
    }

    private static void putById(Map<Object, DynamicObject> orgMap, DynamicObject[] orgObjs) {
        for (DynamicObject orgObj : orgObjs) {
            // Keys are Long values from getLong, so lookups must use Long rather than Integer.
            orgMap.put(orgObj.getLong("id"), orgObj);
        }
    }

    public Map<Object, DynamicObject> getTargetObjMap() {
        return targetObjMap;
    }

    public Map<Object, DynamicObject> getSourceOrgMap() {
        return sourceOrgMap;
    }

    public Map<Long, List<OrgParam>> getParentOrgParamMap() {
        return parentOrgParamMap;
    }
}
