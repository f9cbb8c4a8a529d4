/*
 * Blocks an org from being used for the given views when a base data control strategy names it as
 * a creating org in an entry. The first matching row that has both a view name and a base data
 * name becomes a formatted message; otherwise the result is empty.
 */
package kd.bos.org.service;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgBizChecker;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 检查组织是否作为创建组织被基础资料管控策略引用
 */
public class BDCtrlStrategeDutyChecker implements IOrgBizChecker {

    private static final Log log = LogFactory.getLog(BDCtrlStrategeDutyChecker.class);
    private static final String ENTITY_BDCTRLSTRTGY = "bd_bdctrlstrtgy";
    private static final String ENTITY_DEF_BDCTRLSTRTGY = "bd_bddefctrlstrtgy";
    private static final String SYSTEM_TYPE = "bos-mservice-org";

    @Override
    public String batchCheckBizClear(long orgId, List<String> viewNumberList) {
        String selectFields = "basedataview.ctrlview.name,basedataview.basedata.name";
        //过滤条件
        QFilter basedataviewFilter = new QFilter("basedataview.ctrlview.number", "in", viewNumberList);
        QFilter orgFilter = new QFilter("entryentity.createorg", "=", orgId);
        QFilter[] filters = {basedataviewFilter, orgFilter};
        // The DataSet is closed by try-with-resources, including on the early return inside the
        // loop.
        try (DataSet ds = ORM.create().queryDataSet(BDCtrlStrategeDutyChecker.class.getName(), ENTITY_BDCTRLSTRTGY, selectFields, filters)) {
            for (Row r : ds) {
                String viewName = r.getString("basedataview.ctrlview.name");
                String basedataName = r.getString("basedataview.basedata.name");
                // Rows missing either name are skipped rather than reported, so a match with blank
                // names can still yield an empty result.
                if (StringUtils.isNotEmpty(viewName) && StringUtils.isNotEmpty(basedataName)) {
                    // The localized template takes the view name first and the base data name
                    // second.
                    return String.format(ResManager.getKDString("BDCtrlStrategeDutyChecker_1", SYSTEM_TYPE, new Object[0]), viewName, basedataName);
                }
            }
        }
        return "";
    }
}
