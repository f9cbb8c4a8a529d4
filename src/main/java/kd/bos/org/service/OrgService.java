/*
 * Implements the organization service API. Most query methods hand their arguments straight to
 * OrgServiceQueryImpl or OrgRelationService. Writes of organizations go through
 * OrgServiceOperationImpl, built from one OrgParam or a list. Per-item outcomes travel back either
 * on the passed OrgParam objects (success flag and message) or in an OrgApiResult whose result
 * list gets one entry per item, so callers read results from the objects they supplied. The
 * methods that do their own work validate and group parameters first, then load rows from bos_org,
 * bos_org_structure, bos_org_viewschema or bos_org_biz, and write inside a transaction where
 * several entities change together.
 */
package kd.bos.org.service;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.org.api.IOrgService;
import kd.bos.org.history.OrgHistoryUtils;
import kd.bos.org.manager.CacheManager;
import kd.bos.org.manager.OrgLeafUtils;
import kd.bos.org.model.BizViewQueryParam;
import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgChangeCheckDetail;
import kd.bos.org.model.OrgChangeCheckReport;
import kd.bos.org.model.OrgConfig;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.OrgQueryParam;
import kd.bos.org.model.OrgQueryType;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.org.model.OrgSeparation;
import kd.bos.org.model.OrgStructureApiResult;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.org.model.OrgTreeSearchParam;
import kd.bos.org.model.RootOrgQuery;
import kd.bos.org.model.SubOrgParam;
import kd.bos.org.model.ViewSchemaParam;
import kd.bos.org.service.common.OrgManagerUtils;
import kd.bos.org.service.common.OrgMsgManager;
import kd.bos.org.service.common.OrgParamValidator;
import kd.bos.org.utils.OrgTreeBuilder;
import kd.bos.org.utils.OrgTreeUtils;
import kd.bos.org.utils.OrgUtils;
import kd.bos.org.utils.OrgViewUtils;
import kd.bos.org.utils.Utils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.message.api.IMessageCenterService;

/**
 * Holds no fields beyond constants and the logger; every call builds its own helper object, so
 * concurrent calls share no state through this class.
 */
public class OrgService implements IOrgService {

    private static final Log logger = LogFactory.getLog(OrgService.class);

    /**
     * Entity numbers shared by the methods below: the organization master, the structure rows that
     * tie an org to a view with its parent, long number and flags, and the function types.
     */
    public final static String org_entityID = "bos_org";
    public final static String entityID_org_structure = "bos_org_structure";
    public final static String orgBiz_entityID = "bos_org_biz";

    @Override
    public List<DynamicObject> getAllData(String orgViewType, Long currentUserID, Long currentOrgID,
            QFilter[] filters) {
        // A fresh query helper is created on each call; nothing is cached between calls at this
        // level.
        return new OrgServiceQueryImpl().getAllData(orgViewType, currentUserID, currentOrgID, filters);
    }

    @Override
    public DynamicObject getTreeRootData(String orgViewType, Long currentUserID, Long currentOrgID, QFilter[] filters) {
        return new OrgServiceQueryImpl().getTreeRootData(orgViewType, currentUserID, currentOrgID, filters);
    }

    @Override
    public List<DynamicObject> getChildrenData(String orgViewType, Long currentUserID, Long currentOrgID,
            QFilter[] filters, Long parentID) {
        return new OrgServiceQueryImpl().getChildrenData(orgViewType, currentUserID, currentOrgID, filters, parentID);
    }

    @Override
    public List<Long> getAuthorizedBizOrgIds(Long userID, String orgFunction, String entityID, String permissionItem,
                                             String appId, QFilter otherFilter, String orderBy, int top) {
        return new OrgServiceQueryImpl().getAuthorizedBizOrgIds(userID, orgFunction, entityID, permissionItem, appId,
                otherFilter, orderBy, top);
    }

    @Override
    public List<Long> getAuthorizedBizOrgIds(Long userID, String orgFunction, String entityID, String permissionItem,
                                             String appId, QFilter otherFilter, String orderBy, int from, int length) {
        return new OrgServiceQueryImpl().getAuthorizedBizOrgIds(userID, orgFunction, entityID, permissionItem, appId,
                otherFilter, orderBy, from, length);
    }

    @Override
    public DynamicObjectCollection getAuthorizedBizOrgs(Long userID, String orgFunction, String entityID,
                                                        String permissionItem, String appId, QFilter otherFilter, String selectProperties, String orderBy, int top) {
        return new OrgServiceQueryImpl().getAuthorizedBizOrgs(userID, orgFunction, entityID, permissionItem, appId,
                otherFilter, selectProperties, orderBy, top);
    }

    @Override
    public DynamicObjectCollection getAuthorizedBizOrgs(Long userID, String orgFunction, String entityID,
                                                        String permissionItem, String appId, QFilter otherFilter, String selectProperties, String orderBy, int from,
                                                        int length) {
        return new OrgServiceQueryImpl().getAuthorizedBizOrgs(userID, orgFunction, entityID, permissionItem, appId,
                otherFilter, selectProperties, orderBy, from, length);
    }

    @Override
    public DynamicObject getBizOrg(Long orgID, String orgFunction) {
        return new OrgServiceQueryImpl().getBizOrg(orgID, orgFunction);
    }

    @Override
    public String getBizOrgPropertyName(String orgFunction) {
        return new OrgServiceQueryImpl().getBizOrgPropertyName(orgFunction);
    }

    @Override
    public QFilter getBizOrgFilter(String orgFunction) {
        return new OrgServiceQueryImpl().getBizOrgFilter(orgFunction);
    }

    @Override
    public List<Long> getBizOrgIds(String orgFunction) {
        // Overload with no extra filter, an empty order and top -1; the -1 is passed through
        // unchanged and its meaning is decided by OrgServiceQueryImpl.
        return getBizOrgIds(orgFunction, null, "", -1);
    }

    @Override
    public List<Long> getBizOrgIds(String orgFunction, QFilter otherFilter, String orderBy, int top) {
        return new OrgServiceQueryImpl().getBizOrgIds(orgFunction, otherFilter, orderBy, top);
    }

    @Override
    public List<Long> getBizOrgIds(String orgFunction, QFilter otherFilter, String orderBy, int from, int length) {
        return new OrgServiceQueryImpl().getBizOrgIds(orgFunction, otherFilter, orderBy, from, length);
    }

    @Override
    public DynamicObjectCollection getBizOrgs(String orgFunction, QFilter otherFilter, String selectProperties,
                                              String orderBy, int top) {
        return new OrgServiceQueryImpl().getBizOrgs(orgFunction, otherFilter, selectProperties, orderBy, top);
    }

    @Override
    public DynamicObjectCollection getBizOrgs(String orgFunction, QFilter otherFilter, String selectProperties,
                                              String orderBy, int from, int length) {
        return new OrgServiceQueryImpl().getBizOrgs(orgFunction, otherFilter, selectProperties, orderBy, from, length);
    }

    @Override
    public void add(List<OrgParam> paramList) {
        // Same path as update and addOrUpdate: the whole batch goes to one OrgServiceOperationImpl
        // save.
        addOrUpdate(paramList);
    }

    @Override
    public void add(OrgParam orgParam) {
        // One parameter is saved through its own operation helper rather than being wrapped in a
        // list.
        OrgServiceOperationImpl saveService = new OrgServiceOperationImpl(orgParam);
        saveService.save();
    }

    @Override
    public boolean updateOrgPermission(long parentId, long orgId, String orgViewType, boolean isAdd) {
        logger.info(orgId + "：更新组织权限，职能类型：" + orgViewType);
        PermissionService permService = ServiceFactory.getService(PermissionService.class);
        // The single id is wrapped in a list because updateAdminChargeOrgs takes a list of orgs
        // under one parent; its boolean result is returned unchanged.
        List<Long> orgIds = new ArrayList<>(1);
        orgIds.add(orgId);
        boolean success = permService.updateAdminChargeOrgs(parentId, orgIds, orgViewType, isAdd);
        logger.info(orgId + "：更新组织权限，职能类型：" + orgViewType);
        return success;
    }

    @Deprecated
    @Override
    public void addByFullname(List<OrgParam> paramList) {
        // Empty input ends quietly with nothing written.
        if (OrgParamValidator.isOrgParamEmpty(paramList)) {
            return;
        }
        // parentFullnameList collects each distinct parent full name for one batch lookup;
        // levelMap groups valid params by tree depth, and as a TreeMap it yields the levels in
        // ascending order.
        List<String> parentFullnameList = new ArrayList<>(paramList.size());
        Map<Integer, List<OrgParam>> levelMap = new TreeMap<>();
        if (!isAddByFullnameParamValid(paramList, parentFullnameList, levelMap)) {
            return;
        }
        Map<String, Long> idMap = new HashMap<>();
        // One query resolves every parent full name in view "01" to an organization id before the
        // loop; later misses are retried one name at a time.
        getOrgFullnameIdMap(idMap, parentFullnameList, "01");
        String fullNameSep = getOrgSeparation().getFullNameSep();
        for (Map.Entry<Integer, List<OrgParam>> levelEntry : levelMap.entrySet()) {
            for (OrgParam orgParam : levelEntry.getValue()) {
                String fullname = orgParam.getFullname();
                // The parent full name is everything before the last separator, e.g. with
                // separator "/" the full name R/A/B has parent R/A.
                String parentFullname = StringUtils.substringBeforeLast(fullname, fullNameSep);
                Long parentId = idMap.get(parentFullname);
                if (parentId == null) {
                    // The lookup is retried for this parent alone, so names missing from the first
                    // batch can still be found.
                    getOrgFullnameIdMap(idMap, Collections.singletonList(parentFullname), "01");
                    parentId = idMap.get(parentFullname);
                }
                if (parentId == null) {
                    // A full name containing a separator must have a known parent; otherwise the
                    // item is failed and skipped with its parentId left unset.
                    if (fullname.indexOf(fullNameSep) != -1) {
                        OrgMsgManager.generateFailMsg(orgParam,
                                OrgMessage.getMessage("M00116", new Object[] { parentFullname }));
                        continue;
                    }
                    // A full name without separator has no parent and is attached with parent id
                    // 0.
                    parentId = 0L;
                }
                orgParam.setParentId(parentId);
            }
            // Each level is saved before the next is resolved, so a parent created by this call
            // is found by its full name.
            addOrUpdate(levelEntry.getValue());
        }
    }

