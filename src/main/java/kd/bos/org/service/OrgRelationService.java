package kd.bos.org.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.org.model.OrgRelationParam;

/**
 * 跨职能组织关系
 */
public class OrgRelationService {

    public List<Long> getAdminOrgRelation(List<Long> orgIds, boolean isReturnAdminOrg) {
        throw new UnsupportedOperationException("OrgService.getAdminOrgRelation");
    }

    public Map<Long, Set<Long>> getAdminOrgRelationMap(List<Long> orgIds, boolean isReturnAdminOrg) {
        throw new UnsupportedOperationException("OrgService.getAdminOrgRelationMap");
    }

    public long getDefaultOrgRelation(OrgRelationParam param) {
        throw new UnsupportedOperationException("OrgService.getDefaultOrgRelation");
    }

    public long getOrgForFormDefValue(OrgRelationParam param) {
        throw new UnsupportedOperationException("OrgService.getOrgForFormDefValue");
    }

    public Map<String, Object> getOrgRelation(OrgRelationParam param) {
        throw new UnsupportedOperationException("OrgService.getOrgRelation");
    }

    public Map<Long, Map<Long, Map<String, Object>>> getMultiOrgRelation(OrgRelationParam param) {
        throw new UnsupportedOperationException("OrgService.getMultiOrgRelation");
    }

    public List<Long> getBizRelationOrgIds(OrgRelationParam param) {
        throw new UnsupportedOperationException("OrgService.getBizRelationOrgIds");
    }

    public List<Long> getFromOrgs(String toOrgType, Long toOrgId, String fromOrgType, boolean isIncludeToOrgSelf) {
        throw new UnsupportedOperationException("OrgService.getFromOrgs");
    }

    public List<Long> getAllToOrg(String fromOrgType, String toOrgType, Long fromOrgId,
            boolean isIncludeFromOrgSelf) {
        throw new UnsupportedOperationException("OrgService.getAllToOrg");
    }

    public Long getToOrg(String fromOrgType, String toOrgType, Long fromOrgId, boolean isIncludeFromOrgSelf) {
        throw new UnsupportedOperationException("OrgService.getToOrg");
    }
}
