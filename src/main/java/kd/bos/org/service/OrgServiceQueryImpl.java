/*
 * Answers read-only questions about the organization tree stored in bos_org, bos_org_structure and
 * related entities. It finds the roots of structure views, all subordinates and superiors of given
 * orgs, a usable parent in another view, the orgs a user may access, orgs with a business function
 * flag, and owning or accounting orgs. Most lookups use the long number stored per org and view: a
 * chain of org numbers joined by "!" from the root down to the org. Ancestors are found by
 * splitting that chain and descendants by prefix matching. Data comes from QueryServiceHelper,
 * BusinessDataServiceHelper caches and ORM data sets; the only shared state written is the root id
 * kept in BaseOrgCache.
 */
package kd.bos.org.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.FilterFunction;
import kd.bos.algo.Row;
import kd.bos.base.cache.BaseOrgCache;
import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.cache.OrgCache;
import kd.bos.org.model.OrgConfig;
import kd.bos.org.model.OrgQueryParam;
import kd.bos.org.model.OrgQueryType;
import kd.bos.org.model.OrgStructureApiResult;
import kd.bos.org.model.RootOrgQuery;
import kd.bos.org.model.SubOrgParam;
import kd.bos.org.utils.OrgUtils;
import kd.bos.org.utils.OrgViewUtils;
import kd.bos.org.utils.Utils;
import kd.bos.orm.ORM;
import kd.bos.orm.impl.ORMUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.yzj.interfaces.IYzjUserService;
import kd.bos.yzj.model.YzjConfig;
import kd.bos.yzj.service.YzjServiceFactory;

/**
 * Keeps no instance state besides the static logger. Every public method builds its own filters
 * and reads fresh data or cached records, so methods can be called in any order without setup.
 */
public class OrgServiceQueryImpl {
    private static final Log log = LogFactory.getLog(OrgServiceQueryImpl.class);
    /** 启用过滤条件（组织数据中主单据有启用状态字段） **/
    private static final String FILTER_PRO_ORG_ENABLE = "org.enable";
    /** 核算组织视图ID **/
    private static final long SCHEMA_ACCOUNTING_ID = 10L;

    /**
     * Builds a new OrgConfig on every call from the cached bos_org_config record with primary key
     * 1. When that record is missing, the defaults of a new OrgConfig are returned, so multi-root
     * checks elsewhere in this class then see those defaults.
     */
    public OrgConfig getOrgConfig() {
        OrgConfig orgConfig = new OrgConfig();
        // 查询组织配置
        DynamicObject configObj = BusinessDataServiceHelper.loadSingleFromCache(1L, "bos_org_config");
        if (configObj != null) {
            orgConfig.getOrgSeparation().setFullNameSep(configObj.getString("fullnamesep"));
            orgConfig.setMultiRoot(configObj.getBoolean("multiroot"));
        }
        return orgConfig;
    }

    /**
     * The root id is read first from BaseOrgCache. A cached value that fails to parse, or parses
     * to 0, counts as absent, and the root of view 15 is looked up instead, with 100000 as the
     * fallback when that view has no root. The value found is written back to the cache, so later
     * calls skip the query.
     */
    public long getRootOrgId() {
        long id;
        String rootOrg = BaseOrgCache.getRootOrg();
        if (rootOrg != null) {
            id = 0;
            try {
                id = Long.parseLong(rootOrg);
            } catch (Throwable e) {
                log.error("\u89e3\u6790\u7f13\u5b58\u7ec4\u7ec7\u6839\u8282\u70b9\u53d1\u751f\u5f02\u5e38\uff1a" + e.getMessage());
            }
            if (id != 0) {
                return id;
            }
        }
        Map<Long, Long> viewId2RootOrgId = getRootOrgId(Collections.singletonList(15L));
        Long rootOrgId = viewId2RootOrgId.get(15L);
        // 视图15无根节点时，使用100000作为根节点
        if (rootOrgId == null) {
            rootOrgId = 100000L;
        }
        // Writes the fallback too, so a view without a root keeps returning 100000 from the cache
        // until the cache entry changes.
        BaseOrgCache.putRootOrg(rootOrgId);
        return rootOrgId;
    }

    /**
     * Reduces getRootOrgIds to one root per view. Views with no root row are left out of the map,
     * so callers must handle a missing key. A null or empty list returns an empty map without
     * querying.
     */
    public Map<Long, Long> getRootOrgId(List<Long> viewIds) {
        if (CollectionUtils.isEmpty(viewIds)) {
            return new HashMap<>(0);
        }
        RootOrgQuery param = new RootOrgQuery();
        param.getViewIds().addAll(viewIds);
        Map<Long, Map<Long, Set<Long>>> viewOrgRootMap = this.getRootOrgIds(param);
        Map<Long, Long> res = new HashMap<>(viewIds.size());
        for (Map.Entry<Long, Map<Long, Set<Long>>> viewEntry : viewOrgRootMap.entrySet()) {
            Map<Long, Set<Long>> orgRootMap = viewEntry.getValue();
            if (CollectionUtils.isEmpty(orgRootMap)) {
                continue;
            }
            // The by-view query stores roots under the key 0 rather than under an org id, which is
            // why only that bucket is read here.
            Set<Long> rootOrgIds = orgRootMap.get(0L);
            if (CollectionUtils.isEmpty(rootOrgIds)) {
                continue;
            }
            // 优先取100000，否则取第一个根节点
            long rootOrgId = rootOrgIds.contains(100000L) ? 100000L : rootOrgIds.iterator().next();
            // putIfAbsent keeps the first value per view, although each view key occurs only once
            // in the source map.
            res.putIfAbsent(viewEntry.getKey(), rootOrgId);
        }
        return res;
    }

    /**
     * Chooses a query by whether org ids were given. Without them, every root of each view is
     * returned under inner key 0. With them, each org is mapped to the root named at the start of
     * its long number. The outer key is always the view id, and a null param or empty view set
     * yields an empty map.
     */
    public Map<Long, Map<Long, Set<Long>>> getRootOrgIds(RootOrgQuery param) {
        Map<Long, Map<Long, Set<Long>>> viewOrgRootMap = new HashMap<>(16);
        if (param == null) {
            return viewOrgRootMap;
        }
        Set<Long> viewIds = param.getViewIds();
        if (CollectionUtils.isEmpty(viewIds)) {
            return viewOrgRootMap;
        }
        Set<Long> orgIds = param.getOrgIds();
        if (CollectionUtils.isEmpty(orgIds)) {
            return this.getRootOrgIdsByView(viewIds, param);
        }
        return this.getRootOrgIdsByOrg(viewIds, orgIds, param);
    }

    /**
     * Roots are structure rows whose parent is 0. The query's disabled and frozen flags decide
     * whether the enable and freeze conditions are added. A view may have several roots, kept in
     * load order in a LinkedHashSet.
     */
    private Map<Long, Map<Long, Set<Long>>> getRootOrgIdsByView(Set<Long> viewIds, RootOrgQuery param) {
        Map<Long, Map<Long, Set<Long>>> viewOrgRootMap = new HashMap<>(viewIds.size());
        QFilter viewFilter = new QFilter("view", "in", viewIds);
        if (!param.isIncludeDisabled()) {
            viewFilter = viewFilter.and(new QFilter(FILTER_PRO_ORG_ENABLE, "=", Boolean.TRUE));
        }
        if (!param.isIncludeFrozen()) {
            viewFilter = viewFilter.and(new QFilter("isfreeze", "=", Boolean.FALSE));
        }
        QFilter parentFilter = new QFilter("parent", "=", 0L);
        QFilter[] filters = new QFilter[]{viewFilter, parentFilter};

        // loadFromCache returns records keyed by primary key; only the view and org references are
        // loaded, each as a DynamicObject with its id.
        Map<Object, DynamicObject> rootOrgMap = BusinessDataServiceHelper.loadFromCache("bos_org_structure", "view,org", filters);
        if (CollectionUtils.isEmpty(rootOrgMap)) {
            return viewOrgRootMap;
        }

        for (DynamicObject strutObj : rootOrgMap.values()) {
            DynamicObject viewObj = strutObj.getDynamicObject("view");
            DynamicObject orgObj = strutObj.getDynamicObject("org");
            // Rows whose view or org reference does not resolve are skipped rather than failing
            // the whole lookup.
            if (viewObj == null || orgObj == null) {
                continue;
            }
            long viewId = viewObj.getLong("id");
            long rootOrgId = orgObj.getLong("id");
            viewOrgRootMap.computeIfAbsent(viewId, k -> new HashMap<>(2))
                    .computeIfAbsent(0L, k -> new LinkedHashSet<>(16))
                    .add(rootOrgId);
        }
        return viewOrgRootMap;
    }

    /**
     * Uses two queries: the long number of each requested org in each view, then the ids of the
     * orgs whose numbers start those long numbers. An org whose root number is not found gets no
     * entry in its view's inner map, for example because the root is disabled or frozen and those
     * are excluded.
     */
    private Map<Long, Map<Long, Set<Long>>> getRootOrgIdsByOrg(Set<Long> viewIds, Set<Long> orgIds, RootOrgQuery param) {
        Map<Long, Map<Long, Set<Long>>> viewOrgRootMap = new HashMap<>(viewIds.size());
        QFilter viewFilter = new QFilter("view", "in", viewIds);
        QFilter orgFilter = new QFilter("org", "in", orgIds);
        QFilter[] filters = new QFilter[]{viewFilter, orgFilter};

        Map<Long, Map<Long, String>> viewOrgLongNumberMap = queryViewOrgLongNumberMap(filters, viewIds.size(), orgIds.size());
        if (viewOrgLongNumberMap.isEmpty()) {
            return viewOrgRootMap;
        }
        Map<String, Long> numberIdMap = queryRootNumberIdMap(viewOrgLongNumberMap, param);
        for (Map.Entry<Long, Map<Long, String>> viewEntry : viewOrgLongNumberMap.entrySet()) {
            long viewId = viewEntry.getKey();
            Map<Long, Set<Long>> orgRootMap = viewOrgRootMap.computeIfAbsent(viewId,
                    k -> new HashMap<>(viewEntry.getValue().size()));
            for (Map.Entry<Long, String> orgEntry : viewEntry.getValue().entrySet()) {
                long orgId = orgEntry.getKey();
                // Example: "R01!A02!B03" splits into R01, A02 and B03; R01 is the root number
                // looked up in numberIdMap.
                String[] numbers = orgEntry.getValue().split("!");
                Long rootOrgId = numbers.length > 0 ? numberIdMap.get(numbers[0]) : null;
                if (rootOrgId == null) {
                    continue;
                }
                orgRootMap.computeIfAbsent(orgId, k -> new LinkedHashSet<>(16)).add(rootOrgId);
            }
        }
        return viewOrgRootMap;
    }

