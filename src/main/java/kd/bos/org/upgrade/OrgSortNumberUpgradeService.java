/*
 * Fills in sort numbers that are 0 in every organization structure view. For each view id from
 * bos_org_viewschema, getOrgStructureParam loads that view's structure rows ordered by sort code.
 * upgradeSortNumber then walks those rows in order, counts children per parent and batch-updates
 * only the rows whose sortnumber is 0. Errors are logged and reported in the returned result
 * instead of being thrown.
 */
package kd.bos.org.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.utils.OrgViewUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 组织排序号升级 - 解决产品排序号为0的问题
 */
public class OrgSortNumberUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(OrgSortNumberUpgradeService.class);

    /**
     * 执行SQL前，为各视图中排序号为0的组织补充排序号
     *
     * @param ver         版本号
     * @param iteration   迭代
     * @param dbKey       数据库路由Key
     * @param sqlFileName SQL文件名
     * @return
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            try(DataSet dataSet = QueryServiceHelper.queryDataSet("OrgSortNumberUpgradeService.bos_org_viewschema", "bos_org_viewschema", "id", new QFilter[]{},"")){
                for (Row row : dataSet) {
                    long viewId = row.getLong("id");
                    // Views are read and written one at a time, so an exception in one view ends
                    // the loop before any later view.
                    Map<Long, Map<String, Object>> orgStructureParam = getOrgStructureParam(viewId);
                    upgradeSortNumber(orgStructureParam);
                }
            }
            result.setSuccess(true);
            result.setLog("OrgSortNumberUpgradeService data update success");
        } catch (Exception e) {
            logger.warn("OrgSortNumberUpgradeService--beforeExecuteSqlWithResult", e);
            result.setErrorInfo(e.getMessage());
            result.setLog(e.getMessage());
            result.setSuccess(false);
        }

        logger.info("OrgSortNumberUpgradeService.end");
        return result;
    }

    private Map<Long, Map<String, Object>> getOrgStructureParam(long viewId) {
        String sql = "select fid,fparentid,flevel,fsortcode,fsortnumber from t_org_structure where fviewid = " + viewId + " order by fsortcode asc";
        return DB.query(DBRoute.basedata, sql, null, rs -> {
            // 保持按排序码的查询顺序
            Map<Long, Map<String, Object>> orgStructureParam = new LinkedHashMap<>(rs.getFetchSize());
            while (rs.next()) {
                Map<String, Object> param = new HashMap<>(3);
                param.put("parentid", rs.getLong("fparentid"));
                param.put("level", rs.getInt("flevel"));
                param.put("sortnumber", rs.getLong("fsortnumber"));
                orgStructureParam.put(rs.getLong("fid"), param);
            }
            return orgStructureParam;
        });
    }

    private void upgradeSortNumber(Map<Long, Map<String, Object>> orgStructureParam) {
        Map<Long, Integer> sortMap = new HashMap<>(orgStructureParam.size());
        List<Object[]> paramsList = new ArrayList<>(orgStructureParam.size());
        for (Map.Entry<Long, Map<String, Object>> orgStructureEntry : orgStructureParam.entrySet()) {
            long id = orgStructureEntry.getKey();
            Map<String, Object> paramMap = orgStructureEntry.getValue();
            long parentId = (long) paramMap.get("parentid");
            long sortNumber = (long) paramMap.get("sortnumber");
            int sort = 1;
            int level = (int) paramMap.get("level");

            // sortMap holds the last position given under each parent, so siblings A, B and C met
            // in sort code order get 1, 2 and 3.
            if (sortMap.get(parentId) != null) {
                sort = sortMap.get(parentId) + 1;
            }

            // The counter advances for every row, so if only B has sortnumber 0 it still gets
            // position 2, which is passed with its level to OrgViewUtils.getOrgSortCode; rows with
            // a nonzero sortnumber are left unchanged.
            if (sortNumber == 0) {
                paramsList.add(new Object[]{OrgViewUtils.getOrgSortCode(level, sort), id});
            }
            sortMap.put(parentId, sort);
        }

        // Nothing is written when no row in the view has sortnumber 0.
        if (CollectionUtils.isEmpty(paramsList)) {
            return;
        }

        String updateSql = "update t_org_structure set fsortnumber = ? where fid = ?";
        DB.executeBatch(DBRoute.basedata, updateSql, paramsList);
    }
}
