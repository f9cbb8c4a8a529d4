/*
 * Declares the organization service contract: tree and list reads per view, authorized and
 * functional organization lookups, and maintenance of organizations, duties and view schemas. It
 * also covers cross-function relations and organization settings. Many reads come in pairs, one
 * taking top and one taking from and length, and in id form (List<Long>) or in row form
 * (DynamicObjectCollection chosen by selectProperties). The void write methods taking OrgParam can
 * report per item only through each OrgParam's success and msg fields or by throwing. The schema
 * and duty status methods return an OrgApiResult instead.
 */
package kd.bos.org.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.org.model.BizViewQueryParam;
import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgChangeCheckReport;
import kd.bos.org.model.OrgConfig;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.OrgQueryParam;
import kd.bos.org.model.OrgQueryType;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.org.model.OrgSeparation;
import kd.bos.org.model.OrgStructureApiResult;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.org.model.RootOrgQuery;
import kd.bos.org.model.SubOrgParam;
import kd.bos.org.model.ViewSchemaParam;
import kd.bos.orm.query.QFilter;

/**
 * 组织服务接口
 */
public interface IOrgService {

    /**
     * The three tree reads share the leading arguments orgViewType, current user, current org and
     * filters; this one returns the whole set as a list.
     */
    List<DynamicObject> getAllData(String orgViewType, Long currentUserID, Long currentOrgID, QFilter[] filters);

    /**
     * Same arguments as getAllData, but returns a single object for the tree root.
     */
    DynamicObject getTreeRootData(String orgViewType, Long currentUserID, Long currentOrgID, QFilter[] filters);

    /**
     * Same leading arguments again, plus parentID to pick the node whose children are wanted.
     */
    List<DynamicObject> getChildrenData(String orgViewType, Long currentUserID, Long currentOrgID, QFilter[] filters,
            Long parentID);

    /**
     * Returns ids; it pairs with the next overload, which replaces top with a from and length
     * window.
     */
    List<Long> getAuthorizedBizOrgIds(Long userID, String orgFunction, String entityID, String permissionItem,
            String appId, QFilter otherFilter, String orderBy, int top);

    List<Long> getAuthorizedBizOrgIds(Long userID, String orgFunction, String entityID, String permissionItem,
            String appId, QFilter otherFilter, String orderBy, int from, int length);

    /**
     * Row form of the two overloads above: selectProperties chooses the fields of each returned
     * object.
     */
    DynamicObjectCollection getAuthorizedBizOrgs(Long userID, String orgFunction, String entityID,
            String permissionItem, String appId, QFilter otherFilter, String selectProperties, String orderBy, int top);

    DynamicObjectCollection getAuthorizedBizOrgs(Long userID, String orgFunction, String entityID,
            String permissionItem, String appId, QFilter otherFilter, String selectProperties, String orderBy,
            int from, int length);

    /**
     * Looks up one organization by id together with a function code.
     */
    DynamicObject getBizOrg(Long orgID, String orgFunction);

    /**
     * OrgCache stores values of the same shape, a property name per function code, inside the
     * process.
     */
    String getBizOrgPropertyName(String orgFunction);

    /**
     * Returns a QFilter, so the result can be combined with other filters such as the otherFilter
     * arguments below.
     */
    QFilter getBizOrgFilter(String orgFunction);

    /**
     * Unfiltered form; the next two overloads add otherFilter, orderBy and either top or from and
     * length.
     */
    List<Long> getBizOrgIds(String orgFunction);

    List<Long> getBizOrgIds(String orgFunction, QFilter otherFilter, String orderBy, int top);

    List<Long> getBizOrgIds(String orgFunction, QFilter otherFilter, String orderBy, int from, int length);

    /**
     * Row forms of getBizOrgIds, with selectProperties choosing the returned fields.
     */
    DynamicObjectCollection getBizOrgs(String orgFunction, QFilter otherFilter, String selectProperties,
            String orderBy, int top);