    @Deprecated
    public boolean isAddByFullnameParamValid(List<OrgParam> paramList, List<String> parentFullnameList,
            Map<Integer, List<OrgParam>> levelMap) {
        String rootFullname = OrgViewUtils.getRootOrgFullName();
        // With no root full name configured, the leading segment of the first valid full name
        // becomes the root name, and that root is created after the loop.
        boolean isNoRootOrg = StringUtils.isBlank(rootFullname);
        boolean isSuccess = false;
        int count = paramList.size();
        List<String> fullnameList = new ArrayList<>(count);
        List<String> numberList = new ArrayList<>(count);
        String fullNameSep = getOrgSeparation().getFullNameSep();
        // Each item is failed and skipped on the first rule it breaks: blank full name, a bare
        // name with no separator while a root exists, a full name or number already seen earlier
        // in this batch, or an empty last segment.
        for (OrgParam orgParam : paramList) {
            String fullname = orgParam.getFullname();
            if (StringUtils.isBlank(fullname)) {
                orgParam.setSuccess(false);
                orgParam.setMsg(OrgMessage.getMessage("M00005"));
                continue;
            }
            // While a root exists, a full name without separator is rejected; a different message
            // is given when it equals the root's own full name.
            if (!isNoRootOrg && fullname.indexOf(fullNameSep) == -1) {
                if (rootFullname.equals(fullname)) {
                    orgParam.setSuccess(false);
                    orgParam.setMsg(OrgMessage.getMessage("M00021"));
                    continue;
                }
                orgParam.setSuccess(false);
                // 没有根组织时，可以只传根组织名称
                orgParam.setMsg(
                        fullname + ResManager.getKDString("BosMserviceOrg_1", "bos-mservice-org", new Object[0])
                                + OrgMessage.getMessage("M00007"));
                continue;
            }
            // Duplicates are checked within this call only; the first occurrence wins and later
            // copies fail.
            if (fullnameList.contains(fullname)) {
                orgParam.setSuccess(false);
                orgParam.setMsg(OrgMessage.getMessage("M00006"));
                continue;
            }
            fullnameList.add(fullname);
            String number = orgParam.getNumber();
            // Blank numbers are allowed and skip the duplicate check.
            if (StringUtils.isNotBlank(number)) {
                // 编码重复
                if (numberList.contains(number)) {
                    orgParam.setSuccess(false);
                    orgParam.setMsg(BaseMessage.getMessage("M00006"));
                    continue;
                }
                numberList.add(number);
            }
            String parentFullname = StringUtils.substringBeforeLast(fullname, fullNameSep);
            // Each parent is kept once, so the lookup filter holds no repeats.
            if (!parentFullnameList.contains(parentFullname)) {
                parentFullnameList.add(parentFullname);
            }
            // 需要新增的组织的名称
            String orgName = StringUtils.substringAfterLast(fullname, fullNameSep);
            if (StringUtils.isBlank(orgName)) {
                orgParam.setSuccess(false);
                orgParam.setMsg(
                        fullname + ResManager.getKDString("BosMserviceOrg_1", "bos-mservice-org", new Object[0])
                                + OrgMessage.getMessage("M00007"));
                continue;
            }
            orgParam.setName(orgName);
            // Items imported this way always go to view "01".
            orgParam.setDuty("01");
            // Only the first valid item sets the root name when none exists; later items reuse it.
            if (StringUtils.isBlank(rootFullname)) {
                rootFullname = StringUtils.substringBefore(fullname, fullNameSep);
            }
            // Depth below the root plus 2. With root R and separator "/", R/A gives path A with no
            // separator, so level 2; R/A/B gives path A/B with one separator, so level 3.
            String orgNewPath = StringUtils.substringAfter(fullname, rootFullname + fullNameSep);
            int level = Utils.countInnerStr(orgNewPath, fullNameSep) + 2;
            List<OrgParam> levelList = levelMap.get(level);
            if (levelList == null) {
                levelList = new ArrayList<>();
                levelMap.put(level, levelList);
            }
            levelList.add(orgParam);
            orgParam.setSuccess(true);
            isSuccess = true;
        }

        // The root is created only when some item passed and no root existed. If that creation
        // fails, every item that had passed takes the root's error message and the method returns
        // false.
        if (isSuccess && isNoRootOrg) {
            OrgParam rootOrgParam = new OrgParam();
            // 根组织全名就是名字
            rootOrgParam.setName(rootFullname);
            // 新增根组织
            addRoot(rootOrgParam);
            if (!rootOrgParam.isSuccess()) {
                for (OrgParam orgParam : paramList) {
                    if (orgParam.isSuccess()) {
                        orgParam.setSuccess(false);
                        orgParam.setMsg(rootOrgParam.getMsg());
                    }
                }
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * @param idMap：出参，全名：组织Id
     * @param parentFullnameList：入参
     * @param orgViewType
     * @return 获取了上级组织全名的map
     */
    public Map<String, Long> getOrgFullnameIdMap(Map<String, Long> idMap, List<String> parentFullnameList,
            String orgViewType) {
        // An empty name list returns idMap unchanged, so callers can always read from the map they
        // passed.
        if (Utils.isListEmpty(parentFullnameList)) {
            return idMap;
        }
        String selectFields = "id,org,fullname";
        QFilter viewFilter = OrgViewUtils.getOrgViewFilter(orgViewType);
        // Only structure rows in the given view with a matching full name are read.
        QFilter fullnameFilter = new QFilter("fullname", "in", parentFullnameList);
        QFilter[] filters = new QFilter[] { viewFilter, fullnameFilter };
        DynamicObjectCollection orgCol =
                QueryServiceHelper.query(OrgService.entityID_org_structure, selectFields, filters);
        if (Utils.isListEmpty(orgCol)) {
            return idMap;
        }
        for (DynamicObject orgObj : orgCol) {
            // Each full name maps to the organization id in the org field, not to the structure
            // row id; a later row with the same full name overwrites an earlier one.
            idMap.put(orgObj.getString("fullname"), orgObj.getLong("org"));
        }
        return idMap;
    }

    @Override
    public void addRoot(OrgParam orgParam) {
        // An empty parameter ends the call with nothing done.
        if (OrgParamValidator.isOrgParamEmpty(orgParam)) {
            return;
        }
        // When multiple roots are allowed, the param goes through the ordinary batch save with no
        // root checks.
        if (getOrgConfig().isMultiRoot()) {
            List<OrgParam> paramList = new ArrayList<>(2);
            paramList.add(orgParam);
            addOrUpdate(paramList);
            return;
        }
        // Single-root mode: the configured root id is checked against bos_org to see whether the
        // root is actually stored.
        long rootOrgId = getRootOrgId();
        if (isHasRoot(rootOrgId)) {
            // 根组织存在时，赋值根组织主键，检查参数正确性
            long orgId = orgParam.getId();
            // An explicit id that differs from the root id is refused; id 0 stands for the root
            // and is replaced by the root id.
            if (orgId != 0 && rootOrgId != orgId) {
                orgParam.setSuccess(false);
                orgParam.setMsg(OrgMessage.getMessage("M00021"));
            } else {
                orgParam.setId(rootOrgId);
                TreeMap<String, OrgDutyView> multiViewMap = orgParam.getMultiViewMap();
                // Callers that pass no views get exactly one view, keyed "15" with an empty
                // OrgDutyView, on the existing root.
                if (multiViewMap == null || multiViewMap.isEmpty()) {
                    multiViewMap = new TreeMap<>();
                    multiViewMap.put("15", new OrgDutyView());
                    orgParam.setMultiViewMap(multiViewMap);
                }
                List<OrgParam> paramList = new ArrayList<>(1);
                paramList.add(orgParam);
                addOrUpdate(paramList);
            }
        } else {
            // Creating the first root requires a non-blank name; without one the param is failed
            // and nothing is written.
            if (StringUtils.isBlank(orgParam.getName())) {
                orgParam.setSuccess(false);
                orgParam.setMsg(BaseMessage.getMessage("M00004"));
                return;
            }
            // 名字就是全名
            orgParam.setFullname(orgParam.getName());
            OrgServiceOperationImpl saveService = new OrgServiceOperationImpl(orgParam);
            saveService.save();
        }
    }

    // 数据库里是否已经有根组织
    private boolean isHasRoot(long rootOrgId) {
        // Existence is tested by primary key in bos_org, so an id of 0 or a stale id yields false
        // and addRoot takes the create path.
        QFilter rootIdFilter = new QFilter("id", "=", rootOrgId);
        QFilter[] qFilters = new QFilter[] { rootIdFilter };
        return QueryServiceHelper.exists(org_entityID, qFilters);
    }

    /**
     * 已有根组织后，添加其他根职能，组织id不传或者与根组织id一致
     *
     * @param orgParam
     */
    @Override
    public void addDutyRoot(OrgParam orgParam) {
        if (OrgParamValidator.isOrgParamEmpty(orgParam)) {
            return;
        }
        long orgId = orgParam.getId();
        // Id 0 is replaced by the root id; any other id is saved as given, without checking that
        // it is the root.
        if (orgId == 0) {
            orgParam.setId(getRootOrgId());
        }
        OrgServiceOperationImpl saveService = new OrgServiceOperationImpl(orgParam);
        saveService.save();
    }

    @Override
    public void update(List<OrgParam> paramList) {
        addOrUpdate(paramList);
    }

    @Override
    public void update(OrgParam orgParam) {
        OrgServiceOperationImpl saveService = new OrgServiceOperationImpl(orgParam);
        saveService.save();
    }

    @Override
    public void delete(List<OrgParam> paramList) {
        if (OrgParamValidator.isOrgParamEmpty(paramList)) {
            return;
        }
        // Only params that pass the delete check contribute ids; invalid ones are left out here
        // without being marked.
        List<Long> orgIds = new ArrayList<>(paramList.size());
        for (OrgParam orgParam : paramList) {
            if (OrgParamValidator.isDeleteParamValid(orgParam)) {
                orgIds.add(orgParam.getId());
            }
        }
        if (orgIds.isEmpty()) {
            return;
        }
        // Org rows, structure rows, parent leaf flags and history are written in one transaction,
        // so a failure in any step rolls all of them back.
        try (TXHandle h = TX.required()) {
            try {
                // 先获取所有上级组织的集合
                Map<String, List<Long>> parentViewMap = OrgLeafUtils.getParentViewMapByOrgId(orgIds);
                // A blank bos_org object only supplies the entity type for deleting by primary
                // keys.
                DynamicObject blankOrgObj = BusinessDataServiceHelper.newDynamicObject(org_entityID);
                DeleteServiceHelper.delete(blankOrgObj.getDataEntityType(), orgIds.toArray(new Object[orgIds.size()]));
                QFilter orgFilter = new QFilter("org", "in", orgIds);
                QFilter[] filters = new QFilter[] { orgFilter };
                // Structure rows are removed by their org field across all views.
                DeleteServiceHelper.delete(entityID_org_structure, filters);
                // 修改所有以前父组织叶子节点标志
                OrgLeafUtils.updateParentOrgLeaf(parentViewMap);
                OrgManagerUtils.saveHistory(orgIds);
            } catch (Exception e) {
                // On failure every param in the list receives the exception message and the
                // transaction is marked for rollback; the exception is not rethrown.
                OrgMsgManager.generateExceptionMsg(e, paramList);
                h.markRollback();
            }
        }
        // Logs the size of the input list, which includes params skipped as invalid.
        logger.info("删除组织：" + paramList.size());
    }

    @Override
    public void disable(List<OrgParam> paramList) {
        if (OrgParamValidator.isOrgParamEmpty(paramList)) {
            return;
        }
        // The whole list goes to one operation helper; per-item results are set there.
        OrgServiceOperationImpl service = new OrgServiceOperationImpl(paramList);
        service.disable();
        logger.info("批量禁用组织：" + paramList.size());
    }

    @Override
    public void enable(List<OrgParam> paramList) {
        if (OrgParamValidator.isOrgParamEmpty(paramList)) {
            return;
        }
        OrgServiceOperationImpl service = new OrgServiceOperationImpl(paramList);
        service.enable();
        logger.info("批量启用组织：" + paramList.size());
    }

    /**
     * 冻结
     */
    @Override
    public void freeze(List<OrgParam> paramList) {
        // Freeze and unfreeze share one routine; the flag chooses the operation.
        freeze(paramList, true);
    }

    /**
     * 解冻
     */
    @Override
    public void unFreeze(List<OrgParam> paramList) {
        freeze(paramList, false);
    }

    private void freeze(List<OrgParam> paramList, boolean freeze) {
        if (OrgParamValidator.isOrgParamEmpty(paramList)) {
            return;
        }
        int count = paramList.size();
        List<OrgParam> orgUnitList = new ArrayList<>(count);
        List<OrgParam> adminOrgList = new ArrayList<>(count);
        Map<OrgParam, OrgDutyView> adminOrgDutyViewMap = new HashMap<>(count);
        for (OrgParam orgParam : paramList) {
            // 没有传值时，默认为管理职能
            if (StringUtils.isBlank(orgParam.getDuty()) && CollectionUtils.isEmpty(orgParam.getMultiViewMap())) {
                orgParam.setDuty("01");
            }
            // Params rejected by parseMultiViewMap are left out of both lists.
            if (!OrgParamValidator.parseMultiViewMap(orgParam)) {
                continue;
            }
            TreeMap<String, OrgDutyView> multiViewMap = orgParam.getMultiViewMap();
            boolean hasOrgUnitBiz = false;
            // The "01" entry puts the param in the admin list and any other entry puts it once in
            // the business list, so a param holding both goes to both.
            for (Map.Entry<String, OrgDutyView> entry : multiViewMap.entrySet()) {
                if ("01".equals(entry.getKey())) {
                    adminOrgList.add(orgParam);
                } else {
                    hasOrgUnitBiz = true;
                }
            }
            // For a mixed param the "01" entry is taken out before the business operation runs, so
            // that operation sees only business views; e.g. views {01, X} become {X} during
            // bizFreeze.
            if (hasOrgUnitBiz) {
                orgUnitList.add(orgParam);
                // 获取管理视图数据后，删除，区分业务组织
                OrgDutyView orgDutyView = multiViewMap.remove("01");
                if (orgDutyView != null) {
                    adminOrgDutyViewMap.put(orgParam, orgDutyView);
                }
            }
        }
        if (!orgUnitList.isEmpty()) {
            // 执行业务组织数据操作
            OrgServiceOperationImpl orgServiceOperation = new OrgServiceOperationImpl(orgUnitList);
            if (freeze) {
                orgServiceOperation.bizFreeze();
            } else {
                orgServiceOperation.bizUnfreeze();
            }
            // 回填管理视图数据
            for (Map.Entry<OrgParam, OrgDutyView> entry : adminOrgDutyViewMap.entrySet()) {
                entry.getKey().getMultiViewMap().put("01", entry.getValue());
            }
        }
        // Admin views run last, through the plain freeze and unFreeze operations.
        if (!adminOrgList.isEmpty()) {
            // 执行基础数据操作
            OrgServiceOperationImpl orgServiceOperation = new OrgServiceOperationImpl(adminOrgList);
            if (freeze) {
                orgServiceOperation.freeze();
            } else {
                orgServiceOperation.unFreeze();
            }
        }
    }

    /**
     * 新增组织关系
     *
     * @param orgParam
     */
    @Deprecated
    @Override
    public void addOrgUnitStructure(OrgParam orgParam) {
        logger.error("调用了废弃的接口（addOrgUnitStructure）。");
        if (orgParam != null) {
            // 代码执行的时候，给参数对象一个错误
            orgParam.setSuccess(false);
        }
    }

    /**
     * 新增或更新非行政组织，复用组织基本信息
     *
     * @param paramList
     */
    @Override
    public void addDuty(List<OrgParam> paramList) {
        OrgServiceOperationImpl saveService = new OrgServiceOperationImpl(paramList);
        saveService.addView();
    }

    /**
     * 删除非行政组织，组织基本信息不删除
     *
     * @param paramList
     */
    @Override
    public void deleteDuty(List<OrgParam> paramList) {
        OrgServiceOperationImpl saveService = new OrgServiceOperationImpl(paramList);
        saveService.deleteView();
    }

    /**
     * 已废弃，始终返回1
     */
    @Deprecated
    @Override
    public long getOrgViewIdByFormId(String orgViewType, String formNumber) {
        return 1L;
    }

    /**
     * 启用组织HR
     *
     * @param paramList
     */
    @Override
    public void enableHR(List<OrgParam> paramList) {
        enableHR(paramList, true);
    }

    /**
     * 禁用组织HR
     *
     * @param paramList
     */
    @Override
    public void disableHR(List<OrgParam> paramList) {
        enableHR(paramList, false);
    }

    private void enableHR(List<OrgParam> paramList, boolean enable) {
        // Empty input returns with no change.
        if (OrgParamValidator.isOrgParamEmpty(paramList)) {
            return;
        }
        logger.info("启用禁用组织HR：" + enable);
        // Ids are taken as given; a param whose id has no structure row is failed below.
        List<Long> orgIds = new ArrayList<>(paramList.size());
        for (OrgParam orgParam : paramList) {
            orgIds.add(orgParam.getId());
        }
        // 查询行政组织的组织结构数据
        String selectProperties = "id,org,ishr";
        // Only rows of view "01" are changed; the ishr flag on other views stays as it is.
        QFilter viewFilter = OrgViewUtils.getOrgViewFilter("01");
        QFilter orgFilter = new QFilter("org", "in", orgIds);
        QFilter[] filters = new QFilter[] { orgFilter, viewFilter };
        DynamicObject[] orgStruArr =
                BusinessDataServiceHelper.load(entityID_org_structure, selectProperties, filters);
        // With no matching rows the method returns without setting success or message on any
        // param.
        if (orgStruArr == null || orgStruArr.length == 0) {
            return;
        }
        List<Long> enableOrgIds = new ArrayList<>(orgStruArr.length);
        for (DynamicObject orgStru : orgStruArr) {
            orgStru.set("ishr", enable);
            // Ids read from the loaded rows, not the params, decide which params succeed.
            enableOrgIds.add(orgStru.getDynamicObject("org").getLong("id"));
        }
        try (TXHandle h = TX.required()) {
            try {
                // Save, structure history and removal of the structure cache run in one
                // transaction, so later cached reads of bos_org_structure are not served the old
                // flag.
                SaveServiceHelper.save(orgStruArr);
                OrgHistoryUtils.saveOrgStructureHistory(enableOrgIds);
                CacheManager.removeCache(entityID_org_structure);
                for (OrgParam orgParam : paramList) {
                    // A param succeeds only when a "01" structure row for its id was loaded; the
                    // others get a failure message.
                    if (enableOrgIds.contains(orgParam.getId())) {
                        orgParam.setSuccess(true);
                    } else {
                        // 设置失败信息
                        orgParam.setSuccess(false);
                        orgParam.setMsg(String.format(
                                ResManager.getKDString("OrgService_6", "bos-mservice-org", new Object[0]),
                                BaseMessage.getMessage("M00062")));
                    }
                }
            } catch (Exception e) {
                // Any exception fails every param with its message and rolls the transaction back
                // instead of propagating.
                OrgMsgManager.generateExceptionMsg(e, paramList);
                h.markRollback();
            }
        }

    }

    /**
     * 获取根组织的Id
     *
     * @return
     */
    @Override
    public long getRootOrgId() {
        return new OrgServiceQueryImpl().getRootOrgId();
    }

    /**
     * 根据单据上组织视图获取组织的根节点
     *
     * @return
     */
    @Override
    public Map<Long, Long> getRootOrgId(List<Long> viewIds) {
        return new OrgServiceQueryImpl().getRootOrgId(viewIds);
    }

    @Override
    public Map<Long, Map<Long, Set<Long>>> getRootOrgIds(RootOrgQuery param) {
        return new OrgServiceQueryImpl().getRootOrgIds(param);
    }

    @Override
    public String getOrg(long orgId, long userId, OrgQueryType queryType, List<Long> resultList) {
        return new OrgServiceQueryImpl().getOrg(orgId, userId, queryType, resultList);
    }

    @Override
    public void addOrUpdate(List<OrgParam> paramList) {
        // Both single adds through lists and updates end here: one operation helper saves the
        // whole batch.
        OrgServiceOperationImpl saveService = new OrgServiceOperationImpl(paramList);
        saveService.save();
    }

    /**
     * 根据id获取树的根节点
     *
     * @param param：构造树所用的参数对象
     * @return
     */
    @Override
    public Map<String, Object> getTreeRootNodeMapById(OrgTreeParam param) {
        // A null param returns null; getTreeChildrenMap returns an empty list for the same case.
        if (param == null) {
            return null;
        }
        OrgTreeBuilder orgTreeBuilder = new OrgTreeBuilder(param);
        // 返回树节点
        if (param.isReturnTreeNodeOrMap()) {
            Map<String, Object> dataMap = new HashMap<>(1);
            dataMap.put("data", orgTreeBuilder.buildRootTreeNode());
            return dataMap;
        }
        return orgTreeBuilder.buildRootNode();
    }

    /**
     * 根据节点的id获取树的子节点
     *
     * @param param：构造树所用的参数对象
     * @return
     */
    @Override
    public List<Map<String, Object>> getTreeChildrenMap(OrgTreeParam param) {
        if (param == null) {
            return new ArrayList<>(0);
        }
        OrgTreeBuilder orgTreeBuilder = new OrgTreeBuilder(param);
        // 返回树节点
        if (param.isReturnTreeNodeOrMap()) {
            // Tree-node mode returns a single-element list whose map holds all child nodes under
            // "data", not one map per child.
            List<Map<String, Object>> dataMapList = new ArrayList<>(1);
            Map<String, Object> dataMap = new HashMap<>(1);
            dataMapList.add(dataMap);
            dataMap.put("data", orgTreeBuilder.buildTreeNodes());
            return dataMapList;
        }
        return orgTreeBuilder.build();
    }

    @Override
    public List<Long> getAdminOrgRelation(List<Long> orgIds, boolean isReturnAdminOrg) {
        return new OrgRelationService().getAdminOrgRelation(orgIds, isReturnAdminOrg);
    }

    @Override
    public List<Long> getAuthorizedAdminOrg() {
        // Reads every relation row of one fixed relation type; the same type decides
        // isDistributedDepartment.
        QFilter typeFilter = new QFilter("typerelation", "=", 585511977942548480L);
        QFilter[] filters = new QFilter[] { typeFilter };
        try (DataSet ds = ORM.create().queryDataSet("kd.bos.org.service.OrgService.getAdminOrgByAuthorizedOrgUnit",
                        "bos_org_orgrelation", "fromorg,toorg", filters)) {
            // Returns null when no relation rows exist or the user holds permission on all orgs,
            // and an empty list when the user holds none; callers must tell null apart from empty.
            if (ds.hasNext()) {
                HasPermOrgResult permOrg =
                        PermissionServiceHelper.getUserHasPermOrgs(Long.parseLong(RequestContext.get().getUserId()));
                if (permOrg.hasAllOrgPerm()) {
                    return null;
                }
                List<Long> chargeOrgList = permOrg.getHasPermOrgs();
                if (Utils.isListEmpty(chargeOrgList)) {
                    return new ArrayList<>(0);
                }
                List<Long> relationOrgList = new ArrayList<>();
                // Each relation row whose from org is among the user's permitted orgs contributes
                // its to org; the same to org can appear more than once if several permitted orgs
                // point to it.
                for (Row row : ds) {
                    long orgUnitId = row.getLong("fromorg");
                    long adminOrgId = row.getLong("toorg");
                    if (chargeOrgList.contains(orgUnitId)) {
                        relationOrgList.add(adminOrgId);
                    }
                }
                return relationOrgList;
            }
        }
        return null;
    }

    @Override
    public List<DynamicObject> getAuthorizedBizOrgUnits(Long userID, String conditionKey, String entityID,
            String permissionItem) {
        return null;
    }

    @Override
    public List<DynamicObject> getAuthorizedBizOrgUnits(Long userID, String conditionKey, String entityID,
            String permissionItem, String appId) {
        return null;
    }

    @Override
    public List<DynamicObject> getAuthorizedBizOrgUnits(Long userID, String formOrgNumber, String entityID,
            String permissionItem, boolean includeDisable) {
        return null;
    }

    /**
     * 通过指定的参数，返回一个指定的关联组织
     *
     * @param param
     *            ：请求参数
     * @return
     */
    @Override
    public long getDefaultOrgRelation(OrgRelationParam param) {
        return new OrgRelationService().getDefaultOrgRelation(param);
    }

    @Override
    public long getOrgForFormDefValue(OrgRelationParam param) {
        return new OrgRelationService().getOrgForFormDefValue(param);
    }

    /**
     * 通过指定的参数，返回需要的关联组织结果
     *
     * @param param
     *            ：请求参数
     * @return
     */
    @Override
    public Map<String, Object> getOrgRelation(OrgRelationParam param) {
        return new OrgRelationService().getOrgRelation(param);
    }

    @Override
    public Map<Long, Map<Long, Map<String, Object>>> getMultiOrgRelation(OrgRelationParam param) {
        return new OrgRelationService().getMultiOrgRelation(param);
    }

    /**
     *
     * <p>
     * 获取与fromBusinessNumber有交接关系的fromOrgList
     * </p>
     *
     * @param param
     *            :请求参数
     * @return
     */
    @Override
    public List<Long> getBizRelationOrgIds(OrgRelationParam param) {
        return new OrgRelationService().getBizRelationOrgIds(param);
    }

    @Override
    public void move(long viewId, long orgId, long oldParentId, long newParentId) {
        // A view id of 0 is rejected with an exception before any lookup.
        if (viewId == 0) {
            throw new KDBizException(OrgMessage.getMessage("M00002"));
        }
        // Moving under the same parent is a no-op; the ids themselves are not checked here.
        if (oldParentId == newParentId) {
            return;
        }
        QFilter idFilter = new QFilter("id", "=", viewId);
        QFilter[] filters = new QFilter[] { idFilter };
        // The view's number becomes the duty of the update, so the move applies only in that view.
        DynamicObject viewObj = BusinessDataServiceHelper.loadSingleFromCache("bos_org_viewschema", "number",
            filters);
        if (viewObj == null) {
            // 组织视图不存在。
            throw new KDBizException(OrgMessage.getMessage("M00016"));
        }
        OrgParam orgParam = new OrgParam();
        orgParam.setId(orgId);
        orgParam.setParentId(newParentId);
        orgParam.setDuty(viewObj.getString("number"));
        // Only id, new parent and duty are set; the single-item update performs the re-parenting.
        update(orgParam);
    }

    @Override
    public List<Long> getAllOrg(String viewSchemaNumber) {
        return new OrgServiceQueryImpl().getAllOrg(viewSchemaNumber);
    }

    @Override
    public boolean isDistributedDepartment() {
        // True when any relation row of that fixed type exists.
        QFilter typeFilter = new QFilter("typerelation", "=", 585511977942548480L);
        QFilter[] filters = new QFilter[] { typeFilter };
        return QueryServiceHelper.exists("bos_org_orgrelation", filters);
    }

    /**
     * 判断组织是否有此职能
     *
     * @param orgID
     *            ：组织id
     * @param orgFunction
     *            ：职能
     * @return
     */
    @Override
    public boolean checkOrgFunction(Long orgID, String orgFunction) {
        List<Long> orgIds = new ArrayList<>(1);
        orgIds.add(orgID);
        // A one-element list is filtered, so the answer is true only when this org survives
        // filterOrgDuty for the given function.
        List<Long> result = filterOrgDuty(orgIds, orgFunction);
        return result.contains(orgID);
    }

    /**
     * 过滤出满足特定职能的组织（符号交集）
     *
     * @param orgIds
     * @param orgViewNumber
     * @return
     */
    @Override
    public List<Long> filterOrgDuty(List<Long> orgIds, String orgViewNumber) {
        return new OrgServiceQueryImpl().filterOrgDuty(orgIds, orgViewNumber, null, null, -1);
    }

    @Override
    public List<Long> filterOrg(List<Long> orgIds, long viewId, boolean isFilterDisable, boolean isFilterFreeze) {
        return new OrgServiceQueryImpl().filterOrg(orgIds, viewId, isFilterDisable, isFilterFreeze);
    }

    /**
     * 根据层级，获取所有的组织
     *
     * @param orgViewNumber：组织视图编码
     * @param level：层级
     * @return
     */
    @Override
    public List<Long> getOrgByLevel(String orgViewNumber, int level, boolean isIncludeDisableOrg,
            boolean isIncludeFrozen) {
        return new OrgServiceQueryImpl().getOrgByLevel(orgViewNumber, level, isIncludeDisableOrg, isIncludeFrozen);
    }

    @Override
    public OrgApiResult saveOrgViewSchema(ViewSchemaParam param) {
        // The parameter check runs first; a failed result is returned as it is.
        OrgApiResult result = OrgParamValidator.checkSaveViewSchemaParam(param);
        if (!result.isSuccess()) {
            return result;
        }
        DynamicObject viewSchemaObj = null;
        long id = param.getId();
        String userId = RequestContext.get().getUserId();
        Date currentDate = new Date();
        Date startDate = param.getStartDate();
        Date endDate = param.getEndDate();
        // Id 0 creates a new schema with id from getCustomId, status C, enabled, and creator and
        // modifier set to the current user; missing dates default to Utils.getDate(0) and
        // Utils.getEndDate().
        if (id == 0) {
            viewSchemaObj = BusinessDataServiceHelper.newDynamicObject("bos_org_viewschema");
            viewSchemaObj.set("id", param.getCustomId());
            viewSchemaObj.set("status", "C");
            // enable is stored as the character '1', not as a boolean.
            viewSchemaObj.set("enable", '1');
            viewSchemaObj.set("creator", userId);
            viewSchemaObj.set("createtime", currentDate);
            viewSchemaObj.set("modifier", userId);
            viewSchemaObj.set("modifytime", currentDate);

            if (startDate == null) {
                startDate = Utils.getDate(0);
            }
            if (endDate == null) {
                endDate = Utils.getEndDate();
            }
        } else {
            // An existing schema is loaded by id; if it is absent the result carries an error and
            // nothing is saved.
            MainEntityType type = EntityMetadataCache.getDataEntityType("bos_org_viewschema");
            DynamicObject[] viewSchemaObjArr =
                BusinessDataServiceHelper.load(new Long[] { id }, type);
            if (viewSchemaObjArr == null || viewSchemaObjArr.length == 0) {
                // 没有查询到相应的组织视图
                OrgParamValidator.genErrorMsg(result, BaseMessage.getMessage("M00062"));
                return result;
            }
            viewSchemaObj = viewSchemaObjArr[0];
            // Only modifier and modify time are refreshed; creator, status and enable keep their
            // stored values.
            viewSchemaObj.set("modifier", userId);
            viewSchemaObj.set("modifytime", currentDate);
        }

        // Blank fields leave the stored value unchanged, so an update can change a single field.
        String number = param.getNumber();
        if (StringUtils.isNotBlank(number)) {
            viewSchemaObj.set("number", number);
        }
        String name = param.getName();
        if (StringUtils.isNotBlank(name)) {
            viewSchemaObj.set("name", name);
        }
        String viewType = param.getViewType();
        if (StringUtils.isNotBlank(viewType)) {
            viewSchemaObj.set("treetype", viewType);
        }
        // On update the dates are written only when supplied; on create they were defaulted above
        // and are always set.
        if (startDate != null) {
            viewSchemaObj.set("startdate", startDate);
        }
        if (endDate != null) {
            viewSchemaObj.set("enddate", endDate);
        }
        // The schema is saved through the entity's save operation, and that operation's result is
        // copied into result.
        OperationResult opResult = OperationServiceHelper.executeOperate("save", "bos_org_viewschema",
            new DynamicObject[] { viewSchemaObj }, null);
        OrgParamValidator.genOperationResult(opResult, result);
        // Number and name are echoed back only on success, read from the object so they show
        // stored values when the param left them blank.
        if (result.isSuccess()) {
            result.setNumber(viewSchemaObj.getString("number"));
            result.setName(viewSchemaObj.getString("name"));
        }
        return result;
    }

    @Override
    public OrgApiResult deleteOrgViewSchema(List<Long> idList) {
        // Deletion goes through the generic form operation runner below.
        return execute("bos_org_viewschema", idList, "delete");
    }

    @Override
    public OrgApiResult enableOrgViewSchema(List<Long> idList, boolean enable) {
        return execute("bos_org_viewschema", idList, enable ? "enable" : "disable");
    }

    private OrgApiResult execute(String entityNumber, List<Long> idList, String operation) {
        // Starts as success; only an empty id list, an exception or the API's own result can turn
        // it into a failure.
        OrgApiResult result = new OrgApiResult(true);
        if (idList == null || idList.isEmpty()) {
            // idList不能为空
            OrgParamValidator.genErrorMsg(result, BaseMessage.getMessage("M00014"));
            return result;
        }
        // The ids are packed under the key "ids" for the web API's initialize call.
        JSONObject dataPack = new JSONObject();
        dataPack.put("ids", idList);
        // Looks up the operation API by the entity's type id and the operation name, e.g. "enable"
        // or "disable" from enableOrgViewSchema.
        AbstractOperateWebApi webApi = FormMetadataCache
            .getFormOperationApi(FormMetadataCache.getFormConfig(entityNumber).getEntityTypeId(), operation);
        webApi.initialize(entityNumber, dataPack);
        try {
            ApiResult executeResult = webApi.execute();
            OrgParamValidator.genApiResult(executeResult, result);
        } catch (Exception e) {
            String errorMsg = BaseMessage.getMessage("M00061", new Object[] { e.getMessage() });
            logger.info(errorMsg);
            OrgParamValidator.genErrorMsg(result, errorMsg);
        }
        return result;
    }

    @Override
    public List<Long> getAllSuperiorOrgs(String orgFunction, long orgId) {
        return new OrgServiceQueryImpl().getAllSuperiorOrgs(orgFunction, orgId);
    }

    @Override
    public Map<Long, List<Long>> getAllSuperiorOrgs(String viewNumber, List<Long> orgIds) {
        return new OrgServiceQueryImpl().getAllSuperiorOrgs(viewNumber, orgIds);
    }

    @Override
    public boolean isParentOrg(String viewNumber, long parentId, long orgId) {
        // Two steps: read the parent's long number in the view, then test whether the child's
        // structure row in the same view has a long number starting with it plus "!".
        QFilter viewFilter = new QFilter("view.number", "=", viewNumber);
        QFilter parentFilter = new QFilter("org", "=", parentId);
        QFilter[] filters = new QFilter[] { viewFilter, parentFilter };
        // Top 1: only the first structure row of the parent in this view is used.
        try (DataSet ds = QueryServiceHelper.queryDataSet(" kd.bos.org.OrgOperationServicePlugIn.isParent",
                entityID_org_structure, "longnumber", filters, "", 1)) {
            if (ds.hasNext()) {
                // 下级组织的长编码以上级组织的长编码加分隔符开头
                QFilter parentLongnumberFilter = new QFilter("longnumber", "like",
                    ds.next().getString("longnumber") + "!" + "%");
                QFilter orgFilter = new QFilter("org", "=", orgId);
                QFilter[] qFilters = new QFilter[] { viewFilter, parentLongnumberFilter, orgFilter };
                return QueryServiceHelper.exists(entityID_org_structure, qFilters);
            }
            // With no parent row in the view the answer is false.
            return false;
        }
    }

    @Override
    public String getOrgSortSchema() {
        return OrgUtils.getOrgSortSchema();
    }

    @Override
    public String getOrgSortFields() {
        return OrgUtils.getOrgSortFields();
    }

    @Override
    public String getOrgStructureSortFields() {
        return OrgUtils.getOrgStructureSortFields();
    }

    @Override
    public List<Long> getAllOrgByViewId(long orgViewId, boolean isIncludeDisable) {
        return new OrgServiceQueryImpl().getAllOrgByViewId(orgViewId, isIncludeDisable);
    }

    @Override
    public List<Long> getAllSubordinateOrgs(Long orgViewId, List<Long> orgIds, boolean isIncludeCurOrg) {
        return new OrgServiceQueryImpl().getAllSubordinateOrgs(orgViewId, orgIds, isIncludeCurOrg);
    }

    @Override
    public List<Long> getAllSubordinateOrgs(Long orgViewId, List<Long> orgIds, boolean isIncludeCurOrg,
                                            boolean isIncludeDisable) {
        return new OrgServiceQueryImpl().getAllSubordinateOrgs(orgViewId, orgIds, isIncludeCurOrg, isIncludeDisable);
    }

    @Override
    public List<Long> getAllOrgByViewNumber(String orgViewNumber, boolean isIncludeDisable) {
        return new OrgServiceQueryImpl().getAllOrgByViewNumber(orgViewNumber, isIncludeDisable);
    }

    @Override
    public List<Long> getAllSubordinateOrgs(String orgViewNumber, List<Long> parentIds, boolean isIncludeParentIds) {
        return new OrgServiceQueryImpl().getAllSubordinateOrgs(orgViewNumber, parentIds, isIncludeParentIds);
    }

    @Override
    public List<Long> getAllSubordinateOrgs(String orgViewNumber, List<Long> parentIds, boolean isIncludeParentIds,
                                            boolean isIncludeDisable) {
        return new OrgServiceQueryImpl().getAllSubordinateOrgs(orgViewNumber, parentIds, isIncludeParentIds,
                isIncludeDisable);
    }

    @Override
    public List<Long> getFromOrgs(String toOrgType, Long toOrgId, String fromOrgType, boolean isIncludeToOrgSelf) {
        return new OrgRelationService().getFromOrgs(toOrgType, toOrgId, fromOrgType, isIncludeToOrgSelf);
    }

    @Override
    public List<Long> getAllToOrg(String fromOrgType, String toOrgType, Long fromOrgId,
                                  boolean isIncludeFromOrgSelf) {
        return new OrgRelationService().getAllToOrg(fromOrgType, toOrgType, fromOrgId, isIncludeFromOrgSelf);
    }

    @Override
    public Long getToOrg(String fromOrgType, String toOrgType, Long fromOrgId, boolean isIncludeFromOrgSelf) {
        return new OrgRelationService().getToOrg(fromOrgType, toOrgType, fromOrgId, isIncludeFromOrgSelf);
    }

    @Override
    public Map<Long, Long> getDirectSuperiorOrg(String orgViewNumber, List<Long> orgIds) {
        return new OrgServiceQueryImpl().getDirectSuperiorOrg(orgViewNumber, orgIds);
    }

    /**
     * 禁用组织
     *
     * @param orgParamList
     * @return
     */
    @Override
    public OrgApiResult disableDuty(List<OrgParam> orgParamList) {
        return doEnableStructure(orgParamList, false);
    }

    /**
     * 启用组织
     *
     * @param orgParamList
     * @return
     */
    @Override
    public OrgApiResult enableDuty(List<OrgParam> orgParamList) {
        return doEnableStructure(orgParamList, true);
    }

    private OrgApiResult doEnableStructure(List<OrgParam> orgParamList, boolean enable) {
        OrgApiResult result = new OrgApiResult(true);
        // Empty input fails the whole result; otherwise the top-level result stays successful and
        // per-item outcomes go into resultList.
        if (OrgParamValidator.isOrgParamEmpty(orgParamList)) {
            result.setSuccess(false);
            result.setErrorMsg(BaseMessage.getMessage("M00014"));
            return result;
        }
        int count = orgParamList.size();
        List<Long> orgIds = new ArrayList<>(count);
        Set<String> dutySet = new HashSet<>(count);
        Map<String, OrgParam> orgParamMap = new HashMap<>(count);
        List<OrgApiResult> resultList = new ArrayList<>(count);
        result.setResultList(resultList);
        // Params without id or duty fail at once; the rest are indexed by "orgId,duty", e.g. org
        // 100 with duty 01 gives the key "100,01". A later param with the same key replaces the
        // earlier one.
        for (OrgParam orgParam : orgParamList) {
            long orgId = orgParam.getId();
            String duty = orgParam.getDuty();
            if (orgId == 0) {
                OrgMsgManager.generateFailMsg(resultList, orgParam, BaseMessage.getMessage("M00015",
                        new Object[] { ResManager.getKDString("OrgService_9", "bos-mservice-org", new Object[0]) }));
                continue;
            }
            if (StringUtils.isBlank(duty)) {
                OrgMsgManager.generateFailMsg(resultList, orgParam, BaseMessage.getMessage("M00015", new Object[] {
                        ResManager.getKDString("OrgService_14", "bos-mservice-org", new Object[0]) }));
                continue;
            }
            orgIds.add(orgId);
            dutySet.add(duty);
            orgParamMap.put(orgId + "," + duty, orgParam);
        }
        String selectFields = "id,org,view,enable";
        // The query covers every combination of the listed orgs and duties, so rows for org-duty
        // pairs never requested can come back; they are skipped in the loop.
        QFilter viewFilter = new QFilter("view.number", "in", dutySet);
        QFilter orgFilter = new QFilter("org", "in", orgIds);
        QFilter[] filters = new QFilter[] { viewFilter, orgFilter };
        DynamicObject[] structureObjArr =
                BusinessDataServiceHelper.load(OrgService.entityID_org_structure, selectFields, filters);
        // If nothing is found, every indexed param fails with the same message.
        if (structureObjArr == null || structureObjArr.length <= 0) {
            if (!orgParamMap.isEmpty()) {
                // 没有找到要启用禁用的组织：
                for (OrgParam orgParam : orgParamMap.values()) {
                    OrgMsgManager.generateFailMsg(resultList, orgParam, OrgMessage.getMessage("M00016"));
                }
            }
            return result;
        }
        List<Long> structureIds = new ArrayList<>(count);
        Map<Long, OrgParam> operationObjMap = new HashMap<>(count);
        for (DynamicObject structureObj : structureObjArr) {
            DynamicObject orgObj = structureObj.getDynamicObject("org");
            long orgId = orgObj.getLong("id");
            DynamicObject viewObj = structureObj.getDynamicObject("view");
            String duty = viewObj.getString("number");
            String key = orgId + "," + duty;
            OrgParam orgParam = orgParamMap.get(key);
            if (orgParam == null) {
                continue;
            }
            // Matched keys leave orgParamMap, so whatever remains at the end was never found in
            // the database.
            orgParamMap.remove(key);
            orgParam.setNumber(orgObj.getString("number"));
            orgParam.setName(orgObj.getString("name"));
            // A row already in the target state fails with a message naming the org number and
            // that state, and it is not sent to the operation.
            if (enable == structureObj.getBoolean("enable")) {
                String statusName = enable ? ResManager.getKDString("OrgService_15", "bos-mservice-org", new Object[0])
                        : ResManager.getKDString("OrgService_16", "bos-mservice-org", new Object[0]);
                // 已经处于目标状态
                OrgMsgManager.generateFailMsg(resultList, orgParam, String.format(
                        ResManager.getKDString("OrgService_17", "bos-mservice-org", new Object[0]),
                        orgObj.getString("number"), statusName));
            } else {
                long structureId = structureObj.getLong("id");
                structureIds.add(structureId);
                operationObjMap.put(structureId, orgParam);
            }
        }
        if (!structureIds.isEmpty()) {
            // A single enable or disable operation covers all structure ids; its validation errors
            // are matched back to params by primary key.
            OperationResult operationResult = OperationServiceHelper.executeOperate(enable ? "enable" : "disable",
                    OrgService.entityID_org_structure, structureIds.toArray(), null);
            ValidateResultCollection validateResultCollection = operationResult.getValidateResult();
            List<ValidateResult> validateErrors = validateResultCollection.getValidateErrors();
            for (ValidateResult validateResult : validateErrors) {
                List<OperateErrorInfo> allErrorInfo = validateResult.getAllErrorInfo();
                for (OperateErrorInfo errorInfo : allErrorInfo) {
                    Object pk = errorInfo.getPkValue();
                    // The error's primary key is looked up in the Long-keyed map; a matching param
                    // is failed and removed, so it is not also reported as a success.
                    OrgParam orgParam = operationObjMap.get(pk);
                    if (orgParam != null) {
                        OrgMsgManager.generateFailMsg(resultList, orgParam,
                                orgParam.getNumber()
                                        + ResManager.getKDString("BosMserviceOrg_1", "bos-mservice-org", new Object[0])
                                        + errorInfo.getMessage());
                        operationObjMap.remove(pk);
                    }
                }
            }
        }
        // 没有出现校验错误的标记为成功
        for (OrgParam orgParam : operationObjMap.values()) {
            OrgMsgManager.generateSuccessMsg(resultList, orgParam);
        }
        // 没有在数据库里面找到指定编码的职能或者组织
        for (OrgParam orgParam : orgParamMap.values()) {
            OrgMsgManager.generateFailMsg(resultList, orgParam, OrgMessage.getMessage("M00016"));
        }
        return result;
    }

    @Override
    public OrgApiResult batchSyncHRViewSchemaAndOrg(ViewSchemaParam viewSchemaParam, List<OrgParam> orgParamList) {
        return new OrgServiceHRImpl().batchSyncHRViewSchemaAndOrg(viewSchemaParam, orgParamList);
    }

    @Override
    public OrgApiResult batchSyncHROrg(List<OrgParam> orgParamList) {
        return new OrgServiceHRImpl().batchSyncHROrg(orgParamList);
    }

    @Override
    public long getParentIdBySelfOrOrgUnitView(long srcParentId, long viewId) {
        return new OrgServiceQueryImpl().getParentIdBySelfOrOrgUnitView(srcParentId, viewId);
    }

    @Override
    public long getParentIdBySelfOrOrgUnitView(long srcParentId, String viewNumber) {
        return new OrgServiceQueryImpl().getParentIdBySelfOrOrgUnitView(srcParentId, viewNumber);
    }

    @Override
    public String getOrgTreeNodeFormat() {
        return OrgTreeUtils.getOrgTreeNodeFormat();
    }

    @Override
    public String formatOrgTreeNodeName(String number, String name) {
        return OrgTreeUtils.formatOrgTreeNodeName(number, name, getOrgTreeNodeFormat());
    }

    @Override
    public String formatOrgTreeNodeName(String number, String name, String format) {
        return OrgTreeUtils.formatOrgTreeNodeName(number, name, format);
    }

    @Override
    public List<Map<String, Object>> getCorporateOrg(boolean includeDisable) {
        return new OrgServiceQueryImpl().getCorporateOrg(includeDisable);
    }

    @Override
    public void listViewLazyLoadTreeSearch(Map<String, Object> param) {
        lazyLoadTreeSearch(param);
    }

    @Override
    public void formViewLazyLoadTreeSearch(Map<String, Object> param) {
        lazyLoadTreeSearch(param);
    }

    /**
     * Reads optional entries from the map by key; absent keys leave the search param's defaults.
     */
    private void lazyLoadTreeSearch(Map<String, Object> param) {
        if (param == null) {
            return;
        }
        OrgTreeSearchParam searchParam;
        Object viewParam = param.get("view");
        // The "view" entry chooses the constructor: a ListView uses the list-view form, and any
        // other value is cast to IFormView.
        if (viewParam instanceof ListView) {
            searchParam = new OrgTreeSearchParam(null, (ListView)viewParam, null);
        } else {
            searchParam = new OrgTreeSearchParam(null, (IFormView)viewParam, null, null, null);
        }
        Object searchTextParam = param.get("searchText");
        if (searchTextParam != null) {
            searchParam.setSearchText(searchTextParam.toString());
        }
        Object viewNumberParam = param.get("viewNumber");
        if (viewNumberParam != null) {
            searchParam.setOrgViewNumber(viewNumberParam.toString());
        }
        Object clickNodeParam = param.get("clickNode");
        if (clickNodeParam != null) {
            // clickNode and searchById must hold Boolean values when present.
            searchParam.setClickNode((Boolean)clickNodeParam);
        }
        Object searchByIdParam = param.get("searchById");
        if (searchByIdParam != null) {
            searchParam.setSearchById((Boolean)searchByIdParam);
        }
        Object treeViewParam = param.get("treeView");
        if (treeViewParam instanceof TreeView) {
            searchParam.setTreeView((TreeView)treeViewParam);
        }
        Object rootNodeCacheKeyParam = param.get("rootNodeCacheKey");
        if (rootNodeCacheKeyParam != null) {
            searchParam.setRootNodeCacheKey(rootNodeCacheKeyParam.toString());
        }
        // The search and its effect on the tree are handled by OrgTreeUtils; this method returns
        // nothing.
        OrgTreeUtils.searchFromLazyOrgTree(searchParam);
    }

    @Override
    public Map<Long, List<Long>> getAllSubordinateOrgMap(String orgViewNumber, List<Long> orgIds,
                                                         boolean isIncludeCurrentOrg) {
        return new OrgServiceQueryImpl().getAllSubordinateOrgMap(orgViewNumber, orgIds, isIncludeCurrentOrg);
    }

    @Override
    public Map<Long, List<Long>> getAllSubordinateOrgMap(long orgViewId, List<Long> orgIds,
                                                         boolean isIncludeCurrentOrg) {
        return new OrgServiceQueryImpl().getAllSubordinateOrgMap(orgViewId, orgIds, isIncludeCurrentOrg);
    }

    @Override
    public Map<Long, List<Long>> getAllSubordinateOrgMap(SubOrgParam subOrgParam) {
        return new OrgServiceQueryImpl().getAllSubordinateOrgMap(subOrgParam);
    }

    @Override
    public int getCorporateLimitCountOfGalaxy() {
        // A fixed value; no configuration is read.
        return 20;
    }

    @Override
    public Map<Long, Map<String, Object>> getCompanyOfOrg(Object viewIDOrNumber, Collection orgIds) {
        // Company lookup is the pattern lookup with isByPatternType true and the pattern types "1"
        // and "2".
        return getOrgByPattern(viewIDOrNumber, orgIds, true, Arrays.asList("1", "2"));
    }

    @Override
    public Map<Long, Map<String, Object>> getOrgByPattern(Object viewIDOrNumber, Collection orgIds,
                                                          boolean isByPatternType, List<Object> patternOrPatternTypes) {
        return new OrgServiceQueryImpl().getOrgByPattern(viewIDOrNumber, orgIds, isByPatternType,
                patternOrPatternTypes);
    }

    @Override
    public OrgConfig getOrgConfig() {
        // A new query helper is created for every read of the config, including each
        // getOrgSeparation call.
        return new OrgServiceQueryImpl().getOrgConfig();
    }

    @Override
    public OrgSeparation getOrgSeparation() {
        return getOrgConfig().getOrgSeparation();
    }

    @Override
    public Map<Long, Set<Long>> getAdminOrgRelationMap(List<Long> orgIds, boolean isReturnAdminOrg) {
        return new OrgRelationService().getAdminOrgRelationMap(orgIds, isReturnAdminOrg);
    }

    @Override
    public Map<Long, Map<String, Object>> getAccountingBizUnit(long viewId, List<Long> orgIds, boolean isBizUnit,
                                                               boolean isSearchUpward) {
        return new OrgServiceQueryImpl().getAccountingBizUnit(viewId, orgIds, isBizUnit, isSearchUpward);
    }

    @Override
    public Map<Long, Long> getHandoverOrgIds(long orgFunctionId, List<Long> orgIds) {
        return new OrgServiceQueryImpl().getHandoverOrgIds(orgFunctionId, orgIds);
    }

    @Override
    public Map<Long, Long> getHandoverOrgIds(String orgFunctionNumber, List<Long> orgIds) {
        // A blank function number returns an empty map without any query.
        if (StringUtils.isBlank(orgFunctionNumber)) {
            return new HashMap<>(0);
        }
        // The function type is resolved by fnumber through the cache; an unknown number is logged
        // and gives an empty map.
        DynamicObject bizObj = BusinessDataServiceHelper.loadSingleFromCache(orgBiz_entityID, "id",
                new QFilter[]{new QFilter("fnumber", "=", orgFunctionNumber)});
        if (bizObj == null) {
            logger.info("根据职能类型编码获取交接组织失败：职能类型不存在：" + orgFunctionNumber);
            return new HashMap<>(0);
        }
        return getHandoverOrgIds(bizObj.getLong("id"), orgIds);
    }

    @Override
    public Map<Object, DynamicObject> getBiz(BizViewQueryParam bizViewQueryParam) {
        // A null query param is replaced by one with defaults.
        if (bizViewQueryParam == null) {
            bizViewQueryParam = new BizViewQueryParam();
        }
        // Starts from the shared filter (audited status plus optional custom, enable and
        // base-maintain parts) and adds the biz-only options; isOnlyDefault here means fuserdefine
        // false, while getView tests isdefault true.
        QFilter filter = getBizViewFilter(bizViewQueryParam);
        if (bizViewQueryParam.isOnlyVisible()) {
            filter = filter.and(new QFilter("visiable", "=", Boolean.TRUE));
        }
        if (bizViewQueryParam.isOnlyDefault()) {
            filter = filter.and(new QFilter("fuserdefine", "=", Boolean.FALSE));
        }
        if (bizViewQueryParam.isOnlyBaseType()) {
            filter = filter.and(new QFilter("isbasetype", "=", Boolean.TRUE));
        }
        if (StringUtils.isNotBlank(bizViewQueryParam.getCategory())) {
            filter = filter.and(new QFilter("category", "=", bizViewQueryParam.getCategory()));
        }
        Map<Object, DynamicObject> bizObjMap =
                BusinessDataServiceHelper.loadFromCache(orgBiz_entityID, new QFilter[] { filter });
        // Results are sorted by function number into an insertion-ordered map.
        return orderByString(bizObjMap, "fnumber");
    }

    @Override
    public Map<Object, DynamicObject> getView(BizViewQueryParam bizViewQueryParam) {
        if (bizViewQueryParam == null) {
            bizViewQueryParam = new BizViewQueryParam();
        }
        QFilter filter = getBizViewFilter(bizViewQueryParam);
        if (bizViewQueryParam.isOnlyDefault()) {
            filter = filter.and(new QFilter("isdefault", "=", Boolean.TRUE));
        }
        Map<Object, DynamicObject> viewObjMap = BusinessDataServiceHelper.loadFromCache("bos_org_viewschema",
            new QFilter[] { filter });
        // Results are sorted by view number into an insertion-ordered map.
        return orderByString(viewObjMap, "number");
    }

    private QFilter getBizViewFilter(BizViewQueryParam bizViewQueryParam) {
        // 状态是否是已审核
        QFilter filter = new QFilter("status", "=", "C");
        // A custom filter is ANDed with the status filter rather than replacing it.
        if (bizViewQueryParam.getCustomFilter() != null) {
            filter = filter.and(bizViewQueryParam.getCustomFilter());
        }
        if (bizViewQueryParam.isOnlyEnable()) {
            // 是否启用
            filter = filter.and(new QFilter("enable", "=", Boolean.TRUE));
        }
        if (bizViewQueryParam.isOnlyBaseMaintain()) {
            // 基础组织类型
            filter = filter.and(new QFilter("basemaintain", "=", Boolean.TRUE));
        }
        return filter;
    }

    /**
     * 按指定字段的字符串值排序
     * 
     * @param objMap
     * @param orderBy
     * @return
     */
    private Map<Object, DynamicObject> orderByString(Map<Object, DynamicObject> objMap, String orderBy) {
        // Sorts entries by the string value of orderBy and collects them into a LinkedHashMap, so
        // iteration follows that order; the keys come from a map, so the merge function is never
        // asked to choose between two values.
        Stream<Map.Entry<Object, DynamicObject>> sortedEntryStream = objMap.entrySet().stream().sorted(
            Comparator.comparing(o -> o.getValue().getString(orderBy)));
        return sortedEntryStream.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (u, v) -> u,
            LinkedHashMap::new));
    }

    @Override
    public OrgApiResult saveOrgChangeCheckReport(OrgChangeCheckReport orgChangeCheckReport) {
        OrgApiResult orgApiResult = new OrgApiResult(true);

        // Validation fills orgApiResult; any failure returns before the record is loaded.
        checkOrgChangeCheckReport(orgApiResult, orgChangeCheckReport);
        if (!orgApiResult.isSuccess()){
            return orgApiResult;
        }

        Long changeRecordId = orgChangeCheckReport.getChangeRecordId();

        // The change record is loaded in full so its check report entries can be edited and saved
        // back.
        DynamicObject orgChangeRecordObj = BusinessDataServiceHelper.loadSingle(changeRecordId, "bos_org_changerecord");
        DynamicObjectCollection checkRptDoc = orgChangeRecordObj.getDynamicObjectCollection("checkrptentry");

        int handleEventCount = 0;

        for (DynamicObject currEntryObj : checkRptDoc) {
            DynamicObject eventObj = currEntryObj.getDynamicObject("event");
            // The entry whose event matches the report's event id is overwritten with status,
            // result and, if given, details.
            if (eventObj != null && eventObj.getPkValue().equals(orgChangeCheckReport.getEventId())) {
                currEntryObj.set("event", orgChangeCheckReport.getEventId());
                currEntryObj.set("checkstatus", orgChangeCheckReport.getCheckStatus());
                currEntryObj.set("checkresult", orgChangeCheckReport.getCheckResult());

                List<OrgChangeCheckDetail> details = orgChangeCheckReport.getDetails();
                // Details replace the entry's old detail rows only when the list is non-empty;
                // null or empty keeps the old rows.
                if (details != null && details.size() > 0) {
                    DynamicObjectCollection subDoc = currEntryObj.getDynamicObjectCollection("checkdetailentry");
                    DynamicObjectType subEntryType = subDoc.getDynamicObjectType();
                    subDoc.clear();
                    int index = 0;
                    for (OrgChangeCheckDetail detail : details) {
                        DynamicObject subEntryObj = new DynamicObject(subEntryType);
                        // Detail rows are renumbered from 0 in the order given.
                        subEntryObj.set("seq", index++);
                        subEntryObj.set("entity", detail.getEntity());
                        subEntryObj.set("bdnumber", detail.getBdNumber());
                        subEntryObj.set("reason", detail.getReason());
                        subEntryObj.set("solution", detail.getSolution());
                        subDoc.add(subEntryObj);
                    }
                }
                // handleEventCount counts the updated entry plus every other entry that already
                // carries a check status; e.g. 3 entries, 2 with a status before and the third
                // updated now, give 3.
                ++handleEventCount;
            } else if (!StringUtils.isBlank(currEntryObj.getString("checkstatus"))) {
                ++handleEventCount;
            }
        }
        // The record is saved before any message, so the message is only sent after the save has
        // returned.
        SaveServiceHelper.save(new DynamicObject[] {orgChangeRecordObj});
        logger.info("OrgService#saveOrgChangeCheckReport save success");
        // The creator is notified only once every entry has a status; before that nothing is sent.
        if (handleEventCount >= checkRptDoc.size()) {
            sendMessage(orgChangeRecordObj);
            logger.info("OrgService#saveOrgChangeCheckReport sendMessage success");
        }
        return orgApiResult;
    }

    private void checkOrgChangeCheckReport(OrgApiResult orgApiResult, OrgChangeCheckReport orgChangeCheckReport) {
        // Three checks run in order, and the first to fail sets the failure, sets the message,
        // logs it and stops.
        if (orgChangeCheckReport == null) {
            orgApiResult.setSuccess(false);
            String msg = "OrgChangeCheckReport is null";
            orgApiResult.setErrorMsg(msg);
            logger.error(msg);
            return;
        }
        if (orgChangeCheckReport.getChangeRecordId() == null || orgChangeCheckReport.getEventId() == null) {
            String msg = "ChangeRecordId is null or EventId is null";
            orgApiResult.setSuccess(false);
            orgApiResult.setErrorMsg(msg);
            logger.error(msg);
            return;
        }
        // The record's existence is checked by primary key, so the caller's loadSingle has a
        // record to read.
        if (!QueryServiceHelper.exists("bos_org_changerecord", orgChangeCheckReport.getChangeRecordId())) {
            String msg = "ChangeRecord is not exist";
            orgApiResult.setSuccess(false);
            orgApiResult.setErrorMsg(msg);
            logger.error(msg);
            return;
        }

    }

    private void sendMessage(DynamicObject orgChangeRecordObj) {
        MessageInfo messageInfo = buildMessageInfo(orgChangeRecordObj);
        // The message goes out through the message center service obtained from ServiceFactory.
        IMessageCenterService imcs = ServiceFactory.getService(IMessageCenterService.class);
        imcs.sendMessage(messageInfo);
    }

    private MessageInfo buildMessageInfo(DynamicObject orgChangeRecordObj) {
        DynamicObjectCollection checkRptEntry = orgChangeRecordObj.getDynamicObjectCollection("checkrptentry");

        String title = ResManager.getKDString("OrgService_27", "bos-mservice-org", new Object[0]);

        int subscriptionEventCount = checkRptEntry.size();
        // The content is formatted with the total number of entries and the number of entries with
        // status "W".
        long warnCount = checkRptEntry.stream().filter(obj -> "W".equals(obj.getString("checkstatus"))).count();
        String content = String.format(ResManager.getKDString("OrgService_28", "bos-mservice-org", new Object[0]),
                subscriptionEventCount, warnCount);
        return buildMessageInfo(orgChangeRecordObj, title, content);
    }

    /**
     * 组织变更记录的消息：发给记录的创建人，链接到该记录
     */
    public static MessageInfo buildMessageInfo(DynamicObject orgChangeRecordObj, String title, String content) {
        Object changeRecordId = orgChangeRecordObj.getPkValue();

        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setTitle(title);
        messageInfo.setContent(content);

        List<Long> userIds = new ArrayList<>();
        // The only recipient is the record's creator.
        userIds.add(orgChangeRecordObj.getLong("creator_id"));
        messageInfo.setUserIds(userIds);

        messageInfo.setType("message");
        messageInfo.setTag(title);
        messageInfo.setOperation("view");
        messageInfo.setEntityNumber("bos_org_changeresetroot");
        messageInfo.setSource("base");
        String clientUrl = UrlService.getDomainContextUrl();
        // The link opens bos_org_changeresetroot for this record's id in view status as a modal,
        // under the domain context URL.
        String contentUrl =
                clientUrl + String.format("/index.html?formId=%s&type=base&pkId=%s&caption=%s&status=%s&openStyle=modal",
                        "bos_org_changeresetroot", changeRecordId, title, "view");
        messageInfo.setContentUrl(contentUrl);
        return messageInfo;
    }

    @Override
    public int getYzjConfigSyncMode() {
        return new OrgServiceQueryImpl().getYzjConfigSyncMode();
    }

    /**
     * 获取组织的结构信息
     * 
     * @param orgIds
     *            待查询的组织ID列表
     * @param viewIds
     *            待查询的组织视图ID列表
     * @param viewNumbers
     *            待查询的组织视图编码列表
     * @return Map&lt;组织Id,Map&lt;视图Id或视图编码, 组织结构查询结果&gt;&gt;
     */
    @Override
    public Map<Long, Map<Object, OrgStructureApiResult>> getOrgStructureInfo(Set<Long> orgIds, Set<Long> viewIds,
            Set<String> viewNumbers) {
        return new OrgServiceQueryImpl().getOrgStructureInfo(orgIds, viewIds, viewNumbers);
    }

    @Override
    public List<Map<String, String>> getOrgBizSelectorList(QFilter customFilter){
       return new OrgServiceQueryImpl().getOrgBizSelectorList(customFilter);
    }

    @Override
    public List<Long> getCorporationIds(Set<Long> orgIds, boolean includeDisabled, boolean includeFrozen){
        return new OrgServiceQueryImpl().getCorporationIds(orgIds, includeDisabled, includeFrozen);
    }

    @Override
    public Map<Long, Long> getBelongCorporation(Set<Long> orgIds){
        return new OrgServiceQueryImpl().getBelongCorporation(orgIds);
    }

    @Override
    public DynamicObjectCollection get(OrgQueryParam queryParam){
        return new OrgServiceQueryImpl().get(queryParam);
    }
}