    /**
     * Builds a map of view to (org to long number). Rows with a blank long number are dropped, so
     * later splitting always has text to work on. If a view lists the same org twice, the later
     * row overwrites the earlier one.
     */
    private Map<Long, Map<Long, String>> queryViewOrgLongNumberMap(QFilter[] filters, int viewSize, int orgSize) {
        Map<Long, Map<Long, String>> viewOrgLongNumberMap = new HashMap<>(viewSize);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("OrgServiceQueryImpl.getRootOrgIds.longnumber",
                "bos_org_structure", "view,org,longnumber", filters, "")) {
            for (Row row : dataSet) {
                String longNumber = row.getString("longnumber");
                if (StringUtils.isBlank(longNumber)) {
                    continue;
                }
                long viewId = row.getLong("view");
                long orgId = row.getLong("org");
                viewOrgLongNumberMap.computeIfAbsent(viewId, k -> new HashMap<>(orgSize))
                        .put(orgId, longNumber);
            }
        }
        return viewOrgLongNumberMap;
    }

    /**
     * Collects the first segment of every long number, deduplicated across views, and resolves
     * them to bos_org ids in one query. The enable and freeze conditions apply to the root org
     * itself, so an excluded root leaves its number unmapped. If two orgs share a number, the row
     * read last in id order wins.
     */
    private Map<String, Long> queryRootNumberIdMap(Map<Long, Map<Long, String>> viewOrgLongNumberMap, RootOrgQuery param) {
        Set<String> rootNumbers = new HashSet<>(viewOrgLongNumberMap.size());
        for (Map<Long, String> orgLongNumberMap : viewOrgLongNumberMap.values()) {
            for (String longNumber : orgLongNumberMap.values()) {
                String[] numbers = longNumber.split("!");
                if (numbers.length > 0) {
                    rootNumbers.add(numbers[0]);
                }
            }
        }
        QFilter numberFilter = new QFilter("number", "in", rootNumbers);
        if (!param.isIncludeDisabled()) {
            numberFilter = numberFilter.and(new QFilter("enable", "=", Boolean.TRUE));
        }
        if (!param.isIncludeFrozen()) {
            // Freeze is checked through the org's structure rows, so a root frozen in any
            // structure row can be excluded here.
            numberFilter = numberFilter.and(new QFilter("structure.isfreeze", "=", Boolean.FALSE));
        }
        Map<String, Long> numberIdMap = new HashMap<>(rootNumbers.size());
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("OrgServiceQueryImpl.getRootOrgIds.ids",
                "bos_org", "id,number", new QFilter[]{numberFilter}, "id")) {
            for (Row row : dataSet) {
                numberIdMap.put(row.getString("number"), row.getLong("id"));
            }
        }
        return numberIdMap;
    }

    /**
     * Both public variants end in the private overload below; they differ only in whether the view
     * is matched by id or by number.
     */
    public List<Long> getAllOrgByViewId(long viewId, boolean isIncludeDisable) {
        QFilter viewFilter = new QFilter("view", "=", viewId);
        return getAllOrgByViewNumber(viewFilter, isIncludeDisable);
    }

    public List<Long> getAllOrgByViewNumber(String viewSchemaNumber, boolean isIncludeDisable) {
        QFilter viewFilter = new QFilter("view.number", "=", viewSchemaNumber);
        return getAllOrgByViewNumber(viewFilter, isIncludeDisable);
    }

    /**
     * When disabled orgs are excluded, frozen structure rows are excluded too, so one flag
     * controls both conditions.
     */
    private List<Long> getAllOrgByViewNumber(QFilter viewFilter, boolean isIncludeDisable) {
        if (!isIncludeDisable) {
            viewFilter = viewFilter.and(new QFilter(FILTER_PRO_ORG_ENABLE, "=", Boolean.TRUE));
            viewFilter = viewFilter.and(new QFilter("isfreeze", "=", Boolean.FALSE));
        }
        QFilter[] filters = new QFilter[]{viewFilter};
        return this.getAllOrgByFilters(filters);
    }

    /**
     * A blank view number returns an empty list without querying. Otherwise disabled and frozen
     * orgs are left out.
     */
    public List<Long> getAllOrg(String viewSchemaNumber) {
        if (StringUtils.isBlank(viewSchemaNumber)) {
            return new ArrayList<>();
        }
        return this.getAllOrgByViewNumber(viewSchemaNumber, false);
    }

    /**
     * 根据组织和结构视图，获取所有下级组织
     *
     * @param viewId      结构视图ID
     * @param orgIds      组织ID集合
     * @param isIncludeCurOrg     是否包含当前组织
     * @return 下级组织集合
     */
    public List<Long> getAllSubordinateOrgs(Long viewId, List<Long> orgIds, boolean isIncludeCurOrg) {
        // Delegates with disabled and frozen orgs excluded.
        return this.getAllSubordinateOrgs(viewId, orgIds, isIncludeCurOrg, false);
    }

    /**
     * 根据组织和结构视图，获取所有下级组织
     *
     * @param viewId             结构视图ID
     * @param orgIds             组织ID集合
     * @param isIncludeCurOrg    是否包含当前组织
     * @param isIncludeDisable   是否包含禁用组织
     * @return 下级组织集合
     */
    public List<Long> getAllSubordinateOrgs(Long viewId, List<Long> orgIds, boolean isIncludeCurOrg,
    										boolean isIncludeDisable) {
        // An empty org list or a null view returns an empty list without touching the database.
        // The result is copied from a HashSet, so it holds no duplicates and has no defined order.
        if (Utils.isListEmpty(orgIds) || viewId == null) {
            log.info("[getAllSubordinateOrgs.viewId]\u7ec4\u7ec7\u53c2\u6570\u4e3a\u7a7a\uff0c\u83b7\u53d6\u4e0b\u7ea7\u7ec4\u7ec7\u5931\u8d25\u3002");
            return new ArrayList<>(0);
        }
        Set<Long> allSubOrgIds = new HashSet<>(1024);
        // Passing null for the map makes the worker fill only the flat set.
        this.getAllSubordinateOrgs(viewId, orgIds, isIncludeCurOrg, isIncludeDisable, allSubOrgIds, null);
        return new ArrayList<>(allSubOrgIds);
    }

    /**
     * 根据组织和结构视图，获取所有下级组织
     *
     * @param viewSchemaNumber  结构视图编码
     * @param orgIds            组织ID集合
     * @param isIncludeCurOrg   是否包含当前组织
     * @return 下级组织集合
     */
    public List<Long> getAllSubordinateOrgs(String viewSchemaNumber, List<Long> orgIds, boolean isIncludeCurOrg) {
        return this.getAllSubordinateOrgs(viewSchemaNumber, orgIds, isIncludeCurOrg, false);
    }

    /**
     * 根据组织和结构视图，获取所有下级组织
     *
     * @param viewSchemaNumber  结构视图编码
     * @param orgIds             组织ID集合
     * @param isIncludeCurOrg    是否包含当前组织
     * @param isIncludeDisable   是否包含禁用组织
     * @return 下级组织集合
     */
    public List<Long> getAllSubordinateOrgs(String viewSchemaNumber, List<Long> orgIds, boolean isIncludeCurOrg,
    										boolean isIncludeDisable) {
        if (Utils.isListEmpty(orgIds)) {
            log.info("[getAllSubordinateOrgs.viewNumber]\u7ec4\u7ec7\u53c2\u6570\u4e3a\u7a7a\uff0c\u83b7\u53d6\u4e0b\u7ea7\u7ec4\u7ec7\u5931\u8d25\u3002");
            return new ArrayList<>(0);
        }
        // The view number is resolved to an id through the cached bos_org_viewschema record. An
        // unknown number is logged and gives an empty list.
        QFilter numberFilter = new QFilter("number", "=", viewSchemaNumber);
        QFilter[] filters = new QFilter[]{numberFilter};
        DynamicObject viewObj = BusinessDataServiceHelper.loadSingleFromCache("bos_org_viewschema", "id", filters);
        if (viewObj == null) {
            log.error(viewSchemaNumber + "\uff1a[getAllSubordinateOrgs]\u6839\u636e\u7f16\u7801\u67e5\u8be2\u89c6\u56fe\u65b9\u6848ID\u5931\u8d25\u3002");
            return new ArrayList<>(0);
        }
        return this.getAllSubordinateOrgs(viewObj.getLong("id"), orgIds, isIncludeCurOrg, isIncludeDisable);
    }

    /**
     * 根据组织和结构视图，获取所有下级组织Map
     *
     * @param viewSchemaNumber 结构视图编码
     * @param orgIds           组织ID集合
     * @param isIncludeCurOrg  是否包含当前组织
     * @return key为组织ID，value为下级组织ID集合
     */
    public Map<Long, List<Long>> getAllSubordinateOrgMap(String viewSchemaNumber, List<Long> orgIds,
    													 boolean isIncludeCurOrg) {
        // The param carries only the view number; getAllSubordinateOrgMap resolves it to an id
        // before searching.
        SubOrgParam queryParam = new SubOrgParam(viewSchemaNumber, orgIds);
        queryParam.setIncludeCurOrg(isIncludeCurOrg);
        return this.getAllSubordinateOrgMap(queryParam);
    }

    /**
     * Returns 0 both for a blank number and for a number with no view record, so callers treat 0
     * as not found.
     */
    private long getViewIdByNumber(String viewNumber) {
    	// 动态根据视图编码查询视图ID
		if (StringUtils.isBlank(viewNumber)) {
            return 0L;
        }
		QFilter numberFilter = new QFilter("number", "=", viewNumber);
		QFilter[] filters = new QFilter[] { numberFilter };
		DynamicObject viewObj = BusinessDataServiceHelper.loadSingleFromCache("bos_org_viewschema", "id", filters);
		if (viewObj == null) {
			log.error(viewNumber + "\uff1a[getViewIdByNumber]\u6839\u636e\u7f16\u7801\u67e5\u8be2\u89c6\u56fe\u65b9\u6848ID\u5931\u8d25\u3002");
			return 0L;
		}
		return viewObj.getLong("id");
	}

    /**
     * 根据组织和结构视图，获取所有下级组织Map
     *
     * @param viewId           结构视图ID
     * @param orgIds           组织ID集合
     * @param isIncludeCurOrg  是否包含当前组织
     * @return key为组织ID，value为下级组织ID集合
     */
    public Map<Long, List<Long>> getAllSubordinateOrgMap(long viewId, List<Long> orgIds, boolean isIncludeCurOrg) {
        SubOrgParam queryParam = new SubOrgParam(viewId, orgIds);
        queryParam.setIncludeCurOrg(isIncludeCurOrg);
        return this.getAllSubordinateOrgMap(queryParam);
    }

    /**
     * 根据组织和结构视图，获取所有下级组织Map
     * @param subOrgParam 下级组织查询参数
     * @return key为组织ID，value为下级组织ID集合
     */
    public Map<Long, List<Long>> getAllSubordinateOrgMap(SubOrgParam subOrgParam) {
        // Returns an empty map for a null param or an empty org list. Otherwise the map has one
        // key per requested org, each holding that org's subordinates.
        if (subOrgParam == null || CollectionUtils.isEmpty(subOrgParam.getOrgIds())) {
        	log.info("[getAllSubordinateOrgMap.orgIds]\u7ec4\u7ec7\u53c2\u6570\u4e3a\u7a7a\uff0c\u83b7\u53d6\u4e0b\u7ea7\u7ec4\u7ec7\u5931\u8d25\u3002");
        	return new HashMap<>(0);
        }
        // A zero view id means the caller gave only a number. The resolved id is written back into
        // the caller's SubOrgParam, so this call changes the param object.
        if (subOrgParam.getViewId() == 0) {
        	long viewId = this.getViewIdByNumber(subOrgParam.getViewNumber());
        	if (viewId == 0) {
        		log.info("[getAllSubordinateOrgMap.viewId]\u7ec4\u7ec7\u53c2\u6570\u4e3a\u7a7a\uff0c\u83b7\u53d6\u4e0b\u7ea7\u7ec4\u7ec7\u5931\u8d25\u3002");
				return new HashMap<>(0);
        	}
        	subOrgParam.setViewId(viewId);
        }
        Map<Long, List<Long>> allSubOrgMap = new HashMap<>(subOrgParam.getOrgIds().size());
        // Passing null for the set makes the worker fill only the per-org lists.
        this.getAllSubordinateOrgs(subOrgParam.getViewId(), subOrgParam.getOrgIds(), subOrgParam.isIncludeCurOrg(), subOrgParam.isIncludeDisable(), null, allSubOrgMap);
        return allSubOrgMap;
    }

    /**
     * Collects the org column of every structure row matching the filters. Nothing removes
     * duplicates, so an org with two matching rows appears twice.
     */
    private List<Long> getAllOrgByFilters(QFilter[] filters) {
        List<Long> resultList = new ArrayList<>(10000);
        try(DataSet dataSet = QueryServiceHelper.queryDataSet("OrgServiceQueryImpl.getAllOrgByFilters",
                "bos_org_structure", "org", filters, "")) {
            for (Row row : dataSet) {
                resultList.add(row.getLong("org"));
            }
        }
        return resultList;
    }

    /**
     * 根据组织和结构视图，获取所有下级组织
     * @param viewId          结构视图ID
     * @param orgIds          组织ID集合
     * @param isIncludeCurOrg 是否包含当前组织
     * @param isIncludeDisable 是否包含禁用组织
     * @param allSubOrgIds    所有下级组织ID
     * @param allSubOrgMap    所有下级组织Map
     */
    private void getAllSubordinateOrgs(long viewId, List<Long> orgIds, boolean isIncludeCurOrg,
    		boolean isIncludeDisable, Set<Long> allSubOrgIds, Map<Long, List<Long>> allSubOrgMap) {
		// At least one output collection must be supplied; with both null nothing is queried.
		if (allSubOrgIds == null && allSubOrgMap == null) {
			// 2个集合都没传，不进行处理
			return;
		}
    	// The query span wraps the real work and attaches the inputs only when it is realtime. The
    	// second span opens after the first has closed and records the final outputs, again only
    	// when realtime.
    	try(EntityTraceSpan traceSpan = EntityTracer.create("OrgServiceQueryImpl", "getAllSubordinateOrgs.query")) {
    		if (traceSpan.isRealtime()) {
    			traceSpan.addLocaleTag("viewId", viewId);
				traceSpan.addLocaleTag("orgIds", orgIds);
				traceSpan.addLocaleTag("isIncludeCurOrg", isIncludeCurOrg);
				traceSpan.addLocaleTag("isIncludeDisable", isIncludeDisable);
			}
    		this.getAllSubordinateOrgs(viewId, orgIds, isIncludeCurOrg, isIncludeDisable, allSubOrgIds, allSubOrgMap, traceSpan);
    	}
    	try(EntityTraceSpan traceSpan = EntityTracer.create("OrgServiceQueryImpl", "getAllSubordinateOrgs.result")) {
    		if (traceSpan.isRealtime()) {
        		if (allSubOrgIds != null) {
        			traceSpan.addLocaleTag("allSubOrgIds.size", allSubOrgIds.size());
        			traceSpan.addLocaleTag("allSubOrgIds", allSubOrgIds);
        		}
        		if (allSubOrgMap != null) {
        			traceSpan.addLocaleTag("allSubOrgMap.size", allSubOrgMap.size());
        			traceSpan.addLocaleTag("allSubOrgMap", allSubOrgMap);
        		}
        	}
    	}
    }

    /**
     * 根据组织和结构视图，获取所有下级组织
     * @param viewId          结构视图ID
     * @param orgIds          组织ID集合
     * @param isIncludeCurOrg 是否包含当前组织
     * @param isIncludeDisable 是否包含禁用组织
     * @param allSubOrgIds    所有下级组织ID
     * @param allSubOrgMap    所有下级组织Map
     * @param traceSpan       链路追踪
     */
    private void getAllSubordinateOrgs(long viewId, List<Long> orgIds, boolean isIncludeCurOrg,
    		boolean isIncludeDisable, Set<Long> allSubOrgIds, Map<Long, List<Long>> allSubOrgMap,
    		EntityTraceSpan traceSpan) {
    	// 查询条件（结构视图）
        QFilter viewFilter = new QFilter("view", "=", viewId);
        // These conditions apply to the subordinate rows read later, not to the requested orgs
        // themselves. The requested orgs' own enable and freeze state is checked separately in
        // addCurrentOrg.
        if (!isIncludeDisable) {
        	QFilter freezeFilter = new QFilter("isfreeze", "=", Boolean.FALSE);
        	viewFilter = viewFilter.and(freezeFilter);
        	QFilter enableFilter = new QFilter(FILTER_PRO_ORG_ENABLE, "=", Boolean.TRUE);
        	viewFilter = viewFilter.and(enableFilter);
		}
        // 初始化Map
        if (allSubOrgMap != null) {
        	// Every requested org gets a list up front, so an org with no subordinates still
        	// appears with an empty list. addCurrentOrg relies on the list being empty to add the
        	// org as its first entry.
        	orgIds.forEach(orgId -> allSubOrgMap.put(orgId, new ArrayList<>(64)));
        }

        // Up to 20 distinct prefixes are sent as OR-ed like conditions. Beyond that, or with the
        // root shortcut, the whole view is read and matched in memory instead.
        int likeLimit = 20;
        // Maps each non-leaf requested org's long number plus "!" to its id. TreeMap ordering lets
        // the scan discard prefixes it has already passed and lets the root's key be taken as the
        // first key.
        TreeMap<String, Long> longNumberOrgTreeMap = new TreeMap<>();
        // A one-element array used as an out parameter, so getAllSubordinateOrgsFilter can return
        // the smallest child level together with the prefix list.
        int[] minLevelArr = {1};
        List<String> longNumberFilters = this.getAllSubordinateOrgsFilter(viewId, orgIds, longNumberOrgTreeMap,
				isIncludeCurOrg, isIncludeDisable, allSubOrgIds, allSubOrgMap, minLevelArr);
        if (traceSpan.isRealtime()) {
        	traceSpan.addLocaleTag("minLevel", minLevelArr[0]);
			traceSpan.addLocaleTag("longNumberFilters.size", longNumberFilters.size());
        	traceSpan.addLocaleTag("longNumberFilters", longNumberFilters);
        	traceSpan.addLocaleTag("longNumberOrgTreeMap.size", longNumberOrgTreeMap.size());
        	traceSpan.addLocaleTag("longNumberOrgTreeMap", longNumberOrgTreeMap);
		}
        // No prefixes means every requested org was a leaf or had no row in the view. Orgs added
        // by addCurrentOrg stay, and the final removal step is not needed because they were only
        // added when isIncludeCurOrg is true.
        if (longNumberFilters.isEmpty()) {
        	// 无下级组织
			return;
		}

        Long rootOrgId = null;
        boolean includeRootOrg = false;
        RootOrgQuery rootOrgQuery = new RootOrgQuery(viewId);
        rootOrgQuery.setIncludeDisabled(isIncludeDisable);
        // The same flag drives the exclusion of both disabled and frozen roots.
        rootOrgQuery.setIncludeFrozen(isIncludeDisable);
        // 获取根组织信息，如果查询的组织有根组织，则认为所有组织都是其下级
		Map<Long, Map<Long, Set<Long>>> rootOrgMap = this.getRootOrgIds(rootOrgQuery);
        Set<Long> rootOrgIds = rootOrgMap.getOrDefault(viewId, Collections.emptyMap())
                .getOrDefault(0L, Collections.emptySet());
        // Only a single-root view can take the shortcut. rootOrgId is kept only when that root was
        // among the requested orgs; otherwise it is reset to null and normal matching runs.
        if (rootOrgIds.size() == 1) {
        	// 只有一个根组织
        	rootOrgId = rootOrgIds.iterator().next();
        	if (orgIds.contains(rootOrgId)) {
        		// 如果查询的组织包含根组织，并且是唯一的根组织，则认为所有组织都是其下级
				includeRootOrg = true;
				log.info("\u67e5\u8be2\u6240\u6709\u4e0b\u7ea7\u65f6\uff0c\u5305\u542b\u4e86\u6839\u7ec4\u7ec7\uff1a" + orgIds);
			} else {
				rootOrgId = null;
			}
		}
        if (traceSpan.isRealtime()) {
        	traceSpan.addLocaleTag("includeRootOrg", includeRootOrg);
		}
        // 如果包含根组织，或者长编码like条件较多，则一次性拿所有的数据过滤
        if (includeRootOrg || longNumberFilters.size() > likeLimit) {
			// 增加层级的条件
			int minLevel = minLevelArr[0];
			QFilter[] filters;
			// A level condition is added only above 2. Example: prefixes whose children lie at
			// level 3 or deeper give level >= 3, which trims rows near the top that cannot match.
			if (minLevel > 2) {
				QFilter levelFilter = new QFilter("level", ">=", minLevel);
				filters = new QFilter[] { viewFilter, levelFilter };
			} else {
				filters = new QFilter[] { viewFilter };
			}
			// In this branch the filters carry no long-number condition. The scan reads the whole
			// view, from the level limit down, and the in-memory prefix match decides membership.
			this.getAllSubordinateOrgs(allSubOrgIds, allSubOrgMap, filters, longNumberFilters, longNumberOrgTreeMap, rootOrgId);
		} else {
			// Here the prefixes become OR-ed like conditions, and the root shortcut is never used
			// because rootOrgId is null.
			this.getAllSubordinateOrgs(allSubOrgIds, allSubOrgMap, longNumberFilters, longNumberOrgTreeMap, viewFilter, null);
		}
        // Requested orgs must be stripped afterwards. The root shortcut adds every row of the
        // view, the root included, and a requested org lying below another requested org is
        // matched as that org's subordinate.
        if (!isIncludeCurOrg) {
            this.removeCurrentOrg(orgIds, allSubOrgIds, allSubOrgMap);
        }
    }

    /**
     * 移除当前组织
     * @param orgIds 组织ID集合
     * @param allSubOrgIds 所有下级组织ID
     * @param allSubOrgMap 所有下级组织Map
     */
    private void removeCurrentOrg(List<Long> orgIds, Set<Long> allSubOrgIds,
			Map<Long, List<Long>> allSubOrgMap) {
		// Removes every requested org from the flat set, including ones that are subordinates of
		// another requested org, so such nested orgs are absent from the set.
		if (allSubOrgIds != null) {
            allSubOrgIds.removeAll(orgIds);
        }
		if (allSubOrgMap != null) {
			// In the map, each org loses only itself from its own list, so a requested org listed
			// under another requested org stays there. entry.getKey() is a Long, so
			// List.remove(Object) runs, not the index-based overload.
			for (Map.Entry<Long, List<Long>> entry : allSubOrgMap.entrySet()) {
				List<Long> subOrgIds = entry.getValue();
				if (subOrgIds != null) {
					subOrgIds.remove(entry.getKey());
				}
			}
		}
	}

    /**
     * 整理查询的下级组织集合，获取长编码使用like查询
     * @param viewId 结构视图ID
     * @param orgIds 组织ID集合
     * @param longNumberOrgTreeMap 下级组织长编码集合
     * @param isIncludeCurOrg 是否包含当前组织
     * @param isIncludeDisable 是否包含禁用组织
     * @param allSubOrgIds 所有下级组织ID
     * @param allSubOrgMap 所有下级组织Map
     * @param minLevelArr 最小层级，记录数组中的第一个元素
     * @return 下级组织like查询条件
     */
	private List<String> getAllSubordinateOrgsFilter(long viewId, List<Long> orgIds,
			TreeMap<String, Long> longNumberOrgTreeMap, boolean isIncludeCurOrg, boolean isIncludeDisable,
			Set<Long> allSubOrgIds, Map<Long, List<Long>> allSubOrgMap, int[] minLevelArr) {
		// The enable and freeze columns are selected only when they will be checked; enable is an
		// alias of org.enable. addCurrentOrg reads them under the same condition, so the two
		// places must change together.
		String selectFields = "id,org,longnumber,isleaf";
		if (!isIncludeDisable) {
			selectFields += ",isfreeze,org.enable enable";
		}
		QFilter viewFilter = new QFilter("view", "=", viewId);
		// No enable or freeze condition here. A disabled or frozen requested org still contributes
		// its prefix, and its subordinates are then filtered by the main query's own conditions.
		QFilter[] filters = new QFilter[] { viewFilter, new QFilter("org", "in", orgIds) };
        DynamicObjectCollection structureObjCol = QueryServiceHelper.query("bos_org_structure", selectFields, filters);
        if (CollectionUtils.isEmpty(structureObjCol)) {
        	return new ArrayList<>(0);
		}
        for (DynamicObject structureObj : structureObjCol) {
        	if (isIncludeCurOrg) {
        		this.addCurrentOrg(structureObj, isIncludeDisable, allSubOrgIds, allSubOrgMap);
			}
            // Leaf orgs contribute no prefix, so a request made only of leaves ends the search
            // with an empty filter list.
            if (structureObj.getBoolean("isleaf")) {
            	// 如果是叶子节点则不拼接下级长编码
                continue;
            }
            long orgId = structureObj.getLong("org");
            String longNumber = structureObj.getString("longnumber");
            // The trailing "!" limits the prefix to true descendants; without it an org numbered
            // "A1" would be taken for a child of "A".
            longNumberOrgTreeMap.put(longNumber + "!", orgId);
        }
		return this.getAllSubordinateOrgsFilter(longNumberOrgTreeMap, minLevelArr);
	}

	/**
	 * 根据组织的下级长编码集合去重整理
	 * 注意：相同长编码前缀的组织过滤条件中不要多次拼接组织ID前缀，避免过多like条件
	 *
	 * @param longNumberOrgTreeMap 下级长编码组织树且key后多拼接了一个!
	 * @param minLevelArr 最小层级，记录数组中的第一个元素
	 * @return 下级组织like查询条件，长编码右侧没有拼接%
	 */
	private List<String> getAllSubordinateOrgsFilter(TreeMap<String, Long> longNumberOrgTreeMap, int[] minLevelArr) {
		// Walks the sorted keys once. A key that starts with the last kept key belongs to a
		// descendant of an org already covered, so it is dropped from the filter list. It stays in
		// the map so map-based matching can still credit that org. Example: keys "01!", "01!02!",
		// "03!" give filters ["01!", "03!"].
		List<String> longNumberFilters = new ArrayList<>(longNumberOrgTreeMap.size());
		Iterator<Map.Entry<String, Long>> iterator = longNumberOrgTreeMap.entrySet().iterator();
		String parentLongNumber = null;
		int minLevel = -1;
		while (iterator.hasNext()) {
			Map.Entry<String, Long> entry = iterator.next();
			String longNumber = entry.getKey();
			if (minLevel == -1) {
				// minLevel is -1 at this point, so the split keeps trailing empty strings. "01!"
				// gives 2 parts and "01!02!" gives 3, one more than the number of segments, which
				// is the depth of that org's children.
				minLevel = longNumber.split("!", minLevel).length;
			}
			if (parentLongNumber != null && longNumber.startsWith(parentLongNumber)) {
				// 前缀相同，去重
				continue;
			}
			parentLongNumber = longNumber;
			longNumberFilters.add(longNumber);
			// 记录最小层级
			if (minLevel > 1) {
				// Later splits use minLevel as the limit, so at most minLevel parts are produced
				// and the minimum can only stay or fall. Example: kept keys "01!02!" then "03!"
				// give 3, then min(3, 2) = 2, and that value is stored in minLevelArr.
				minLevel = Math.min(minLevel, longNumber.split("!", minLevel).length);
				minLevelArr[0] = minLevel;
			}
		}
		return longNumberFilters;
	}

    /**
     * 加入当前组织
     * @param structureObj     结构对象
     * @param isIncludeDisable 是否包含禁用组织
     * @param allSubOrgIds     所有下级组织ID
     * @param allSubOrgMap     所有下级组织Map
     */
	private void addCurrentOrg(DynamicObject structureObj, boolean isIncludeDisable, Set<Long> allSubOrgIds,
			Map<Long, List<Long>> allSubOrgMap) {
		// The isfreeze and enable columns exist only when disabled orgs are excluded, and the
		// short-circuit keeps them from being read otherwise. A frozen or disabled requested org
		// is therefore not reported among its own results.
		if (!isIncludeDisable && (structureObj.getBoolean("isfreeze") || !structureObj.getBoolean("enable"))) {
			return;
		}
		long orgId = structureObj.getLong("org");
		if (allSubOrgIds != null) {
			allSubOrgIds.add(orgId);
		}
		if (allSubOrgMap != null) {
			List<Long> subOrgIds = allSubOrgMap.get(orgId);
			// The org is added only while its own list is still empty, that is, as its first
			// entry.
			if (subOrgIds != null && subOrgIds.isEmpty()) {
				subOrgIds.add(orgId);
			}
		}
	}

    /**
     * 根据组织和结构视图，按长编码like条件获取所有下级组织
     * @param allSubOrgIds         所有下级组织ID
     * @param allSubOrgMap         所有下级组织Map
     * @param longNumberFilters    下级组织长编码过滤条件
     * @param longNumberOrgTreeMap 下级组织长编码集合
     * @param viewFilter           结构视图过滤条件
     * @param rootOrgId            根组织ID
     */
    private void getAllSubordinateOrgs(Set<Long> allSubOrgIds, Map<Long, List<Long>> allSubOrgMap, List<String> longNumberFilters,
    								TreeMap<String, Long> longNumberOrgTreeMap, QFilter viewFilter, Long rootOrgId) {
    	// Builds conditions such as longnumber like "01!%" OR longnumber like "03!%". The same
    	// prefixes later drive in-memory matching, because the like conditions alone do not say
    	// which requested org a row belongs to.
    	QFilter longNumberFilter = null;
    	for (String longNumber : longNumberFilters) {
    		QFilter filter = new QFilter("longnumber", "like", longNumber + "%");
    		longNumberFilter = longNumberFilter == null ? filter : longNumberFilter.or(filter);
    	}
        QFilter[] filters = new QFilter[] {viewFilter, longNumberFilter};
        this.getAllSubordinateOrgs(allSubOrgIds, allSubOrgMap, filters, longNumberFilters, longNumberOrgTreeMap, rootOrgId);
    }

    /**
     * 根据组织和结构视图，获取所有下级组织。
     * 按传入的过滤条件读取数据后，按长编码匹配下级。
     * @param allSubOrgIds         所有下级组织ID
     * @param allSubOrgMap         所有下级组织Map
     * @param filters              下级组织过滤条件
     * @param longNumberFilters    下级组织长编码过滤条件
     * @param longNumberOrgTreeMap 下级组织长编码集合
     * @param rootOrgId            根组织ID
     */
    private void getAllSubordinateOrgs(Set<Long> allSubOrgIds, Map<Long, List<Long>> allSubOrgMap, QFilter[] filters,
    								List<String> longNumberFilters, TreeMap<String, Long> longNumberOrgTreeMap, Long rootOrgId) {
        List<Long> rootSubOrgIds = null;
        // With the root shortcut, the root's own key is removed from the tree map; the code relies
        // on it sorting first, since other keys in a single-root view begin with the root's
        // number. The root's list is cleared so that it ends up holding exactly the rows read
        // below, the root's own row included.
        if (rootOrgId != null) {
        	// 去除根组织
        	Object key = longNumberOrgTreeMap.firstKey();
        	longNumberOrgTreeMap.remove(key);
			if (allSubOrgMap != null) {
				rootSubOrgIds = allSubOrgMap.computeIfAbsent(rootOrgId, v -> new ArrayList<>(1024));
				rootSubOrgIds.clear();
			}
		}
        String selectFields = "org,longnumber";
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("OrgServiceQueryImpl.getAllSubordinateOrgs",
                "bos_org_structure", selectFields, filters, "")) {
            boolean hasMatched = false;
            // Rows are sorted by long number, so each prefix's descendants arrive in one
            // contiguous run. The match methods depend on this to discard prefixes that sort
            // before the current row.
            try (DataSet orderDataSet = dataSet.orderBy(new String[] {"longnumber"})) {
            	for (Row structureObj : orderDataSet) {
        			long orgId = structureObj.getLong("org");
        			// With the root shortcut every row is a subordinate of the root. Without a map
        			// no further matching is needed, so the row is finished.
        			if (rootOrgId != null) {
        				// 包含根组织，根组织的下级就是所有的数据
        				if (allSubOrgIds != null) {
							allSubOrgIds.add(orgId);
						}
        				if (allSubOrgMap == null) {
        					continue;
        				}
       					rootSubOrgIds.add(orgId);
        			}
        			String longNumber = structureObj.getString("longnumber");
        			// 长编码有序处理
        			if (allSubOrgMap != null) {
        				// Map mode matches against the full tree map, so a row under nested
        				// requested orgs is credited to each of them. The flat set, when given, is
        				// filled here too.
        				hasMatched = this.matchAllSubordinateOrgs(allSubOrgIds, allSubOrgMap, longNumberOrgTreeMap, orgId, longNumber, hasMatched);
        				if (rootOrgId == null && longNumberOrgTreeMap.isEmpty()) {
            				// 当前筛选条件都读完了 
            				break;
            			}
        			} else if (rootOrgId == null) {
        				hasMatched = this.matchAllSubordinateOrgs(allSubOrgIds, longNumberFilters, orgId, longNumber, hasMatched);
        				if (longNumberFilters.isEmpty()) {
            				// 当前筛选条件都读完了 
            				break;
            			}
        			}
        		}
			}
        }
    }

	/**
	 * 长编码匹配，查找下级组织
	 * @param allSubOrgIds      所有下级组织ID
	 * @param longNumberFilters 下级组织长编码过滤条件
	 * @param orgId             组织ID
	 * @param longNumber        组织长编码
	 * @param hasMatched        是否已匹配过
	 * @return 是否已匹配
	 */
	private boolean matchAllSubordinateOrgs(Set<Long> allSubOrgIds, List<String> longNumberFilters, long orgId,
			String longNumber, boolean hasMatched) {
		// Adds the org when any prefix matches, then drops every prefix that sorts before the
		// first match. Such a prefix is smaller and is not a prefix of the matched one, so every
		// string it covers sorts below the current row, and later rows only sort higher. Example:
		// prefixes ["01!", "03!"] and row "03!05" remove "01!".
		int firstMatchSeq = 0;
		for (int i = 0; i < longNumberFilters.size(); i++) {
			String targetLongNumber = longNumberFilters.get(i);
			if (longNumber.startsWith(targetLongNumber)) {
				// 前缀匹配，下级组织
				if (firstMatchSeq == 0) {
					firstMatchSeq = i + 1;
				}
				allSubOrgIds.add(orgId);
			}
		}

		if (firstMatchSeq == 0) {
			// 没有匹配到下级组织
			return hasMatched;
		}
		// Returns true once anything has matched; otherwise the earlier flag is passed through
		// unchanged.
		this.removeMatched(firstMatchSeq, longNumberFilters.iterator());
		return true;
	}

	/**
	 * 长编码匹配，查找下级组织
	 * @param allSubOrgIds 所有下级组织ID
	 * @param allSubOrgMap 所有下级组织Map
	 * @param longNumberOrgTreeMap 下级组织长编码集合
	 * @param orgId 组织ID
	 * @param longNumber 组织长编码
	 * @param hasMatched 是否已匹配过
	 * @return 是否已匹配
	 */
	private boolean matchAllSubordinateOrgs(Set<Long> allSubOrgIds, Map<Long, List<Long>> allSubOrgMap,
			TreeMap<String, Long> longNumberOrgTreeMap, long orgId, String longNumber, boolean hasMatched) {
		// Uses the same pruning as the list version, but every matching key credits the row to its
		// own org's list. Example: keys "01!", "01!02!", "03!" and row "01!02!07" add it to the
		// lists of both 01 and 02; nothing is removed because the first key matched.
		Iterator<Map.Entry<String, Long>> iterator = longNumberOrgTreeMap.entrySet().iterator();
		if (longNumberOrgTreeMap.isEmpty()) {
			return hasMatched;
		}
		int firstMatchSeq = 0;
		int currentSeq = 0;
		while (iterator.hasNext()) {
			currentSeq++;
			Map.Entry<String, Long> next = iterator.next();
			String targetLongNumber = next.getKey();
			if (!longNumber.startsWith(targetLongNumber)) {
				// 前缀不匹配，非此组织下级
				continue;
			}
			// 前缀匹配，下级组织
			if (firstMatchSeq == 0) {
				firstMatchSeq = currentSeq;
			}
			if (allSubOrgIds != null) {
				allSubOrgIds.add(orgId);
			}
			if (allSubOrgMap != null) {
				// computeIfAbsent covers an org whose list was not created up front, such as the
				// root whose key was removed earlier.
				allSubOrgMap.computeIfAbsent(next.getValue(), v -> new ArrayList<>()).add(orgId);
			}
		}

		if (firstMatchSeq == 0) {
			// 没有匹配到下级组织
			return hasMatched;
		}
		// A fresh iterator is needed because the loop's iterator is exhausted; removeMatched walks
		// from the first entry.
		this.removeMatched(firstMatchSeq, longNumberOrgTreeMap.entrySet().iterator());
		return true;
	}

	/**
	 * 移除已匹配组织
	 * @param firstMatchSeq 已匹配到第几条
	 * @param iterator 长编码集合迭代器
	 */
	private void removeMatched(int firstMatchSeq, Iterator iterator) {
		// 移除首个匹配项之前的条件，不移除当前匹配项
		while (firstMatchSeq > 1) {
			// Example: firstMatchSeq 3 loops twice and removes the first two entries, while 1
			// removes nothing.
			firstMatchSeq--;
			// The hasNext guard stops early if the collection is shorter than the count.
			if (!iterator.hasNext()) {
				break;
			}
			iterator.next();
			// Iterator.remove deletes from the backing list or TreeMap, so the caller's collection
			// shrinks.
			iterator.remove();
		}
	}

    /**
     * Single-org form; the parameter named orgFunction is passed on as the view number. An org id
     * of 0, or an org without a structure row in that view, gives an empty list.
     */
    public List<Long> getAllSuperiorOrgs(String orgFunction, long orgId) {
        if (orgId == 0L) {
            return new ArrayList<>(0);
        }
        Map<Long, List<Long>> parentIdMap = this.getAllSuperiorOrgs(orgFunction, Collections.singletonList(orgId));
        if (CollectionUtils.isEmpty(parentIdMap)) {
            return new ArrayList<>(0);
        }
        List<Long> parentIds = parentIdMap.get(orgId);
        return parentIds == null ? new ArrayList<>(0) : parentIds;
    }

    public Map<Long, List<Long>> getAllSuperiorOrgs(String viewNumber, List<Long> orgIds) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return new HashMap<>(0);
        }
        // A blank view number defaults to "01"; an unknown number returns an empty map.
        if(StringUtils.isBlank(viewNumber)){
            viewNumber = "01";
        }

        int count = orgIds.size();
        Map<Long, List<Long>> parentIdMap = new HashMap<>(count);
        // 查询视图方案ID
        QFilter[] filters = new QFilter[]{new QFilter("number", "=", viewNumber)};
        DynamicObject viewObj =
                BusinessDataServiceHelper.loadSingleFromCache("bos_org_viewschema", "id", filters);
        if (viewObj == null) {
            return parentIdMap;
        }
        long viewId = viewObj.getLong("id");
        QFilter filter = new QFilter("view", "=", viewId);
        // Above 1000 ids the org condition is dropped and the whole view is read. The returned map
        // then has entries for every org in the view, not only the requested ones.
        if(orgIds.size()<=1000) {
            QFilter orgFilter = new QFilter("org", "in", orgIds);
            filter = filter.and(orgFilter);
        }
        return getAllSuperiorOrgs(filter, orgIds.size());
    }

    /**
     * Builds a map of org to ancestor ids from long numbers. Example: "01!0101!010101" records
     * 010101 as this org's number, adds 01 and 0101 to the parent numbers, and stores "01!0101" as
     * its parent long number. After the lookups its list becomes [id of 01, id of 0101], root
     * first.
     */
    private Map<Long, List<Long>> getAllSuperiorOrgs(QFilter filter, int count) {

        Map<Long, List<Long>> parentIdMap = new HashMap<>(count);
        Set<String> parentNumbers = new HashSet<>(count);
        Map<Long, String> parentLongNumberMap = new HashMap<>(count);
        Map<String, Long> numberIdMap = new HashMap<>(count);
        QFilter[] filters = new QFilter[]{filter};
        try (DataSet ds = QueryServiceHelper.queryDataSet("OrgServiceQueryImpl.getAllSuperiorOrgs",
                "bos_org_structure", "org,longnumber", filters, "")) {
            for (Row row : ds) {
                String longNumber = row.getString("longnumber");
                Long orgId = row.getLong("org");
                // A blank long number yields an empty ancestor list rather than an error.
                if (StringUtils.isBlank(longNumber)) {
                    log.error(orgId + "\uff1a\u7ec4\u7ec7\u957f\u7f16\u7801\u4e3a\u7a7a\uff0c\u67e5\u8be2\u4e0a\u7ea7\u7ec4\u7ec7\u5931\u8d25\u3002");
                    parentIdMap.put(orgId, new ArrayList<>(0));
                    continue;
                }
                // 没有上级组织
                if (longNumber.indexOf("!") == -1) {
                    parentIdMap.put(orgId, new ArrayList<>(0));
                    numberIdMap.put(longNumber, orgId);
                    continue;
                }
                String[] numbers = longNumber.split("!");
                // 保存组织编码和ID，避免重复查询
                int currentNumberIndex = numbers.length - 1;
                String currentNumber = numbers[currentNumberIndex];
                numberIdMap.put(currentNumber, orgId);
                // 保存父组织编码集合及当前组织的父组织长编码
                for (int i = 0; i < currentNumberIndex; i++) {
                    String number = numbers[i];
                    parentNumbers.add(number);
                }
                parentLongNumberMap.put(orgId, StringUtils.substringBeforeLast(longNumber, "!"));
                parentIdMap.put(orgId, new ArrayList<>(numbers.length));
            }
        }
        // 查询父组织ID信息
        parentNumbers.removeAll(numberIdMap.keySet());
        numberIdMap.putAll(this.getOrgNumberIdMap(parentNumbers));

        Map<String, List<Long>> longNumberIdMap = new HashMap<>(numberIdMap.size());
        for (Map.Entry<Long, String> parentEntry : parentLongNumberMap.entrySet()) {
            // Roots and orgs with blank long numbers are not in parentLongNumberMap and keep their
            // empty lists.
            this.getParentIdByLongNumber(parentIdMap.get(parentEntry.getKey()), parentEntry.getValue(), numberIdMap, longNumberIdMap);
        }
        return parentIdMap;
    }

    /**
     * 根据上级长编码，生成上级组织ID
     * @param orgIds           上级组织ID结果集合
     * @param parentLongNumber 上级长编码
     * @param numberIdMap      组织编码与ID对应关系
     * @param longNumberIdMap  已解析的上级长编码与上级组织ID对应关系
     */
    private void getParentIdByLongNumber(List<Long> orgIds, String parentLongNumber, Map<String, Long> numberIdMap,
                                         Map<String, List<Long>> longNumberIdMap) {
        // 同一个上级长编码只解析一次
        List<Long> parentIds = longNumberIdMap.get(parentLongNumber);
        // Siblings share a parent long number, so the first resolved list is cached and later orgs
        // copy it with addAll. The cache holds the first org's own list object.
        if (parentIds != null) {
            orgIds.addAll(parentIds);
            return;
        }
        String[] numbers = parentLongNumber.split("!");
        if (numbers.length == 0) {
            return;
        }
        for (String number : numbers) {
            Long orgId = numberIdMap.get(number);
            // An ancestor number missing from bos_org is logged and skipped, so the list can be
            // shorter than the depth.
            if (orgId == null) {
                log.info(number + "\uff1a\u6839\u636e\u7f16\u7801\u83b7\u53d6\u7ec4\u7ec7ID\u5931\u8d25\u3002");
            } else {
                orgIds.add(orgId);
            }
        }
        longNumberIdMap.put(parentLongNumber, orgIds);
    }

    /**
     * 查询组织编码和ID信息
     * @param numbers 组织编码集合
     * @return 组织编码与ID对应关系
     */
    private Map<String, Long> getOrgNumberIdMap(Collection<String> numbers) {
        // Empty input returns at once without an in condition on an empty set. If two loaded orgs
        // share a number, the one iterated last wins.
        if (numbers.isEmpty()) {
            return new HashMap<>(0);
        }
        QFilter numberFilter = new QFilter("number", "in", numbers);
        QFilter[] filters = new QFilter[]{numberFilter};
        Map<Object, DynamicObject> orgObjMap =
                BusinessDataServiceHelper.loadFromCache("bos_org", "number", filters);
        if (CollectionUtils.isEmpty(orgObjMap)) {
            return new HashMap<>(0);
        }
        Map<String, Long> numberIdMap = new HashMap<>(orgObjMap.size());
        for (Map.Entry<Object, DynamicObject> orgEntry : orgObjMap.entrySet()) {
            DynamicObject orgObj = orgEntry.getValue();
            numberIdMap.put(orgObj.getString("number"), orgObj.getLong("id"));
        }
        return numberIdMap;
    }

    /**
     * 获取相同属性和包含组织自身的上级组织ID
     *
     * @param srcParentId 原上级组织ID
     * @param viewId      组织视图ID
     * @return 上级组织ID
     */
    public long getParentIdBySelfOrOrgUnitView(long srcParentId, long viewId) {
        return this.getParentIdBySelfOrOrgUnitViewCommon(srcParentId, viewId);
    }

    public long getParentIdBySelfOrOrgUnitView(long srcParentId, String viewNumber) {
        return this.getParentIdBySelfOrOrgUnitViewCommon(srcParentId, viewNumber);
    }

    /**
     * Finds the nearest org that can serve as a parent in the target view. If srcParentId itself
     * has an enabled, unfrozen row in that view, it is returned. Otherwise its long number in view
     * 15 is used to find an ancestor present in the target view, and failing that the target
     * view's root.
     */
    private long getParentIdBySelfOrOrgUnitViewCommon(long srcParentId, Object viewKey) {
        // 上级为0且多根时直接返回
        if (srcParentId == 0 && this.getOrgConfig().isMultiRoot()) {
            return srcParentId;
        }
        // 视图为17时，上级为0返回0，否则返回根组织100000
        if (Objects.equals(17L, viewKey)
                || Objects.equals("17", viewKey)) {
            return srcParentId == 0 ? srcParentId : 100000L;
        }
        QFilter orgFilter = new QFilter("org", "=", srcParentId);

        List<Object> viewList = new ArrayList<>(2);
        QFilter viewFilter;
        // 视图参数为编码时按编码过滤，否则按ID过滤
        if (viewKey instanceof String) {
            viewList.add(viewKey);
            viewList.add("15");
            viewFilter = new QFilter("view.number", "in", viewList);
        } else {
            viewList.add(viewKey);
            viewList.add(15L);
            viewFilter = new QFilter("view", "in", viewList);
        }

        QFilter freezeFilter = new QFilter("isfreeze", "=", Boolean.FALSE);
        QFilter enableFilter = new QFilter(FILTER_PRO_ORG_ENABLE, "=", Boolean.TRUE);

        QFilter[] filters = new QFilter[]{orgFilter, viewFilter, freezeFilter, enableFilter};

        String orgUnitLongnumber = "";
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("OrgServiceQueryImpl.getParentIdBySelfOrOrgUnitViewCommon",
                "bos_org_structure", "view,org,longnumber", filters, "longnumber desc")) {
            for (Row row : dataSet) {
                if (15L == row.getLong("view")) {
                    orgUnitLongnumber = row.getString("longnumber");
                } else {
                    return row.getLong("org");
                }
            }
        }

        // 指定视图中未找到时，根据视图15的长编码查找上级
        return this.getParentIdBySelfOrOrgUnitView(srcParentId, viewKey, orgUnitLongnumber);
    }

    /**
     * 根据视图15下的长编码，在指定组织视图方案中获取上级
     *
     * @param srcParentID       原上级组织ID
     * @param viewKey           组织视图ID或编码
     * @param orgUnitLongnumber 视图15下的长编码
     * @return 上级组织ID
     */
    private long getParentIdBySelfOrOrgUnitView(long srcParentID, Object viewKey, String orgUnitLongnumber) {
        long lCurParentID = 0;
        QFilter freezeFilter = new QFilter("isfreeze", "=", Boolean.FALSE);
        QFilter enableFilter = new QFilter(FILTER_PRO_ORG_ENABLE, "=", Boolean.TRUE);

        // The view 15 long number is read again when none was passed in, using the same enable and
        // freeze conditions.
        if (StringUtils.isBlank(orgUnitLongnumber)) {
            QFilter filterUnit = new QFilter("org", "=", srcParentID);
            QFilter filterView = new QFilter("view", "=", 15L);
            QFilter[] filterUnits = new QFilter[]{filterUnit, filterView, freezeFilter, enableFilter};

            try (DataSet ds = QueryServiceHelper.queryDataSet("OrgServiceQueryImpl.getParentIdBySelfOrOrgUnitViewByLongNumber",
                    "bos_org_structure", "longnumber", filterUnits, "")) {
                if (ds.hasNext()) {
                    orgUnitLongnumber = ds.next().getString("longnumber");
                }
            }
        }

        QFilter viewFilter;
        if (viewKey instanceof String) {
            viewFilter = new QFilter("view.number", "=", viewKey);
        } else {
            viewFilter = new QFilter("view", "=", viewKey);
        }

        // Without a view 15 long number there is no ancestor chain to try, so the target view's
        // root is used.
        if (StringUtils.isBlank(orgUnitLongnumber)) {
            return this.getViewRootOrgId(viewFilter);
        }

        String[] parentNumberArr = orgUnitLongnumber.split("!");

        // A single segment means srcParentId is a root in view 15 and has no ancestors to try.
        if (parentNumberArr.length <= 1) {
            return this.getViewRootOrgId(viewFilter);
        }

        // The segments include srcParentId's own number as well as its ancestors'. Ordering by
        // long number descending and taking one row picks the candidate with the greatest long
        // number in the target view. Example: "01!0101!010101" tries orgs 01, 0101 and 010101 in
        // one query.
        QFilter numberFilter = new QFilter("org.number", "in", parentNumberArr);
        QFilter[] filterOrgs = new QFilter[]{numberFilter, viewFilter, freezeFilter, enableFilter};
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("OrgServiceQueryImpl.getSamePropertyParentIDByLongNumber",
                "bos_org_structure", "org", filterOrgs, "longnumber desc", 1)) {
            if (dataSet.hasNext()) {
                lCurParentID = dataSet.next().getLong("org");
            }
        }

        // 0 means no org of the chain exists enabled and unfrozen in the target view.
        if (lCurParentID == 0) {
            return this.getViewRootOrgId(viewFilter);
        }
        return lCurParentID;
    }

    /**
     * 获取组织视图方案根节点组织ID
     *
     * @param viewFilter 视图过滤条件
     * @return 根节点组织ID，多根或未找到时返回0
     */
    private long getViewRootOrgId(QFilter viewFilter) {
        // In a multi-root setup 0 is returned without querying. Otherwise the parentless level-1
        // row with the smallest long number is taken.
        if (!this.getOrgConfig().isMultiRoot()) {
            QFilter parentFilter = new QFilter("parent", "=", 0L);
            QFilter levelFilter = new QFilter("level", "=", 1);
            QFilter[] filters = new QFilter[]{viewFilter, parentFilter, levelFilter};
            try (DataSet ds = QueryServiceHelper.queryDataSet("OrgServiceQueryImpl.getViewRootOrgId",
                    "bos_org_structure", "org", filters, "longnumber", 1)) {
                if (ds.hasNext()) {
                    return ds.next().getLong("org");
                }
            }
        }
        return 0L;
    }

    /**
     * Maps each requested org to its parent id in the view, or to 0 when the structure row has no
     * parent. Requested orgs with no row in that view are missing from the result. A blank view
     * number defaults to "01".
     */
    public Map<Long, Long> getDirectSuperiorOrg(String viewSchemaNumber, List<Long> orgIds) {
        if (StringUtils.isBlank(viewSchemaNumber)) {
            viewSchemaNumber = "01";
        }
        QFilter viewFilter = new QFilter("view.number", "=", viewSchemaNumber);
        QFilter orgFilter = new QFilter("org", "in", orgIds);
        QFilter[] filters = new QFilter[]{viewFilter, orgFilter};

        String selectFields = "org,parent";
        Map<Object, DynamicObject> parentStrcObjMap =
                BusinessDataServiceHelper.loadFromCache("bos_org_structure", selectFields, filters);
        if (CollectionUtils.isEmpty(parentStrcObjMap)) {
            return new HashMap<>(0);
        }
        // 查询组织直接上级
        Map<Long, Long> orgParentMap = new HashMap<>(parentStrcObjMap.size());
        for (DynamicObject parentStrcObj : parentStrcObjMap.values()) {
            DynamicObject orgObj = parentStrcObj.getDynamicObject("org");
            if (orgObj == null) {
                continue;
            }
            Long orgId = orgObj.getLong("id");
            DynamicObject parentOrgObj = parentStrcObj.getDynamicObject("parent");
            Long parentId = 0L;
            if (parentOrgObj != null) {
                parentId = parentOrgObj.getLong("id");
            }
            orgParentMap.put(orgId, parentId);
        }
        return orgParentMap;
    }

    /**
     * Fills resultList according to queryType and returns an error message, or an empty string on
     * success. The list is only appended to, so callers should pass an empty one. A queryType with
     * no case in the switch returns success and leaves the list untouched.
     */
    @SuppressWarnings("unchecked")
	public String getOrg(long orgId, long userId, OrgQueryType queryType, List<Long> resultList) {
        log.info(String.format("\u83b7\u53d6\u7ec4\u7ec7\u7684\u53c2\u6570\uff1a\u7ec4\u7ec7[%s] \u4eba\u5458[%s] \u67e5\u8be2\u7c7b\u578b[%s]", orgId, userId, queryType));
        String resultMsg = "";
        // 查询类型为空
        if (queryType == null) {
            resultMsg = ResManager.getKDString("OrgServiceQueryImpl_0", "bos-mservice-org", new Object[0]);
            log.info(resultMsg);
            return resultMsg;
        }

        // 返回集合为空
        if (resultList == null) {
            resultMsg = ResManager.getKDString("OrgServiceQueryImpl_1", "bos-mservice-org", new Object[0]);
            log.info(resultMsg);
            return resultMsg;
        }

        // The finally block logs the outcome even if a branch throws; any non-blank message is
        // logged as a failure.
        try {
            switch (queryType) {
                case ALL:
                    resultMsg = this.getAllAdminOrg(resultList, false);
                    break;
                case ALL_INCLUDE_DISABLE:
                    resultMsg = this.getAllAdminOrg(resultList, true);
                    break;
                case ALL_SUPERIOR_OF_ORG:
                    List<Long> orgIds = new ArrayList<Long>();
                    orgIds.add(orgId);
                    // The org itself is excluded for this type, unlike the user-based types, which
                    // include the orgs they start from.
                    resultMsg = this.getAllSuperiorOfOrg(orgIds, resultList, false);
                    break;
                case SUPERIOR_OF_USER_ALL_JOB:
                    resultMsg = this.getSuperiorOfUserAllJob(userId, resultList);
                    break;
                case SUPERIOR_OF_USER_MAIN_JOB:
                    resultMsg = this.getSuperiorOfUserMainJob(userId, resultList);
                    break;
                case SUPERIOR_OF_USER_PART_JOB:
                    resultMsg = this.getSuperiorOfUserPartJob(userId, resultList);
                    break;
                default:
                    break;
            }
        } finally {
            if (StringUtils.isNotBlank(resultMsg)) {
                log.info(String.format("\u83b7\u53d6\u7ec4\u7ec7\u5931\u8d25[%s]\uff1a%s", queryType, resultMsg));
            } else {
                log.info(String.format("\u83b7\u53d6\u7ec4\u7ec7\u6210\u529f[%s]\uff1a \u6570\u91cf[%s]", queryType, resultList.size()));
            }
        }
        return resultMsg;
    }

    /**
     * 查询视图01下的所有组织
     *
     * @param resultList       组织ID结果集合
     * @param isIncludeDisable 是否包含禁用组织
     * @return 错误信息，成功时为空字符串
     */
    private String getAllAdminOrg(List<Long> resultList, boolean isIncludeDisable) {
        // 查询组织
        QFilter viewFilter = OrgViewUtils.getOrgViewFilter("01");
        // One flag excludes both disabled orgs and frozen structure rows.
        if (!isIncludeDisable) {
            viewFilter = viewFilter.and(new QFilter(FILTER_PRO_ORG_ENABLE, "=", Boolean.TRUE));
            viewFilter = viewFilter.and(new QFilter("isfreeze", "=", Boolean.FALSE));
        }
        QFilter[] filters = new QFilter[]{viewFilter};

        DataSet dataSet = QueryServiceHelper.queryDataSet("OrgServiceQueryImpl.getAllAdminOrg", "bos_org_structure",
                "org", filters, null);
        // Closed in finally; every org id of view "01" that passes the filters is appended, and
        // the method always reports success.
        try {
            for (Row row : dataSet) {
                resultList.add(row.getLong("org"));
            }
        } finally {
            dataSet.close();
        }
        return "";
    }

    /**
     * @param orgIds       组织ID集合
     * @param resultList   上级组织结果集合
     * @param isIncludeSelf 是否包含当前组织
     * @return 错误信息，成功时为空字符串
     */
    @SuppressWarnings("unchecked")
	private String getAllSuperiorOfOrg(List<Long> orgIds, List<Long> resultList, boolean isIncludeSelf) {
        // Empty input returns a message from BaseMessage rather than an empty string.
        if (Utils.isListEmpty(orgIds)) {
            return BaseMessage.getMessage("M00015",
                    new Object[]{ResManager.getKDString("OrgServiceQueryImpl_2", "bos-mservice-org", new Object[0])});
        }

        // 当前组织属于所有上级之内
        if (isIncludeSelf) {
            resultList.addAll(orgIds);
        }

        // 查询父组织
        QFilter viewFilter = new QFilter("view", "=", 1L);
        QFilter orgFilter = new QFilter("org", "in", orgIds);
        QFilter[] filters = new QFilter[]{viewFilter, orgFilter};
        DynamicObjectCollection struCol = QueryServiceHelper.query("bos_org_structure", "longnumber", filters);
        // No structure rows for the given orgs counts as a failure and returns a message.
        if (Utils.isListEmpty(struCol)) {
            return String.format(ResManager.getKDString("OrgServiceQueryImpl_3", "bos-mservice-org", new Object[0]),
                    BaseMessage.getMessage("M00062"));
        }

        // 获取上级组织编码
        Set<String> superiorNumberSet = new HashSet<>(struCol.size() * 2);
        for (DynamicObject strutObj : struCol) {
            String longNumber = strutObj.getString("longnumber");
            if (StringUtils.isBlank(longNumber)) {
                continue;
            }
            String[] parts = longNumber.split("!");
            // Every segment except the last is a superior's number; the last is the org itself.
            // Example: "01!0101!010101" adds 01 and 0101.
            for (int i = 0; i < parts.length - 1; i++) {
                String part = parts[i];
                if (StringUtils.isNotBlank(part)) {
                    superiorNumberSet.add(part);
                }
            }
        }
        // Only roots were given, so there is nothing to add and the call succeeds.
        if (superiorNumberSet.isEmpty()) {
            return "";
        }

        // 查询上级组织ID
        QFilter numberFilter = new QFilter("number", "in", superiorNumberSet);
        filters = new QFilter[]{numberFilter};
        DynamicObjectCollection orgCol = QueryServiceHelper.query("bos_org", "id", filters);
        if (Utils.isListEmpty(orgCol)) {
            return String.format(ResManager.getKDString("OrgServiceQueryImpl_3", "bos-mservice-org", new Object[0]),
                    BaseMessage.getMessage("M00062"));
        }
        // Superior numbers were collected in a set, so a superior shared by several requested orgs
        // is appended once, in query order.
        for (DynamicObject orgObj : orgCol) {
            resultList.add(orgObj.getLong("id"));
        }
        return "";
    }

    /**
     * 人员所有任职的所有上级组织，排除重复，结果是所有组织的集合。
     *
     * @param userId     人员ID
     * @param resultList 组织ID结果集合
     * @return 错误信息，成功时为空字符串
     */
    private String getSuperiorOfUserAllJob(long userId, List<Long> resultList) {
        String errorMsg = this.checkUserIdParam(userId);
        if (StringUtils.isNotBlank(errorMsg)) {
            return errorMsg;
        }

        // Every position of the user is used, with no part-time condition.
        QFilter idFilter = new QFilter("user", "=", userId);

        QFilter[] filters = new QFilter[]{idFilter};
        return this.getSuperiorOfUser(filters, resultList);
    }

    /**
     * 人员主组织所有上级组织，结果是到根节点所有上级组织的集合
     *
     * @param userId     人员ID
     * @param resultList 组织ID结果集合
     * @return 错误信息，成功时为空字符串
     */
    private String getSuperiorOfUserMainJob(long userId, List<Long> resultList) {
        String errorMsg = this.checkUserIdParam(userId);
        if (StringUtils.isNotBlank(errorMsg)) {
            return errorMsg;
        }

        List<Long> orgIds = new ArrayList<Long>();
        // Only the user's main org is passed on, and that org is itself included in the result.
        orgIds.add(UserServiceHelper.getUserMainOrgId(userId));
        return this.getAllSuperiorOfOrg(orgIds, resultList, true);
    }

    /**
     * 人员兼职任职的所有上级组织，排除重复，结果是所有组织的集合。
     *
     * @param userId     人员ID
     * @param resultList 组织ID结果集合
     * @return 错误信息，成功时为空字符串
     */
    private String getSuperiorOfUserPartJob(long userId, List<Long> resultList) {
        String errorMsg = this.checkUserIdParam(userId);
        if (StringUtils.isNotBlank(errorMsg)) {
            return errorMsg;
        }

        QFilter idFilter = new QFilter("user", "=", userId);
        // Limits the positions to part-time ones; the same helper as the all-positions case does
        // the rest.
        QFilter partJobFilter = new QFilter("ispartjob", "=", Boolean.TRUE);
        QFilter[] filters = new QFilter[]{idFilter, partJobFilter};
        return this.getSuperiorOfUser(filters, resultList);
    }

    /**
     * Returns a non-blank message for user id 0 or 1 and an empty string otherwise; callers stop
     * on any non-blank result.
     */
    private String checkUserIdParam(long userId) {
        if (userId == 0) {
            return BaseMessage.getMessage("M00015",
                    new Object[]{ResManager.getKDString("OrgServiceQueryImpl_4", "bos-mservice-org", new Object[0])});
        }
        if (userId == 1) {
            return ResManager.getKDString("OrgServiceQueryImpl_5", "bos-mservice-org", new Object[0]);
        }
        return "";
    }

    /**
     * 查询人员的所有上级组织，结果是所有组织的集合。
     *
     * @param filters    任职过滤条件
     * @param resultList 组织ID结果集合
     * @return 错误信息，成功时为空字符串
     */
    @SuppressWarnings("unchecked")
	private String getSuperiorOfUser(QFilter[] filters, List<Long> resultList) {
        // Loads the org of each matching bos_userposition record; no positions yields an error
        // message. Positions without an org are skipped, and the orgs found are included in the
        // result themselves.
        Map<Object, DynamicObject> userPosMap =
                BusinessDataServiceHelper.loadFromCache("bos_userposition", "org", filters);
        if (userPosMap == null || userPosMap.isEmpty()) {
            return ResManager.getKDString("OrgServiceQueryImpl_6", "bos-mservice-org", new Object[0]);
        }
        List<Long> orgIds = new ArrayList<Long>();
        for (Map.Entry<Object, DynamicObject> posEntry : userPosMap.entrySet()) {
            DynamicObject orgObj = posEntry.getValue().getDynamicObject("org");
            if (orgObj != null) {
                orgIds.add(orgObj.getLong("id"));
            }
        }
        return this.getAllSuperiorOfOrg(orgIds, resultList, true);
    }

    /**
     * 查询默认视图下指定树类型的所有组织
     *
     * @return 组织对象集合
     */
    public List<DynamicObject> getAllData(String orgViewType, Long currentUserID, Long currentOrgID,
                                          QFilter[] filters) {

        List<DynamicObject> childrendDataList = new ArrayList<>();
        ORM orm = ORM.create();

        List<QFilter> filterList = new ArrayList<QFilter>();
        // Restricts to structure rows of views with the given treetype that are marked default;
        // caller filters are AND-ed after these two.
        QFilter fftreetype = new QFilter("view.treetype", "=", orgViewType);
        filterList.add(fftreetype);
        QFilter fisdefault = new QFilter("view.isdefault", "=", "1");
        filterList.add(fisdefault);

        // Null or empty caller filters add nothing.
        if (filters != null && filters.length > 0) {
            for (QFilter filter : filters) {
                filterList.add(filter);
            }
        }
        QFilter[] allFilters = new QFilter[filterList.size()];
        for (int i = 0; i < filterList.size(); i++) {
            allFilters[i] = filterList.get(i);
        }
        List<DynamicObject> list =
                orm.query("bos_org_structure", allFilters);

        // Returns the org reference of each structure row, one entry per row.
        if (list != null) {
            for (DynamicObject orgView : list) {
                childrendDataList.add(orgView.getDynamicObject("org"));
            }
        }

        return childrendDataList;
    }

    /**
     * orgViewType 该参数在该方法内的含义为视图treetype
     */
    @Deprecated
    public DynamicObject getTreeRootData(String orgViewType, Long currentUserID, Long currentOrgID,
                                         QFilter[] filters) {
        DynamicObject root = null;
        Long parentid = 0L;
        List<QFilter> filterList = new ArrayList<QFilter>();

        QFilter fftreetypefilter = new QFilter("view.treetype", "=", orgViewType);
        filterList.add(fftreetypefilter);
        // parent = 0 selects root rows, and only a single cached record is loaded.
        QFilter ffparentid = new QFilter("parent", "=", parentid);
        filterList.add(ffparentid);
        // Here isdefault is compared with Boolean.TRUE, whereas getAllData and getChildrenData
        // compare it with the string "1".
        QFilter fisdefault = new QFilter("view.isdefault", "=", Boolean.TRUE);
        filterList.add(fisdefault);
        if (filters != null && filters.length > 0) {
            for (QFilter filter : filters) {
                filterList.add(filter);
            }
        }
        DynamicObject structureObj =
                BusinessDataServiceHelper.loadSingleFromCache("bos_org_structure", "org",
                        filterList.toArray(new QFilter[filterList.size()]));
        if (structureObj != null) {
            root = structureObj.getDynamicObject("org");
        }
        return root;
    }

    /**
     * orgViewType 该参数在该方法内的含义为视图treetype
     */
    @Deprecated
    public List<DynamicObject> getChildrenData(String orgViewType, Long currentUserID, Long currentOrgID,
                                               QFilter[] filters, Long parentID) {

        List<DynamicObject> childrendDataList = new ArrayList<>();
        ORM orm = ORM.create();

        List<QFilter> filterList = new ArrayList<QFilter>();
        QFilter fftreetype = new QFilter("view.treetype", "=", orgViewType);
        filterList.add(fftreetype);
        // Direct children only: rows whose parent is parentID in default views of the treetype.
        QFilter ffparentid = new QFilter("parent", "=", parentID);
        filterList.add(ffparentid);
        QFilter fisdefault = new QFilter("view.isdefault", "=", "1");
        filterList.add(fisdefault);
        if (filters != null && filters.length > 0) {
            for (QFilter filter : filters) {
                filterList.add(filter);
            }
        }

        QFilter[] allFilters = new QFilter[filterList.size()];
        for (int i = 0; i < filterList.size(); i++) {
            allFilters[i] = filterList.get(i);
        }
        List<DynamicObject> list = orm.query("bos_org_structure", allFilters);

        if (list != null) {
            for (DynamicObject orgView : list) {
                childrendDataList.add(orgView.getDynamicObject("org"));
            }
        }

        return childrendDataList;
    }

    /**
     * 根据用户ID、组织职能、标识实体编码、授权项、权限控制应用范围 获取有权组织
     *
     * @param userID         用户ID
     * @param orgFunction    组织职能
     * @param entityID       实体编码
     * @param permissionItem 权限项编码
     * @param appId          实体应用id
     * @param otherFilter    其他过滤条件
     * @param orderBy        排序条件
     * @param top            返回数据行数限制
     * @return 有权组织数据ID
     */
    public List<Long> getAuthorizedBizOrgIds(Long userID, String orgFunction, String entityID, String permissionItem,
                                             String appId, QFilter otherFilter, String orderBy, int top) {
        // from = -1 means no offset, so top becomes the row limit.
        return this.getAuthorizedBizOrgIds(userID, orgFunction, entityID, permissionItem, appId, otherFilter, orderBy,
                -1, top);
    }

    /**
     * 根据用户ID、组织职能、标识实体编码、授权项、权限控制应用范围 获取有权组织
     *
     * @param userID         用户ID
     * @param orgFunction    组织职能
     * @param entityID       实体编码
     * @param permissionItem 权限项编码
     * @param appId          实体应用id
     * @param otherFilter    其他的过滤条件
     * @param orderBy        排序条件
     * @param from           数据访问起始记录行，-1表示不指定
     * @param length         返回数据行数限制
     * @return 有权组织数据ID
     */
    public List<Long> getAuthorizedBizOrgIds(Long userID, String orgFunction, String entityID, String permissionItem,
                                             String appId, QFilter otherFilter, String orderBy, int from, int length) {
        // A blank function adds no view condition (see getAuthorizedBizOrgDataSet). The set keeps
        // first-seen order and is copied back into a list on return; with a function, the
        // ArrayList is returned directly.
        boolean isAllView = StringUtils.isBlank(orgFunction);
        // 未指定职能时使用LinkedHashSet避免组织重复数据
        Collection<Long> orgIds = isAllView ? new LinkedHashSet<Long>(128) : new ArrayList<Long>(128);
        try (DataSet dataSet = this.getAuthorizedBizOrgDataSet(userID, orgFunction, entityID, permissionItem,
                appId, otherFilter, "id", orderBy, from, length)) {
            for (Row row : dataSet) {
                orgIds.add(row.getLong("id"));
            }
            log.info(String.format(
                    "\u901a\u8fc7\u53c2\u6570[userID\uff1a%s][orgFunction\uff1a%s][entityID\uff1a%s][permissionItem\uff1a%s][appId\uff1a%s][otherFilter\uff1a%s][orderBy\uff1a%s][from:%s][length\uff1a%s]\u83b7\u53d6\u5230\u7684\u4e3b\u4e1a\u52a1\u7ec4\u7ec7\u6570\u91cf\u4e3a\uff1a[%s]",
                    userID, orgFunction, entityID, permissionItem, appId, otherFilter, orderBy, from, length,
                    orgIds.size()));
        }
        return isAllView ? new ArrayList<>(orgIds) : (List<Long>) orgIds;
    }

    /**
     * 根据用户ID、组织职能、标识实体编码、授权项、权限控制应用范围 获取有权组织
     *
     * @param userID             用户ID
     * @param orgFunction        组织职能
     * @param entityID           实体编码
     * @param permissionItem     权限项编码
     * @param appId              应用ID
     * @param otherFilter        其他的过滤条件
     * @param selectProperties   组织基础视图的属性
     * @param orderBy            排序条件
     * @param top                返回数据行数限制
     * @return 有权组织数据集
     */
    public DynamicObjectCollection getAuthorizedBizOrgs(Long userID, String orgFunction, String entityID,
            String permissionItem, String appId, QFilter otherFilter, String selectProperties, String orderBy, int top) {
        return this.getAuthorizedBizOrgs(userID, orgFunction, entityID, permissionItem, appId, otherFilter, selectProperties,
                orderBy, -1, top);
    }

    /**
     * 根据用户ID、组织职能、标识实体编码、授权项、权限控制应用范围 获取有权组织
     *
     * @param userID             用户ID
     * @param orgFunction        组织职能
     * @param entityID           实体编码
     * @param permissionItem     权限项编码
     * @param appId              应用ID
     * @param otherFilter        其他的过滤条件
     * @param selectProperties   组织基础视图的属性
     * @param orderBy            需要排序的条件
     * @param from               数据访问起始记录行，-1表示不指定
     * @param length             返回数据行数限制
     * @return 有权组织数据集
     */
    public DynamicObjectCollection getAuthorizedBizOrgs(Long userID, String orgFunction, String entityID,
            String permissionItem, String appId, QFilter otherFilter, String selectProperties, String orderBy, int from,
            int length) {
    	// The data set is closed once it has been converted into a DynamicObjectCollection of
    	// bos_org.
    	try(DataSet dataSet = this.getAuthorizedBizOrgDataSet(userID, orgFunction, entityID, permissionItem, appId,
                otherFilter, selectProperties, orderBy, from, length)) {
			return ORMUtil.toDynamicObjectCollection(dataSet, "bos_org");
    	}
    }

    /**
     * There are three permission outcomes. A null result means no permitted orgs, so an id
     * condition on an empty list is applied. All-org permission leaves only the view and caller
     * filters. Otherwise the permitted ids restrict the query, either in SQL or, at or above the
     * in threshold, in memory.
     */
    private DataSet getAuthorizedBizOrgDataSet(Long userID, String orgFunction, String entityID,
            String permissionItem, String appId, QFilter otherFilter, String selectProperties, String orderBy, int from,
            int length) {
        // 获取业务组织
        QFilter filter = null;
        if (StringUtils.isNotBlank(orgFunction)) {
            // structure.view.number joins bos_org to its structure rows, so the function is
            // matched as a view number.
            filter = new QFilter("structure.view.number", "=", orgFunction);
        }
        filter = addFilter(filter, otherFilter);

        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAuthorizedBizOrg(userID, orgFunction, appId,
                entityID, permissionItem);
        List<Long> hasPermOrgs = null;
        if (hasPermOrgResult == null) {
            // 无权限结果时按空集合处理
            hasPermOrgs = new ArrayList<>(0);
            log.info("\u83b7\u53d6\u4e3b\u4e1a\u52a1\u7ec4\u7ec7\u6743\u9650\u6b65\u9aa4\uff1a\u83b7\u53d6\u6709\u6743\u9650\u7684\u7ec4\u7ec7\u8303\u56f4\uff1a\u8fd4\u56de\u6743\u9650\u7ed3\u679c\u5bf9\u8c61\u662fnull\u3002");
        } else if (hasPermOrgResult.hasAllOrgPerm()) {
            log.info("\u83b7\u53d6\u4e3b\u4e1a\u52a1\u7ec4\u7ec7\u6743\u9650\u6b65\u9aa4\uff1a\u83b7\u53d6\u6709\u6743\u9650\u7684\u7ec4\u7ec7\u8303\u56f4\uff1a\u5168\u90e8\u7ec4\u7ec7\u3002");
        } else {
            hasPermOrgs = hasPermOrgResult.getHasPermOrgs();
            log.info(hasPermOrgs.size() + "\u83b7\u53d6\u4e3b\u4e1a\u52a1\u7ec4\u7ec7\u6743\u9650\u6b65\u9aa4\uff1a\u83b7\u53d6\u6709\u6743\u9650\u7684\u7ec4\u7ec7\u8303\u56f4\uff1a" + hasPermOrgs);
        }

        // 查询组织数据
        if (hasPermOrgs == null) {
            // 无权限控制组织，查询所有组织
            return this.getOrgDataSet(selectProperties, filter, orderBy, from, length);
        }

        // getInThreshold returns -1 when the setting is off, which disables the in-memory branch.
        int inThreshold = getInThreshold();
        if (inThreshold != -1 && hasPermOrgs.size() >= inThreshold) {
            // in语法超越数量限制时，全查出来在内存做匹配
            final List<Long> finalHasPermOrgs = hasPermOrgs;
            // All matching orgs are read with no limit (-1) and kept only if their id is in the
            // permission list. List.contains is linear, so the cost grows with rows times
            // permitted ids. The row limit is applied after filtering through top.
            DataSet orgDataSet = this.getOrgDataSet(selectProperties, filter, orderBy, -1);
            DataSet filterDataSet = orgDataSet.filter(new FilterFunction() {
                @Override
                public boolean test(Row row) {
                    return finalHasPermOrgs.contains(row.getLong("id"));
                }
            });
            if (length > 0) {
                return filterDataSet.top(length);
            }
            return filterDataSet;
        }
        // Below the threshold, permitted ids become an SQL in condition AND-ed with the view and
        // caller filters.
        final QFilter idFilter = new QFilter("id", "in", hasPermOrgs);
        filter = addFilter(filter, idFilter);
        return this.getOrgDataSet(selectProperties, filter, orderBy, from, length);
    }

    /**
     * Reads two JVM system properties on every call. The threshold applies only when
     * orm.opt.in.enable parses as true and orm.opt.in.threshold is non-blank; a non-numeric
     * threshold makes Integer.parseInt throw NumberFormatException.
     */
    private int getInThreshold() {
        String inEnable = System.getProperty("orm.opt.in.enable", "false");
        if (!Boolean.parseBoolean(inEnable)) {
            return -1;
        }
        String threshold = System.getProperty("orm.opt.in.threshold");
        if (StringUtils.isBlank(threshold)) {
            return -1;
        }
        return Integer.parseInt(threshold);
    }

    /**
     * 查询组织，有指定职能的组织
     * @param orgID       组织ID
     * @param orgFunction 组织职能
     * @return 组织对象，不存在时返回null
     */
    public DynamicObject getBizOrg(Long orgID, String orgFunction) {
        // Returns null for id 0, a blank function, or a function without a flag property.
        // Otherwise the org is returned only if its flag property is true.
        if (orgID == 0 || StringUtils.isBlank(orgFunction)) {
            return null;
        }
        String propertyName = this.getBizOrgPropertyName(orgFunction);
        if (StringUtils.isBlank(propertyName)) {
            return null;
        }
        QFilter idFilter = new QFilter("id", "=", orgID);
        QFilter bizFilter = new QFilter(propertyName, "=", Boolean.TRUE);
        QFilter[] filters = new QFilter[] { idFilter, bizFilter };
        return BusinessDataServiceHelper.loadSingleFromCache("bos_org", filters);
    }

    /**
     * 获取业务组织对应字段
     *
     * @param orgFunction 组织职能
     * @return 属性名，未找到时返回空
     */
    public String getBizOrgPropertyName(String orgFunction) {
        if (StringUtils.isBlank(orgFunction)) {
            return "";
        }
        // Functions "15" and "16" have no flag property and return an empty string without
        // touching the cache.
        if ("15".equals(orgFunction)
                || "16".equals(orgFunction)) {
            return "";
        }

        // Checks the cache first. On a blank entry, the bos_org_biz row with isbasetype 1 and this
        // fnumber supplies the property name, and the result, blank or not, is written back to
        // OrgCache.
        String propertyname = OrgCache.getBizOrgPropertyName(orgFunction);
        if (StringUtils.isBlank(propertyname)) {
            QFilter defaultFilter = new QFilter("isbasetype", "=", "1");
            QFilter numberFilter = new QFilter("fnumber", "=", orgFunction);
            QFilter[] filters = new QFilter[]{defaultFilter, numberFilter};

            String selectProperties = "propertyname";
            DynamicObject orgBizObj =
                    BusinessDataServiceHelper.loadSingleFromCache("bos_org_biz", selectProperties, filters);
            if (orgBizObj != null) {
                propertyname = orgBizObj.getString("propertyname");
            }
            OrgCache.updateBizOrgPropertyName(orgFunction, propertyname);
        }

        return propertyname;
    }

    /**
     * 获取所有组织职能（业务组织对应对象）
     *
     * @return 组织职能集合
     */
    public DynamicObjectCollection getOrgDutyList() {
        QFilter defaultFilter = new QFilter("isbasetype", "=", "1");
        QFilter[] filters = new QFilter[]{defaultFilter};
        // propertyname is returned under the alias property.
        return QueryServiceHelper
                .query("bos_org_biz", "id,fnumber,propertyname property", filters);
    }

    /**
     * 获取业务组织过滤条件
     *
     * @param orgFunction 组织职能
     * @return 过滤条件，无对应属性时返回null
     */
    public QFilter getBizOrgFilter(String orgFunction) {

        if (StringUtils.isBlank(orgFunction)) {
            log.info("[getBizOrgFilter]\u83b7\u53d6\u4e1a\u52a1\u7ec4\u7ec7\u8fc7\u6ee4\u6761\u4ef6\u65f6\uff0c\u53c2\u6570\u4e3a\u7a7a\u3002");
            return null;
        }

        String propertyname = this.getBizOrgPropertyName(orgFunction);
        if (StringUtils.isBlank(propertyname)) {
            return null;
        }

        // The filter requires the org's flag property to be true. A null return means no function
        // restriction can be built, and getBizOrgDataSet then uses otherFilter alone.
        return new QFilter(propertyname, "=", Boolean.TRUE);
    }

    /**
     * 获取组织对应属性的组织ID，如：获取业务组织等等
     *
     * @param orgFunction 组织职能
     * @param otherFilter 其他的过滤条件
     * @param orderBy     排序条件
     * @param top         返回数据行数限制
     * @return 组织ID集合
     */
    public List<Long> getBizOrgIds(String orgFunction, QFilter otherFilter, String orderBy, int top) {
        return this.getBizOrgIds(orgFunction, otherFilter, orderBy, -1, top);
    }

    /**
     * 获取组织对应属性的组织ID，如：获取业务组织等等
     *
     * @param orgFunction  组织职能
     * @param otherFilter  其他的过滤条件
     * @param orderBy      需要排序的条件
     * @param from         数据访问起始记录行，-1表示不指定
     * @param length       返回数据行数限制
     * @return 组织ID集合
     */
    public List<Long> getBizOrgIds(String orgFunction, QFilter otherFilter, String orderBy, int from, int length) {
        // from = -1 in the overload above means no offset.
        List<Long> orgIds = new ArrayList<Long>(10000);
        try (DataSet dataSet = this.getBizOrgDataSet(orgFunction, otherFilter, "id", orderBy, from, length)) {
            for (Row row : dataSet) {
                orgIds.add(row.getLong("id"));
            }
        }
        return orgIds;
    }

    /**
     * 获取组织对应属性的组织，如：获取业务组织等等
     *
     * @param orgFunction      组织职能
     * @param otherFilter      其他的过滤条件
     * @param selectProperties 组织基础视图的属性
     * @param orderBy          排序条件
     * @param top              返回数据行数限制
     * @return 组织数据集
     */
    public DynamicObjectCollection getBizOrgs(String orgFunction, QFilter otherFilter, String selectProperties,
            String orderBy, int top) {
        return this.getBizOrgs(orgFunction, otherFilter, selectProperties, orderBy, -1, top);
    }

    /**
     * 获取组织对应属性的组织，如：获取业务组织等等
     *
     * @param orgFunction      组织职能
     * @param otherFilter      其他的过滤条件
     * @param selectProperties 组织基础视图的属性
     * @param orderBy          需要排序的条件
     * @param from             数据访问起始记录行，-1表示不指定
     * @param length           返回数据行数限制
     * @return 组织数据集
     */
    public DynamicObjectCollection getBizOrgs(String orgFunction, QFilter otherFilter, String selectProperties,
            String orderBy, int from, int length) {
    	try(DataSet dataSet = this.getBizOrgDataSet(orgFunction, otherFilter, selectProperties, orderBy, from, length)) {
    		return ORMUtil.toDynamicObjectCollection(dataSet, "bos_org");
    	}
    }

    private DataSet getBizOrgDataSet(String orgFunction, QFilter otherFilter, String selectProperties, String orderBy,
            int from, int length) {
        // Either side may be null; if both are, a null filter is passed on.
        QFilter orgFilter = this.getBizOrgFilter(orgFunction);
        if (orgFilter == null) {
            orgFilter = otherFilter;
        } else if (otherFilter != null) {
            orgFilter = orgFilter.and(otherFilter);
        }

        return this.getOrgDataSet(selectProperties, orgFilter, orderBy, from, length);
    }

    /**
     * 根据组织级次获取组织数据
     *
     * @param orgViewNumber   组织视图
     * @param level           组织级次
     * @param includeDisable  是否包含禁用组织
     * @param includeFreeze   是否包含冻结组织
     * @return 组织ID集合
     */
    public List<Long> getOrgByLevel(String orgViewNumber, int level, boolean includeDisable, boolean includeFreeze) {
        // A blank view or a level below 1 returns empty without querying. The enable and freeze
        // conditions are AND-ed onto the level condition, so the filter array keeps two elements.
        if (StringUtils.isBlank(orgViewNumber) || level < 1) {
            return new ArrayList<>(0);
        }
        List<Long> filterOrgIds = new ArrayList<Long>();
        QFilter viewFilter = new QFilter("view.number", "=", orgViewNumber);
        QFilter levelFilter = new QFilter("level", "=", level);
        if (!includeDisable) {
            QFilter enableFilter = new QFilter(FILTER_PRO_ORG_ENABLE, "=", Boolean.TRUE);
            levelFilter = levelFilter.and(enableFilter);
        }
        if (!includeFreeze) {
            QFilter freezeFilter = new QFilter("isfreeze", "=", Boolean.FALSE);
            levelFilter = levelFilter.and(freezeFilter);
        }
        QFilter[] filters = new QFilter[] { viewFilter, levelFilter };
        try (DataSet ds = QueryServiceHelper.queryDataSet("OrgServiceQueryImpl.getOrgByLevel",
                "bos_org_structure", "org", filters, "")) {
            for (Row row : ds) {
                filterOrgIds.add(row.getLong("org"));
            }
        }
        return filterOrgIds;
    }

    /**
     * 获取法人组织
     *
     * @param includeDisable 是否包含禁用
     * @return 法人组织信息（ID、编码、名称）
     */
    public List<Map<String, Object>> getCorporateOrg(boolean includeDisable) {
        // Selects orgs whose pattern type is "1" or "2". Each result map holds id, number and
        // name, with id taken from the primary key.
        QFilter patternTypeFilter = new QFilter("orgpattern.patterntype", "in", new String[] { "1", "2" });
        if (!includeDisable) {
            patternTypeFilter = patternTypeFilter.and(new QFilter("enable", "=", Boolean.TRUE));
        }
        QFilter[] filters = new QFilter[]{patternTypeFilter};

        Map<Object, DynamicObject> orgObjMap = BusinessDataServiceHelper.loadFromCache("bos_org",
                "id,number,name", filters);
        if (CollectionUtils.isEmpty(orgObjMap)) {
            return new ArrayList<>(0);
        }
        // 整理组织数据获得规定格式
        List<Map<String, Object>> orgList = new ArrayList<>(orgObjMap.size());
        for (DynamicObject orgObj : orgObjMap.values()) {
            Map<String, Object> orgMap = new HashMap<>(3);
            orgMap.put("id", orgObj.getPkValue());
            orgMap.put("number", orgObj.get("number"));
            orgMap.put("name", orgObj.get("name"));
            orgList.add(orgMap);
        }
        return orgList;
    }

    /**
     * 从有限组织中过滤进行了某种职能的组织ID集合
     *
     * @param orgIds                 组织集合
     * @param orgViewNumber          组织职能
     * @param customOrgFilter        自定义过滤条件
     * @param orderBy                排序规则
     * @param top                    前Top条数
     * @return 进行了职能的组织集合
     */
    public List<Long> filterOrgDuty(List<Long> orgIds, String orgViewNumber, QFilter customOrgFilter, String orderBy,
                                    int top) {
        // top 0 means nothing is wanted and returns empty. A view number that does not resolve
        // returns a copy of the input, unfiltered.
        if (orgIds == null || orgIds.isEmpty() || top == 0) {
            return new ArrayList<>(0);
        }
        long viewId = getViewIdByNumber(orgViewNumber);
        if (viewId == 0) {
            return new ArrayList<>(orgIds);
        }
        List<Long> filterOrgIds = new ArrayList<Long>(orgIds.size());
        // The single-org path reads the cached structure row and does not use orderBy or top;
        // org_id is the id column of the org reference.
        if (customOrgFilter == null && orgIds.size() == 1) {
            // 单个组织时直接查询结构视图
            QFilter viewFilter = new QFilter("view", "=", viewId);
            QFilter orgFilter = new QFilter("org", "=", orgIds.get(0));
            QFilter[] filters = new QFilter[] { viewFilter, orgFilter };
            DynamicObject structureObj =
                    BusinessDataServiceHelper.loadSingleFromCache("bos_org_structure", "org", filters);
            if (structureObj != null) {
                filterOrgIds.add(structureObj.getLong("org_id"));
            }
        } else {
            // Other cases query bos_org joined to its structure rows in the view, AND-ed with the
            // custom filter.
            QFilter viewFilter = new QFilter("structure.view", "=", viewId);
            viewFilter = addFilter(viewFilter, customOrgFilter);
            filterOrgDuty(orgIds, filterOrgIds, viewFilter, orderBy, top);
        }
        return filterOrgIds;
    }

    private void filterOrgDuty(List<Long> orgIds,
                               List<Long> filterOrgIds,
                               QFilter viewFilter,
                               String orderBy,
                               int top) {
        int inThreshold = getInThreshold();
        // At or above the threshold, every org of the view is scanned in order and checked against
        // a HashSet of the ids. The scan stops once top ids are collected, when top is positive.
        if (inThreshold != -1 && orgIds.size() >= inThreshold) {
            // in语法超越数量限制时，全查出来在内存做匹配
            log.info("OrgServiceQueryImpl#filterOrgDuty orgIds size = {}", orgIds.size());
            Set<Long> orgIdsSet = new HashSet<>(orgIds);
            try (DataSet orgDataSet = this.getOrgDataSet("id", viewFilter, orderBy, -1)) {
                for (Row row : orgDataSet) {
                    Long id = row.getLong("id");
                    if (!orgIdsSet.contains(id)) {
                        continue;
                    }
                    filterOrgIds.add(id);
                    if (top > 0 && filterOrgIds.size() >= top) {
                        break;
                    }
                }
            }
            log.info("OrgServiceQueryImpl#filterOrgDuty filterOrgIds size = {}", filterOrgIds.size());
            return;
        }
        // Below the threshold the ids go into an in condition, and top is passed to the query as
        // its row limit.
        QFilter orgFilter = new QFilter("id", "in", orgIds);
        viewFilter = viewFilter.and(orgFilter);
        try (DataSet orgDataSet = this.getOrgDataSet("id", viewFilter, orderBy, top)) {
            for (Row row : orgDataSet) {
                filterOrgIds.add(row.getLong("id"));
            }
        }
    }

    /**
     * 从有限组织中过滤某种状态的组织ID集合
     *
     * @param orgIds                 组织集合
     * @param viewId                 组织视图ID
     * @param isFilterDisable        是否过滤禁用
     * @param isFilterFreeze         是否过滤冻结
     * @return 过滤后的组织集合
     */
    public List<Long> filterOrg(List<Long> orgIds, long viewId, boolean isFilterDisable, boolean isFilterFreeze) {
        // Empty input returns empty without querying.
        if (orgIds == null || orgIds.isEmpty()) {
            return new ArrayList<>(0);
        }
        List<Long> filterOrgIds = new ArrayList<Long>(orgIds.size());
        QFilter viewFilter = new QFilter("structure.view", "=", viewId);
        QFilter orgFilter = new QFilter("id", "in", orgIds);
        if (isFilterDisable) {
            QFilter enableFilter = new QFilter("enable", "=", true);
            viewFilter.and(enableFilter);
        }
        if (isFilterFreeze) {
            QFilter freezeFilter = new QFilter("structure.isfreeze", "=", false);
            viewFilter.and(freezeFilter);
        }
        
        // Reads bos_org ids with a structure row in the view that are among orgIds. There is no
        // row limit (-1), and the default org sort order applies because orderBy is empty.
        try(DataSet orgDataSet = this.getOrgDataSet("id", viewFilter.and(orgFilter), "", -1)) {
        	for (Row row : orgDataSet) {
            	filterOrgIds.add(row.getLong("id"));
            }
		}
        return filterOrgIds;
    }

    /**
     * AND that tolerates nulls: a null source returns addFilter as is, a null addition returns the
     * source, and both null give null.
     */
    private QFilter addFilter(QFilter srcFilter, QFilter addFilter) {
        if (srcFilter == null) {
            srcFilter = addFilter;
        } else if (addFilter != null) {
            srcFilter = srcFilter.and(addFilter);
        }
        return srcFilter;
    }

    /**
     * top becomes the length, with no offset.
     */
    private DataSet getOrgDataSet(String selectFields, QFilter filter, String orderBy, int top) {
        return this.getOrgDataSet(selectFields, filter, orderBy, -1, top);
    }

    @SuppressWarnings("deprecation")
    private DataSet getOrgDataSet(String selectFields, QFilter filter, String orderBy, int from, int length) {
        // A blank selection defaults to id, and a blank ordering defaults to
        // OrgUtils.getOrgSortFields().
        if (StringUtils.isBlank(selectFields)) {
            selectFields = "id";
        }
        QFilter[] filters = new QFilter[]{filter};
        if (StringUtils.isBlank(orderBy)) {
            orderBy = OrgUtils.getOrgSortFields();
        }
        ORM orm = ORM.create();
        // from == -1 selects the overload without an offset; any other value is passed on as the
        // start row.
        if (from == -1) {
            return orm.queryDataSet("OrgServiceQueryImpl.getOrgDataSet", "bos_org", selectFields, filters, orderBy, length);
        }
        return orm.queryDataSet("OrgServiceQueryImpl.getOrgDataSet", "bos_org", selectFields, filters, orderBy, from, length);
    }

    /**
     * 根据组织形态或者组织形态类型获取所属组织
     * @param viewIDOrNumber 组织视图ID或者组织视图编码，允许为空，默认视图ID为1
     * @param orgIds 需要查询的组织ID
     * @param isByPatternType 是否根据组织形态类型查询，true为是，false则根据组织形态
     * @param patternOrPatternTypes 组织形态或者组织形态类型，不能为空
     * @return 组织对应所属组织信息，key为组织ID，value为所属组织信息，所属组织信息包括：id、number、name、uniformsocialcreditcode、
     * firmname、address、representative、depositbank、bankaccount、taxregnum、taxpayertype
     */
    public Map<Long, Map<String, Object>> getOrgByPattern(Object viewIDOrNumber, Collection orgIds, boolean isByPatternType,
                                                          List<Object> patternOrPatternTypes) {
        log.info(String.format("\u6839\u636e\u7ec4\u7ec7\u5f62\u6001\u6216\u8005\u7ec4\u7ec7\u5f62\u6001\u7c7b\u578b\u83b7\u53d6\u6240\u5c5e\u7ec4\u7ec7\uff0c\u53c2\u6570\u4e3a\uff1aviewIDOrNumber\u3010%s\u3011orgIds\u3010%s\u3011isByPatternType\u3010%s\u3011patternOrPatternTypes\u3010%s\u3011",
                viewIDOrNumber, orgIds, isByPatternType, patternOrPatternTypes));
        // Empty org ids or patterns return empty. Otherwise every number along each org's long
        // number is collected, the numbers that belong to an enabled org of the requested pattern
        // are found, and each long number is walked from the org upward to the first such number.
        if (CollectionUtils.isEmpty(orgIds) || CollectionUtils.isEmpty(patternOrPatternTypes)) {
            return new HashMap<>(0);
        }
        // 查询组织信息
        int count = orgIds.size();
        Set<String> numbers = new HashSet<>(count);
        Map<Long, String> orgLongNumberMap = new HashMap<>(count);
        this.getOrgNumberAndLongNumber(viewIDOrNumber, orgIds, numbers, orgLongNumberMap);
        if (CollectionUtils.isEmpty(numbers)) {
            return new HashMap<>(0);
        }

        // 查询所属组织信息
        Map<String, Map<String, Object>> numberOrgInfoMap =
                this.getOrgNumberBelongToOrgInfoMap(numbers, isByPatternType, patternOrPatternTypes);
        if (CollectionUtils.isEmpty(numberOrgInfoMap)) {
            return new HashMap<>(0);
        }
        // 匹配组织所属组织ID
        Map<Long, Map<String, Object>> belongToOrgInfoMap = new HashMap<>(count);
        for (Map.Entry<Long, String> orgEntry : orgLongNumberMap.entrySet()) {
            // 沿长编码由下往上查找所属组织，存在找不到的情况
            String[] numberArr = orgEntry.getValue().split("!");
            Map<String, Object> orgInfoMap = null;
            // Example: for "01!0101!010101" with only 0101 matching, the walk checks 010101, then
            // 0101, and stops. An org whose chain has no match is left out of the result.
            for (int i = numberArr.length - 1; i >= 0; i--) {
                orgInfoMap = numberOrgInfoMap.get(numberArr[i]);
                if (orgInfoMap != null) {
                    break;
                }
            }
            if (orgInfoMap != null) {
                belongToOrgInfoMap.put(orgEntry.getKey(), orgInfoMap);
            }
        }
        log.info("\u6839\u636e\u7ec4\u7ec7\u5f62\u6001\u6216\u8005\u7ec4\u7ec7\u5f62\u6001\u7c7b\u578b\u83b7\u53d6\u6240\u5c5e\u7ec4\u7ec7\uff0c\u7ed3\u679c\u4e3a\uff1a"+belongToOrgInfoMap);
        return belongToOrgInfoMap;
    }

    /**
     * 获取组织信息，主要包括长编码、所涉及组织编码集合
     * @param viewIDOrNumber 组织视图ID或者组织视图编码
     * @param orgIds 需要查询的组织ID
     * @param numbers 长编码所涉及组织编码集合
     * @param orgLongNumberMap 组织和长编码对应关系
     */
    private void getOrgNumberAndLongNumber(Object viewIDOrNumber, Collection orgIds, Set<String> numbers, Map<Long, String> orgLongNumberMap) {
        QFilter viewFilter;
        // A blank key uses view id 1. Only a Long is taken as an id; any other value is matched
        // against the view number.
        if (StringUtils.isBlank(viewIDOrNumber)) {
            viewFilter = new QFilter("view", "=", 1L);
        } else if (viewIDOrNumber instanceof Long) {
            viewFilter = new QFilter("view", "=", viewIDOrNumber);
        } else {
            viewFilter = new QFilter("view.number", "=", viewIDOrNumber);
        }
        String selectFields = "org,longnumber";
        QFilter orgFilter = new QFilter("org", "in", orgIds);
        QFilter[] filters = new QFilter[] { viewFilter, orgFilter };
        try (DataSet dataSet =
                     QueryServiceHelper.queryDataSet("OrgServiceQueryImpl.getOrgNumberAndLongNumber", "bos_org_structure",
                             selectFields,
                             filters, "")) {
            for (Row row : dataSet) {
                String longNumber = row.getString("longnumber");
                if (StringUtils.isBlank(longNumber)) {
                    continue;
                }
                orgLongNumberMap.put(row.getLong("org"), longNumber);
                String[] numberArr = longNumber.split("!");
                // All segments are gathered, the org's own number included, so an org can be its
                // own owner when it has the requested pattern.
                for (String number : numberArr) {
                    numbers.add(number);
                }
            }
        }
    }

    /**
     * 获取组织信息与所属组织信息对应关系
     * @param numbers 所涉及组织编码
     * @param isByPatternType 是否根据组织形态类型查询，true为是，false则根据组织形态
     * @param patternOrPatternTypes 组织形态或者组织形态类型
     * @return 组织信息与所属组织信息对应关系
     */
    private Map<String, Map<String, Object>> getOrgNumberBelongToOrgInfoMap(Set<String> numbers,
                                                                            boolean isByPatternType, List<Object> patternOrPatternTypes) {
        Map<String, Map<String, Object>> numberOrgMap = new HashMap<>(numbers.size());
        // Several columns are selected under aliases, such as ffirmname as firmname, so
        // genBelongToOrgInfo can read them by the short names.
        String selectFields = "id,number,name,uniformsocialcreditcode,ffirmname firmname,"
                + "faddress address,frepresentative representative,depositbank,bankaccount,"
                + "ftaxregnum taxregnum,taxpayertype";
        QFilter numberFilter = new QFilter("number", "in", numbers);
        if (isByPatternType) {
            numberFilter =
                    numberFilter.and(new QFilter("orgpattern.patterntype", "in", patternOrPatternTypes));
        } else {
            // Patterns are compared by id, so each value is converted through its string form to
            // Long; a non-numeric value makes Long.valueOf throw NumberFormatException.
            List<Long> patternIds = new ArrayList<>(patternOrPatternTypes.size());
            for (Object patternId : patternOrPatternTypes) {
                patternIds.add(Long.valueOf(patternId.toString()));
            }
            numberFilter =
                    numberFilter.and(new QFilter("orgpattern", "in", patternIds));
        }
        // Only enabled orgs can be owners.
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        QFilter[] filters = new QFilter[] { numberFilter, enableFilter };
        try (DataSet dataSet =
                     QueryServiceHelper.queryDataSet("OrgServiceQueryImpl.getOrgNumberBelongToOrgInfoMap", "bos_org",
                             selectFields,
                             filters, "")) {
            for (Row row : dataSet) {
                numberOrgMap.put(row.getString("number"), genBelongToOrgInfo(row));
            }
        }
        return numberOrgMap;
    }

    /**
     * 生成组织所属组织返回信息
     * @param orgInfo 组织数据行
     * @return 所属组织信息
     */
    private Map<String, Object> genBelongToOrgInfo(Row orgInfo) {
        // Copies the eleven selected columns into a new map; the keys must match the aliases in
        // the selection above.
        Map<String, Object> returnOrgInfo = new HashMap<>(16);
        returnOrgInfo.put("id", orgInfo.get("id"));
        returnOrgInfo.put("number", orgInfo.get("number"));
        returnOrgInfo.put("name", orgInfo.get("name"));
        returnOrgInfo.put("uniformsocialcreditcode", orgInfo.get("uniformsocialcreditcode"));
        returnOrgInfo.put("firmname", orgInfo.get("firmname"));
        returnOrgInfo.put("address", orgInfo.get("address"));
        returnOrgInfo.put("representative", orgInfo.get("representative"));
        returnOrgInfo.put("depositbank", orgInfo.get("depositbank"));
        returnOrgInfo.put("bankaccount", orgInfo.get("bankaccount"));
        returnOrgInfo.put("taxregnum", orgInfo.get("taxregnum"));
        returnOrgInfo.put("taxpayertype", orgInfo.get("taxpayertype"));
        return returnOrgInfo;
    }

    /**
     * 获取组织的核算主体信息
     *
     * @param viewId 视图ID
     * @param orgIds 组织ID
     * @param isBizUnit 是否只查询业务实体，若为false，则核算组织和业务实体都查询
     * @param isSearchUpward 是否向上查询
     * @return 失败返回空集合，返回集合中key为组织ID，value为核算组织信息，包括id、number、name
     */
    public Map<Long, Map<String, Object>> getAccountingBizUnit(long viewId, List<Long> orgIds, boolean isBizUnit,
                                                               boolean isSearchUpward) {
        log.info(String.format("\u83b7\u53d6\u7ec4\u7ec7\u7684\u6838\u7b97\u4e3b\u4f53\u53c2\u6570\u4e3a\uff1a[\u89c6\u56feID-viewId]%s[\u7ec4\u7ec7ID-orgIds]%s[\u662f\u5426\u53ea\u67e5\u8be2\u4e1a\u52a1\u5b9e\u4f53-isBizUnit]%s[\u662f\u5426\u627e\u4e0a\u7ea7-isSearchUpward]%s",
                viewId, orgIds, isBizUnit, isSearchUpward));
        // Resolution runs in stages. For view 1, orgs linked through admin org relations are
        // settled first. Next come orgs that are accounting orgs themselves in view 10. Then, if
        // isSearchUpward is set, the nearest ancestor in the given view that is an accounting org
        // is used. Each stage removes what it settled from tempOrgIds, so later stages only see
        // the rest.
        Map<Long, Map<String, Object>> bizUnitMap = new HashMap<>(4);
        if (CollectionUtils.isEmpty(orgIds)) {
            return bizUnitMap;
        }

        // Copied so the removals below do not change the caller's list.
        List<Long> tempOrgIds = new ArrayList<>(orgIds);
        // 视图ID为1时，先通过组织关系查询核算主体
        if (1L == viewId) {
            bizUnitMap.putAll(this.getAccountingBizUnitByRelation(tempOrgIds, isBizUnit));
            tempOrgIds.removeAll(bizUnitMap.keySet());
            if (tempOrgIds.isEmpty()) {
                return bizUnitMap;
            }
        }

        // 第一次从传入的结构视图里查核算组织和当前视图
        // 第一个Key为视图ID，内层map的key为组织编码
        Map<Long, Map<String, DynamicObject>> viewOrgNumberObjMap = new HashMap<>(2);
        QFilter idFilter = new QFilter("id", "in", tempOrgIds);
        // Loads each remaining org with its structure rows and files them by org number under view
        // 10 and under the given view. With isBizUnit set, only view-10 rows flagged isbizunit are
        // kept.
        this.getAccountingBizUnitOrg(idFilter, viewId, viewOrgNumberObjMap, isBizUnit);
        // 所有组织不存在
        if (viewOrgNumberObjMap.isEmpty()) {
            return bizUnitMap;
        }

        Map<String, DynamicObject> accOrgNumberObjMap = viewOrgNumberObjMap.get(SCHEMA_ACCOUNTING_ID);
        // 查询结果中有核算组织
        if (!CollectionUtils.isEmpty(accOrgNumberObjMap)) {
            for (Map.Entry<String, DynamicObject> entry : accOrgNumberObjMap.entrySet()) {
                DynamicObject structureObj = entry.getValue();
                DynamicObject orgObj = structureObj.getDynamicObject("vieworg");
                // 数据不规范时会出现结果不存在的情况，忽略
                if (orgObj == null) {
                    continue;
                }
                long orgId = orgObj.getLong("id");
                // 在待查集合里则设置核算组织到结果集里
                if (tempOrgIds.remove(orgId)) {
                    this.generateAccountingBizUnit(bizUnitMap, orgId, orgObj);
                }
            }
            if (tempOrgIds.isEmpty()) {
                return bizUnitMap;
            }
        }

        // Without the upward search, orgs that are not accounting orgs themselves are absent from
        // the result.
        if (!isSearchUpward) {
            return bizUnitMap;
        }
        // 继续获取上级核算组织
        this.getAccountingBizUnit(viewId, tempOrgIds, isBizUnit, bizUnitMap, viewOrgNumberObjMap);
        return bizUnitMap;
    }

    private void getAccountingBizUnit(long viewId, List<Long> orgIds, boolean isBizUnit,
                                      Map<Long, Map<String, Object>> bizUnitMap,
                                      Map<Long, Map<String, DynamicObject>> viewOrgNumberObjMap) {
        // Works from the given view's structure rows collected by the first lookup; orgs already
        // settled are skipped.
        Map<String, DynamicObject> srcOrgNumberObjMap = viewOrgNumberObjMap.get(viewId);
        if (CollectionUtils.isEmpty(srcOrgNumberObjMap)) {
            log.info("\u83b7\u53d6\u4e1a\u52a1\u7ec4\u7ec7\u7684\u6838\u7b97\u4e3b\u4f53\u5931\u8d25\uff0c\u4e1a\u52a1\u5355\u5143\u4e0d\u5b58\u5728\uff1a" + viewId);
            return;
        }
        // 解析长编码
        Set<String> numbers = new HashSet<>(orgIds.size());
        Map<String, Map<String, Object>> orgNumberMap = new HashMap<>(orgIds.size());
        for (Map.Entry<String, DynamicObject> entry : srcOrgNumberObjMap.entrySet()) {
            DynamicObject structureObj = entry.getValue();
            DynamicObject orgObj = structureObj.getDynamicObject("vieworg");
            if (orgObj == null) {
                continue;
            }
            long orgId = orgObj.getLong("id");
            if (bizUnitMap.containsKey(orgId)) {
                continue;
            }
            // Each pending org's long number in the given view is split, and all segments across
            // orgs are then loaded in one query.
            String[] numberArr = structureObj.getString("longnumber").split("!");
            Map<String, Object> orgMap = new HashMap<>(2);
            orgMap.put("id", orgId);
            orgMap.put("number", numberArr);
            orgNumberMap.put(entry.getKey(), orgMap);
            numbers.addAll(Arrays.asList(numberArr));
        }

        // 查询长编码集合对应的核算组织
        viewOrgNumberObjMap = new HashMap<>(2);
        QFilter numberFilter = new QFilter("number", "in", numbers);
        this.getAccountingBizUnitOrg(numberFilter, viewId, viewOrgNumberObjMap, isBizUnit);
        if (CollectionUtils.isEmpty(viewOrgNumberObjMap)) {
            return;
        }
        Map<String, DynamicObject> numberAccountingObjMap = viewOrgNumberObjMap.get(SCHEMA_ACCOUNTING_ID);
        if (CollectionUtils.isEmpty(numberAccountingObjMap)) {
            return;
        }

        for (Map.Entry<String, Map<String, Object>> entry : orgNumberMap.entrySet()) {
            Map<String, Object> orgMap = entry.getValue();
            // 原长编码中由下往上反向查找
            String[] numberArr = (String[])orgMap.get("number");
            // Walks from the org itself up to the root and takes the first segment that is an
            // accounting org. Example: for "01!0101!010101" where only 01 qualifies, 010101 and
            // 0101 are checked, then 01 is set.
            for (int i = numberArr.length - 1; i >= 0; i--) {
                DynamicObject structureObj = numberAccountingObjMap.get(numberArr[i]);
                if (structureObj == null) {
                    continue;
                }
                // 匹配到核算组织则跳出，开始下一条
                long orgId = (long)orgMap.get("id");
                // generateAccountingBizUnit returns false only for a missing vieworg reference, in
                // which case the walk continues upward.
                if (this.generateAccountingBizUnit(bizUnitMap, orgId, structureObj.getDynamicObject("vieworg"))) {
                    break;
                }
            }
        }
    }

    /**
     * 通过组织关系获取相关的核算主体
     *
     * @param orgIds 组织ID
     * @param isBizUnit
     *            是否只查询业务实体，若为false，则核算组织和业务实体都查询
     * @return 核算组织信息，包括id、number、name
     */
    private Map<Long, Map<String, Object>> getAccountingBizUnitByRelation(List<Long> orgIds, boolean isBizUnit) {
        // 获取组织关系
        Map<Long, Set<Long>> adminOrgRelationMap =
                new OrgRelationService().getAdminOrgRelationMap(orgIds, false);
        // Relations come from OrgRelationService; with none, this stage settles nothing.
        if (CollectionUtils.isEmpty(adminOrgRelationMap)) {
            return new HashMap<>(0);
        }
        // 合并关系到一个集合里
        Set<Long> relationOrgIds = new HashSet<>(adminOrgRelationMap.size());
        for (Map.Entry<Long, Set<Long>> entry : adminOrgRelationMap.entrySet()) {
            relationOrgIds.addAll(entry.getValue());
        }

        // 在视图15下查询关联组织的核算实体
        Map<Long, Map<String, Object>> accountingBizUnit =
                this.getAccountingBizUnit(15L, new ArrayList<>(relationOrgIds), isBizUnit,
                        false);
        if (CollectionUtils.isEmpty(accountingBizUnit)) {
            return accountingBizUnit;
        }

        // ID与关联组织核算实体对应关系
        Map<Long, Map<String, Object>> adminAccountingBizUnitMap = new HashMap<>(accountingBizUnit.size());
        for (Map.Entry<Long, Set<Long>> entry : adminOrgRelationMap.entrySet()) {
            // 关联核算实体
            for (Long orgUnitId : entry.getValue()) {
                Map<String, Object> bizUnitMap = accountingBizUnit.get(orgUnitId);
                if (bizUnitMap == null) {
                    continue;
                }
                // 只取第一个匹配的核算实体
                adminAccountingBizUnitMap.put(entry.getKey(), bizUnitMap);
                break;
            }
        }
        return adminAccountingBizUnitMap;

    }

    private void getAccountingBizUnitOrg(QFilter filter, long baseViewId,
                                         Map<Long, Map<String, DynamicObject>> viewOrgNumberObjMap,
                                         boolean isBizUnit) {
        // structure is the org's collection of structure rows; each row's view and vieworg
        // references, long number and isbizunit flag are loaded with it.
        String selectFields =
                "id,number,structure,structure.view,structure.vieworg,structure.longnumber,structure.isbizunit";
        QFilter[] filters = new QFilter[]{filter};
        Map<Object, DynamicObject> orgObjMap =
                BusinessDataServiceHelper.loadFromCache("bos_org", selectFields, filters);
        if (CollectionUtils.isEmpty(orgObjMap)) {
            log.info("\u83b7\u53d6\u4e1a\u52a1\u7ec4\u7ec7\u7684\u6838\u7b97\u4e3b\u4f53\u5931\u8d25\uff0c\u7ec4\u7ec7\u4e0d\u5b58\u5728\uff1a" + filter);
            return;
        }

        // Both buckets are registered before filling, so any lookup that loads orgs leaves entries
        // for view 10 and the base view, possibly empty.
        Map<String, DynamicObject> numberAccStructureMap = new HashMap<>();
        viewOrgNumberObjMap.put(SCHEMA_ACCOUNTING_ID, numberAccStructureMap);
        Map<String, DynamicObject> numberBaseStructureMap = new HashMap<>();
        viewOrgNumberObjMap.put(baseViewId, numberBaseStructureMap);
        for (Map.Entry<Object, DynamicObject> entry : orgObjMap.entrySet()) {
            DynamicObject orgObj = entry.getValue();
            String number = orgObj.getString("number");

            DynamicObjectCollection structureObjCol = orgObj.getDynamicObjectCollection("structure");
            DynamicObject accountingObj = null;
            DynamicObject baseViewObj = null;
            for (DynamicObject structureObj : structureObjCol) {
                DynamicObject viewObj = structureObj.getDynamicObject("view");
                if (viewObj == null) {
                    continue;
                }
                long viewId = viewObj.getLong("id");
                if (SCHEMA_ACCOUNTING_ID == viewId) {
                    accountingObj = structureObj;
                    // 要查询业务实体时，需进行核算实体判断
                    if (structureObj.getBoolean("isbizunit") || !isBizUnit) {
                        numberAccStructureMap.put(number, structureObj);
                    }
                } else if (baseViewId == viewId) {
                    baseViewObj = structureObj;
                    numberBaseStructureMap.put(number, structureObj);
                }
                // Only one row per view is of interest, so the scan of an org's rows ends once
                // both are found.
                if (accountingObj != null && baseViewObj != null) {
                    break;
                }
            }

        }
    }

    /**
     * 生成核算实体
     *
     * @param mpCompanyMap  核算实体结果集合
     * @param orgId         组织ID
     * @param companyOrgObj 核算组织对象
     * @return 核算组织对象为空时返回false
     */
    private boolean generateAccountingBizUnit(Map<Long, Map<String, Object>> mpCompanyMap, long orgId,
                                              DynamicObject companyOrgObj) {
        if (companyOrgObj == null) {
            return false;
        }
        // The first accounting org recorded for an org wins; later calls still return true so the
        // upward walk stops.
        if (!mpCompanyMap.containsKey(orgId)) {
            Map<String, Object> mpCompany = new HashMap<>(4);
            mpCompany.put("id", companyOrgObj.getPkValue());
            mpCompany.put("number", companyOrgObj.get("number"));
            mpCompany.put("name", companyOrgObj.getString("name"));
            mpCompanyMap.put(orgId, mpCompany);
        }
        return true;
    }

    /**
     * 根据实体数据与组织对应关系，查询指定组织的移交组织
     *
     * @param bizId     实体数据ID
     * @param orgIds    组织ID
     *
     * @return key为组织ID，value为移交组织ID；未查找到时返回空集合
     */
    public Map<Long, Long> getHandoverOrgIds(long bizId, List<Long> orgIds) {
        // Reads bos_org_handover rows for the business record and the given orgs; org_id and
        // handoverorg_id are the id columns of the two references. If an org has several rows, the
        // one iterated last wins.
        QFilter bizFilter = new QFilter("biz", "=", bizId);
        QFilter orgFilter = new QFilter("org", "in", orgIds);
        QFilter[] filters = new QFilter[] { bizFilter, orgFilter };
        Map<Object, DynamicObject> objMap =
                BusinessDataServiceHelper.loadFromCache("bos_org_handover", "org,handoverorg", filters);
        if (objMap == null || objMap.isEmpty()) {
            return new HashMap<>(0);
        }
        Map<Long, Long> handoverOrgMap = new HashMap<>(objMap.size());
        for (Map.Entry<Object, DynamicObject> entry : objMap.entrySet()) {
            DynamicObject obj = entry.getValue();
            handoverOrgMap.put(obj.getLong("org_id"), obj.getLong("handoverorg_id"));
        }
        return handoverOrgMap;
    }

    /**
     * 获取云之家同步配置
     * @return 同步方式，无配置时返回0
     */
    public int getYzjConfigSyncMode() {
        IYzjUserService yzjUserService = YzjServiceFactory.getUserService();
        YzjConfig yzjConfig = yzjUserService.getConfig();
        // With no config the sync mode is reported as 0.
        if (yzjConfig != null) {
            return yzjConfig.getSyncMode();
        }
        return 0;
    }

    /**
     * 获取组织在指定组织视图方案下的结构信息
     *
     * @param orgIds      组织ID集合
     * @param viewIds     组织视图方案ID集合
     * @param viewNumbers 组织视图方案编码集合
     * @return key为组织ID，value中key为viewId或者viewnumber，value为结构信息；组织为空时返回空集合
     */
	public Map<Long, Map<Object, OrgStructureApiResult>> getOrgStructureInfo(Set<Long> orgIds, Set<Long> viewIds,
			Set<String> viewNumbers) {
		if (CollectionUtils.isEmpty(orgIds)) {
			return new HashMap<>(0);
		}

		// viewIds take precedence; viewNumbers are used only when no ids are given. With neither,
		// every view of the orgs is returned, keyed by view id.
		QFilter orgFilter = new QFilter("org", "in", orgIds);
		boolean isViewNumber = false;
		if (!CollectionUtils.isEmpty(viewIds)) {
			orgFilter = orgFilter.and(new QFilter("view", "in", viewIds));
		} else if (!CollectionUtils.isEmpty(viewNumbers)) {
			isViewNumber = true;
			orgFilter = orgFilter.and(new QFilter("view.number", "in", viewNumbers));
		}

		Map<Long, Map<Object, OrgStructureApiResult>> orgViewStructureMap = new HashMap<>(orgIds.size());

		String selectFields = "org,view,view.number,longnumber,fullname";
		try(DataSet dataSet = QueryServiceHelper.queryDataSet("OrgServiceQueryImpl.getOrgStructureInfo", "bos_org_structure",
				selectFields, new QFilter[] { orgFilter }, "")) {
			for (Row row : dataSet) {
				long orgId = row.getLong("org");
				long viewId = row.getLong("view");
				String viewNumber = row.getString("view.number");
				Map<Object, OrgStructureApiResult> viewStructureMap = orgViewStructureMap.computeIfAbsent(orgId,
						v -> new HashMap<>(16));
				// The inner key is a Long view id or a String view number, depending on which
				// filter was used, so callers must look it up with the same type. Example: with
				// viewIds {1} the key is Long 1, and with viewNumbers {"01"} it is "01".
				OrgStructureApiResult structure = viewStructureMap.computeIfAbsent(
						isViewNumber ? viewNumber : Long.valueOf(viewId), v -> new OrgStructureApiResult());
				structure.setOrgId(orgId);
				structure.setViewId(viewId);
				structure.setViewNumber(viewNumber);
				structure.setLongNumber(row.getString("longnumber"));
				structure.setFullName(row.getString("fullname"));
			}
		}

		return orgViewStructureMap;
	}

	/**
	 * 获取可选的组织职能列表
	 * @param customFilter 自定义过滤条件
	 * @return 每项为职能编码与名称的对应关系
	 */
	@SuppressWarnings("unchecked")
    public List<Map<String, String>> getOrgBizSelectorList(QFilter customFilter) {
		
		// Only enabled, selectable base-type functions are offered, loaded in fnumber order.
		QFilter isbasetypeFilter = new QFilter("isbasetype", "=", Boolean.TRUE);
		QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
		QFilter selectableFilter = new QFilter("selectable", "=", Boolean.TRUE);

		QFilter[] filters = new QFilter[] { isbasetypeFilter, enableFilter ,selectableFilter,customFilter};
		Map<Object, DynamicObject> orgBizMap = BusinessDataServiceHelper.loadFromCache("bos_org_biz","id,fnumber,fname",
				filters, "fnumber");
		
		if (orgBizMap==null || orgBizMap.isEmpty()) {
			return new ArrayList<>(0);
		}

		List<Map<String, String>> lstBizs = new ArrayList<Map<String, String>>(orgBizMap.size());
		for (DynamicObject orgBiz : orgBizMap.values()) {
			String sBizNumber = orgBiz.getString("fnumber");
			String sBizName = orgBiz.getString("fname");
			// Each element is a one-entry map from function number to name, rather than one
			// combined map, so each pair stays a separate list element.
			Map<String, String> mpBiz = new HashMap<>(1);
			mpBiz.put(sBizNumber, sBizName);
			lstBizs.add(mpBiz);
		}
		
		return lstBizs;
	}

    /**
     * 获取法定组织
     *
     * @param orgIds        指定查询法定组织OrgIds
     * @param includeDisabled 是否包含禁用
     * @param includeFrozen    是否包含冻结
     * @return 法定组织ids
     */
	public List<Long> getCorporationIds(Set<Long> orgIds, boolean includeDisabled, boolean includeFrozen) {

        // 查询视图17下的组织
        QFilter filter = new QFilter("structure.view", "=", 17L);

        //是否包含冻结
        if(!includeFrozen){
            // Freeze is checked through the org's structure rows, AND-ed onto the view 17
            // condition.
            filter = filter.and(new QFilter("structure.isfreeze", "=", Boolean.FALSE));
        }
        //是否包含禁用
        if(!includeDisabled){
            filter = filter.and(new QFilter("enable", "=", Boolean.TRUE));
        }

        List<Long> resultOrgIds;
        // Without org ids every matching org of view 17 is returned; with ids the result is
        // limited to those orgs.
        if(!CollectionUtils.isEmpty(orgIds)) {
            filter = filter.and(new QFilter("id", "in", orgIds));
            resultOrgIds = new ArrayList<>(orgIds.size());
        } else {
            resultOrgIds = new ArrayList<>(64);
        }
        
        try(DataSet dataSet =
                QueryServiceHelper.queryDataSet("OrgService.getCorporationOrgIds", "bos_org", "id", new QFilter[] { filter }, "")) {
        	 for (Row row : dataSet) {
                 resultOrgIds.add(row.getLong("id"));
             }
		}
        return resultOrgIds;
	}

	/**
	 * 获取组织归属法人
	 * @param orgIds 组织ID集合
	 * @return key为组织ID，value为归属法人ID
	 */
	public Map<Long, Long> getBelongCorporation(Set<Long> orgIds) {
		if (CollectionUtils.isEmpty(orgIds)) {
			return new HashMap<>();
		}
		Map<Long, Long> orgBelongCorporationMap = new HashMap<Long,Long>(orgIds.size());
		
		QFilter idFilter = new QFilter("id", "in", orgIds);
        QFilter[] filters = new QFilter[] { idFilter };
        DataSet dataSet = QueryServiceHelper.queryDataSet("OrgService.getBelongCorporation", "bos_org", "id,belongcorporation", filters, "");
        try {
        	 for (Row row : dataSet) {
         		Long belongCorporationId = row.getLong("belongcorporation");
         		// Only positive ids are kept, so orgs whose belongcorporation is 0 are absent from
         		// the map.
         		if(belongCorporationId > 0) {
         			orgBelongCorporationMap.put(row.getLong("id"), belongCorporationId);
         		}
             }
		}finally{
			dataSet.close();
		}
		
		return orgBelongCorporationMap;
	}

    /**
     * 根据指定组织查询参数返回所有组织对象<br>
     * 未指定查询字段时默认查询id
     * @param queryParam 组织查询参数
     * @return 组织对象集合
     */
	public DynamicObjectCollection get(OrgQueryParam queryParam) {
		// A null param yields an empty collection. Otherwise the param's filters, order, offset
		// and length go into one ORM query, and the rows are returned as plain dynamic objects.
		if (queryParam == null) {
			return new DynamicObjectCollection();
		}
		
		String selectProperties = queryParam.getSelectProperties();
		// Only a null selection falls back to id.
		if (selectProperties == null) {
			selectProperties = "id";
		}
		
		ORM orm = ORM.create();
		try (DataSet ds = orm.queryDataSet("OrgServiceQueryImpl.get","bos_org", selectProperties,
                queryParam.getFilters().toArray(new QFilter[queryParam.getFilters().size()]), queryParam.getOrderBy(),
                queryParam.getFrom(), queryParam.getLength())) {
            return orm.toPlainDynamicObjectCollection(ds);
        }
	}

}