    DynamicObjectCollection getBizOrgs(String orgFunction, QFilter otherFilter, String selectProperties,
            String orderBy, int from, int length);

    /**
     * Batch and single-item forms of the same write; neither returns a value.
     */
    void add(List<OrgParam> paramList);

    void add(OrgParam orgParam);

    /**
     * Takes plain ids rather than an OrgParam and reports through its boolean result; isAdd marks
     * the adding case.
     */
    boolean updateOrgPermission(long parentId, long orgId, String orgViewType, boolean isAdd);

    @Deprecated
    void addByFullname(List<OrgParam> paramList);

    /**
     * addRoot and addDutyRoot each take one OrgParam, unlike the list-based writes that follow.
     */
    void addRoot(OrgParam orgParam);

    void addDutyRoot(OrgParam orgParam);

    /**
     * update, delete, disable, enable, freeze and unFreeze take OrgParam values and return
     * nothing.
     */
    void update(List<OrgParam> paramList);

    void update(OrgParam orgParam);

    void delete(List<OrgParam> paramList);

    void disable(List<OrgParam> paramList);

    void enable(List<OrgParam> paramList);

    void freeze(List<OrgParam> paramList);

    void unFreeze(List<OrgParam> paramList);

    @Deprecated
    void addOrgUnitStructure(OrgParam orgParam);

    /**
     * Duty writes with no result; disableDuty and enableDuty further down return an OrgApiResult
     * instead.
     */
    void addDuty(List<OrgParam> paramList);

    void deleteDuty(List<OrgParam> paramList);

    @Deprecated
    long getOrgViewIdByFormId(String orgViewType, String formNumber);

    /**
     * HR enable and disable pair, taking OrgParam lists like enable and disable above.
     */
    void enableHR(List<OrgParam> paramList);

    void disableHR(List<OrgParam> paramList);

    /**
     * BaseOrgCache can hold a root org id as text, and CacheManager.removeCache clears that cache.
     */
    long getRootOrgId();

    /**
     * Per-view form: it takes viewIds and returns a map keyed by Long.
     */
    Map<Long, Long> getRootOrgId(List<Long> viewIds);

    Map<Long, Map<Long, Set<Long>>> getRootOrgIds(RootOrgQuery param);

    /**
     * The caller supplies resultList, a list the implementation can fill, while a String is
     * returned separately. queryType is one of the OrgQueryType constants.
     */
    String getOrg(long orgId, long userId, OrgQueryType queryType, List<Long> resultList);

    void addOrUpdate(List<OrgParam> paramList);

    /**
     * Tree reads driven by one OrgTreeParam, returning plain maps rather than DynamicObject.
     */
    Map<String, Object> getTreeRootNodeMapById(OrgTreeParam param);

    List<Map<String, Object>> getTreeChildrenMap(OrgTreeParam param);

    /**
     * getAdminOrgRelationMap further down takes the same arguments and returns a map keyed by org
     * id instead of a flat list.
     */
    List<Long> getAdminOrgRelation(List<Long> orgIds, boolean isReturnAdminOrg);

    List<Long> getAuthorizedAdminOrg();

    /**
     * Three overloads: conditionKey alone, conditionKey with appId, or formOrgNumber with
     * includeDisable.
     */
    List<DynamicObject> getAuthorizedBizOrgUnits(Long userID, String conditionKey, String entityID,
            String permissionItem);

    List<DynamicObject> getAuthorizedBizOrgUnits(Long userID, String conditionKey, String entityID,
            String permissionItem, String appId);

    List<DynamicObject> getAuthorizedBizOrgUnits(Long userID, String formOrgNumber, String entityID,
            String permissionItem, boolean includeDisable);

    /**
     * OrgRelationParam carries the from and to function numbers and one or several source org ids.
     * getDefaultOrgRelation and getOrgForFormDefValue return a single long, and
     * getMultiOrgRelation returns a nested map.
     */
    long getDefaultOrgRelation(OrgRelationParam param);

    long getOrgForFormDefValue(OrgRelationParam param);

    Map<String, Object> getOrgRelation(OrgRelationParam param);

    Map<Long, Map<Long, Map<String, Object>>> getMultiOrgRelation(OrgRelationParam param);

    List<Long> getBizRelationOrgIds(OrgRelationParam param);

    /**
     * Takes both the old and the new parent id, so a caller has to know the current parent before
     * moving.
     */
    void move(long viewId, long orgId, long oldParentId, long newParentId);

    List<Long> getAllOrg(String viewSchemaNumber);

    boolean isDistributedDepartment();

    boolean checkOrgFunction(Long orgID, String orgFunction);

    List<Long> filterOrgDuty(List<Long> orgIds, String orgViewNumber);

    List<Long> filterOrg(List<Long> orgIds, long viewId, boolean isFilterDisable, boolean isFilterFreeze);

    List<Long> getOrgByLevel(String orgViewNumber, int level, boolean isIncludeDisableOrg, boolean isIncludeFrozen);

    /**
     * The view schema writes return an OrgApiResult, whose resultList can carry one nested result
     * per item.
     */
    OrgApiResult saveOrgViewSchema(ViewSchemaParam param);

    OrgApiResult deleteOrgViewSchema(List<Long> idList);

    OrgApiResult enableOrgViewSchema(List<Long> idList, boolean enable);

    /**
     * Two forms: by function code for a single org, or by view number for many orgs with a list
     * per org id.
     */
    List<Long> getAllSuperiorOrgs(String orgFunction, long orgId);

    Map<Long, List<Long>> getAllSuperiorOrgs(String viewNumber, List<Long> orgIds);

    boolean isParentOrg(String viewNumber, long parentId, long orgId);

    /**
     * The sort settings are returned as text: the schema, the org fields and the structure fields.
     */
    String getOrgSortSchema();

    String getOrgSortFields();

    String getOrgStructureSortFields();

    /**
     * Subordinate and whole-view reads come by view id and by view number, each with and without
     * an include-disabled flag.
     */
    List<Long> getAllOrgByViewId(long orgViewId, boolean isIncludeDisable);

    List<Long> getAllSubordinateOrgs(Long orgViewId, List<Long> orgIds, boolean isIncludeCurOrg);

    List<Long> getAllSubordinateOrgs(Long orgViewId, List<Long> orgIds, boolean isIncludeCurOrg,
            boolean isIncludeDisable);

    List<Long> getAllOrgByViewNumber(String orgViewNumber, boolean isIncludeDisable);

    List<Long> getAllSubordinateOrgs(String orgViewNumber, List<Long> parentIds, boolean isIncludeParentIds);

    List<Long> getAllSubordinateOrgs(String orgViewNumber, List<Long> parentIds, boolean isIncludeParentIds,
            boolean isIncludeDisable);

    /**
     * getFromOrgs starts at a target org; getAllToOrg and getToOrg start at a source org, and
     * getToOrg returns a single Long.
     */
    List<Long> getFromOrgs(String toOrgType, Long toOrgId, String fromOrgType, boolean isIncludeToOrgSelf);

    List<Long> getAllToOrg(String fromOrgType, String toOrgType, Long fromOrgId, boolean isIncludeFromOrgSelf);

    Long getToOrg(String fromOrgType, String toOrgType, Long fromOrgId, boolean isIncludeFromOrgSelf);

    Map<Long, Long> getDirectSuperiorOrg(String orgViewNumber, List<Long> orgIds);

    /**
     * Returns an OrgApiResult, unlike addDuty and deleteDuty above.
     */
    OrgApiResult disableDuty(List<OrgParam> orgParamList);

    OrgApiResult enableDuty(List<OrgParam> orgParamList);

    /**
     * HR sync: one call for a view schema together with its orgs, and one call for orgs alone.
     */
    OrgApiResult batchSyncHRViewSchemaAndOrg(ViewSchemaParam viewSchemaParam, List<OrgParam> orgParamList);

    OrgApiResult batchSyncHROrg(List<OrgParam> orgParamList);

    /**
     * Two forms of the same lookup, by view id or by view number.
     */
    long getParentIdBySelfOrOrgUnitView(long srcParentId, long viewId);

    long getParentIdBySelfOrOrgUnitView(long srcParentId, String viewNumber);

    /**
     * getOrgTreeNodeFormat returns a format string. The two-argument formatOrgTreeNodeName takes
     * no format, while the three-argument one receives it explicitly.
     */
    String getOrgTreeNodeFormat();

    String formatOrgTreeNodeName(String number, String name);

    String formatOrgTreeNodeName(String number, String name, String format);

    List<Map<String, Object>> getCorporateOrg(boolean includeDisable);

    /**
     * Both take a parameter map and return nothing, so any output can come back only through that
     * map or through other side effects.
     */
    void listViewLazyLoadTreeSearch(Map<String, Object> param);

    void formViewLazyLoadTreeSearch(Map<String, Object> param);

    /**
     * Three map forms: by view number, by view id, or with every input packed into a SubOrgParam.
     */
    Map<Long, List<Long>> getAllSubordinateOrgMap(String orgViewNumber, List<Long> orgIds, boolean isIncludeCurrentOrg);

    Map<Long, List<Long>> getAllSubordinateOrgMap(long orgViewId, List<Long> orgIds, boolean isIncludeCurrentOrg);

    Map<Long, List<Long>> getAllSubordinateOrgMap(SubOrgParam subOrgParam);

    int getCorporateLimitCountOfGalaxy();

    /**
     * viewIDOrNumber is typed Object, so it accepts either form; orgIds is a raw Collection.
     */
    Map<Long, Map<String, Object>> getCompanyOfOrg(Object viewIDOrNumber, Collection orgIds);

    Map<Long, Map<String, Object>> getOrgByPattern(Object viewIDOrNumber, Collection orgIds, boolean isByPatternType,
            List<Object> patternOrPatternTypes);

    /**
     * OrgConfig carries multiRoot together with an OrgSeparation; getOrgSeparation returns that
     * separation object on its own.
     */
    OrgConfig getOrgConfig();

    OrgSeparation getOrgSeparation();

    Map<Long, Set<Long>> getAdminOrgRelationMap(List<Long> orgIds, boolean isReturnAdminOrg);

    Map<Long, Map<String, Object>> getAccountingBizUnit(long viewId, List<Long> orgIds, boolean isBizUnit,
            boolean isSearchUpward);

    /**
     * The same lookup, keyed either by function id or by function number.
     */
    Map<Long, Long> getHandoverOrgIds(long orgFunctionId, List<Long> orgIds);

    Map<Long, Long> getHandoverOrgIds(String orgFunctionNumber, List<Long> orgIds);

    /**
     * Both take a BizViewQueryParam, whose flags default to false and whose filter and category
     * default to null.
     */
    Map<Object, DynamicObject> getBiz(BizViewQueryParam bizViewQueryParam);

    Map<Object, DynamicObject> getView(BizViewQueryParam bizViewQueryParam);

    /**
     * The report's detail list has no setter, so callers add OrgChangeCheckDetail items through
     * getDetails.
     */
    OrgApiResult saveOrgChangeCheckReport(OrgChangeCheckReport orgChangeCheckReport);

    int getYzjConfigSyncMode();

    /**
     * Takes views both as ids and as numbers; the inner map key is typed Object.
     */
    Map<Long, Map<Object, OrgStructureApiResult>> getOrgStructureInfo(Set<Long> orgIds, Set<Long> viewIds,
            Set<String> viewNumbers);

    List<Map<String, String>> getOrgBizSelectorList(QFilter customFilter);

    List<Long> getCorporationIds(Set<Long> orgIds, boolean includeDisabled, boolean includeFrozen);

    Map<Long, Long> getBelongCorporation(Set<Long> orgIds);

    /**
     * OrgQueryParam defaults from and length to -1, its documented no-limit value, and keeps its
     * filters in a final list.
     */
    DynamicObjectCollection get(OrgQueryParam queryParam);
}
