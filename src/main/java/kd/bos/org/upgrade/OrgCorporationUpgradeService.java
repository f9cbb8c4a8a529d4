/*
 * Brings the corporation flag in t_org_org into line with each organization's rows in structure
 * view 17 and adds view-17 rows for organizations that should have one. After two updates that
 * clear or set fiscorporation by whether a view-17 row exists, it loads the pattern ids of types 1
 * and 2, makes sure org 100000 has its own view-17 row, then inserts rows under org 100000 for
 * qualifying business and admin organizations in batches. Finally it recomputes the leaf and
 * summary flags of view 17. The map with org 100000's number and name is built first because every
 * new long number and full name is prefixed with them.
 */
package kd.bos.org.upgrade;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.base.utils.BaseBatchHandler;
import kd.bos.base.utils.IBaseBatchHandler;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgSeparation;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 组织的法人升级
 *
 * <br>
 * 变更内容：
 * <li>不在法人视图中的组织删除法人标识，在法人视图中的组织补充法人标识；</li>
 * <li>新增法人，生成法人全路径；</li>
 * <li>维护法人视图的叶子、汇总标识；</li>
 */
public class OrgCorporationUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(OrgCorporationUpgradeService.class);

    /**
     * 升级后，执行SQL语句之后
     * <br>
     * 校正组织的法人标识，并补充法人视图数据；
     *
     * @param ver         版本号
     * @param iteration   迭代
     * @param dbKey       数据库路由Key
     * @param sqlFileName SQL文件名
     * @return
     */
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // The level is warning, but on failure the result is filled and then KDBizException is
        // thrown, so callers get the exception rather than this result.
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        try {

            result.setLog("OrgCorporationUpgradeService upgrade start");

            // This update and the next one form a pair: one clears the flag where no view-17 row
            // exists, the other sets it where one does, so afterwards the flag matches row
            // presence, which the later queries on fiscorporation = '0' rely on.
            DB.execute(DBRoute.basedata, "update t_org_org set fiscorporation = '0' where fiscorporation = '1' and not exists(select 1 from t_org_structure s where s.fviewid = 17 and s.forgid = t_org_org.fid)");

            DB.execute(DBRoute.basedata, "update t_org_org set fiscorporation = '1' where fiscorporation = '0' and exists(select 1 from t_org_structure s where s.fviewid = 17 and s.forgid = t_org_org.fid)");

            // These pattern ids decide which organizations get a row in addCorporation and whether
            // the row inserted for org 100000 is frozen.
            List<Long> orgPatternIds = getOrgPatternIds();

            Map<String, Object> defaultRootMap = addRootCorporation(orgPatternIds);

            // 法人数据维护
            addCorporation(defaultRootMap, orgPatternIds);

            // 记录维护
            DB.execute(DBRoute.basedata, "update t_org_structure set fisleaf = '1',fisbizunit = '1',fisstatsum = '0' where fisleaf = '0' and fviewid = 17");
            // The update above turns every non-leaf view-17 row into a leaf business unit; this
            // one turns org 100000 back into a non-leaf summary row when some view-17 row has it
            // as parent, so the two must run in this order.
            DB.execute(DBRoute.basedata, "update t_org_structure set fisleaf = '0',fisbizunit = '0',fisstatsum = '1' where  fisleaf = '1' and fviewid = 17 and forgid = 100000 and EXISTS(select fparentid from (select c.fparentid,c.FVIEWID from t_org_structure c) as tmp where tmp.fviewid = t_org_structure.fviewid and t_org_structure.forgid = tmp.fparentid)");

            result.setLog("OrgCorporationUpgradeService upgrade finish");

            return result;
        } catch (Exception e) {
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            logger.error("OrgCorporationUpgradeService upgrade exception", e);

            throw new KDBizException(e.getMessage());
        }
    }

    private List<Long> getOrgPatternIds() {
        return DB.query(DBRoute.basedata, "select fid from t_org_pattern where fpatterntype in ('1', '2')", new ResultSetHandler<List<Long>>() {
            @Override
            public List<Long> handle(ResultSet resultSet) throws Exception {
                List<Long> orgPatternIds = new ArrayList<>(16);
                while (resultSet.next()) {
                    orgPatternIds.add(resultSet.getLong("fid"));
                }

                return orgPatternIds;
            }
        });
    }

    private Map<String, Object> addRootCorporation(List<Long> orgPatternIds) {
        Map<String, Object> defaultRootMap = new HashMap<>(16);

        {
            // The request language selects the localized name; the CASE falls back to the base
            // name when the localized one is null, empty or a single space.
            String lang = RequestContext.get().getLang().name();

            Object[] params = new Object[]{lang, 100000L};
            String sql = "SELECT A.FId id, A.FNumber number, CASE WHEN B.FName IS NULL THEN A.FName WHEN B.FName = '' THEN A.FName WHEN B.FName = ' ' THEN A.FName ELSE B.FName END name, A.FOrgPatternID orgpattern FROM t_ORG_ORG A LEFT JOIN t_ORG_ORG_L B ON B.FId=A.FId AND B.FLocaleId= ? WHERE A.FId = ?";
            DB.query(DBRoute.permission, sql, params, resultSet -> {
                while (resultSet.next()) {
                    defaultRootMap.put("id", resultSet.getLong("id"));
                    defaultRootMap.put("number", resultSet.getString("number"));
                    defaultRootMap.put("name", resultSet.getString("name"));
                    defaultRootMap.put("orgpattern", resultSet.getLong("orgpattern"));
                }

                return null;
            });
        }

        // The insert happens only when org 100000 is unflagged and has no view-17 row; returning
        // on the first row limits it to a single insert.
        DB.query(DBRoute.basedata, "select o.fid from t_org_org o where o.fiscorporation = '0' and o.fid = ? and not exists(select 1 from t_org_structure os where os.fviewid = 17 and os.forgid = ?)", new Object[]{100000L, 100000L}, new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet resultSet) throws Exception {
                while (resultSet.next()) {
                    // The third insert parameter is the negation of this value and goes into
                    // FISFREEZE, so the row is frozen when org 100000's pattern is not among the
                    // ids of types 1 and 2.
                    boolean isCorporationType = orgPatternIds.contains(defaultRootMap.get("orgpattern"));
                    insertRootCorporation(defaultRootMap, isCorporationType);
                    return false; // 默认法人已插入，结束查询；
                }

                return true;
            }
        });

        return defaultRootMap;
    }

    private void insertRootCorporation(Map<String, Object> defaultRootMap, boolean isCorporationType) {
        Object name = defaultRootMap.get("name");

        Object[] params = new Object[]{defaultRootMap.get("number"), name, isCorporationType ? "0" : "1"};
        // Deleting the fixed id first lets the insert run again without a duplicate key. The row
        // sits at parent 0 and level 1, with org 100000's number as long number and its name as
        // full name.
        DB.execute(DBRoute.basedata, "DELETE FROM T_ORG_STRUCTURE WHERE FID = 2287181569882259666");
        DB.execute(DBRoute.basedata, "INSERT INTO T_ORG_STRUCTURE(FID,FMASTERID,FLONGNUMBER,FFULLNAME,FISFREEZE,FISSTATSUM,FISLEAF,FYZJORGID,FORGID,FVIEWID,FMODIFYTIME,FSTATUS,FYZJPARENTORGID,FENDDATE,FCREATORID,FISHR,FSEALUPTIME,FMODIFIERID,FCREATETIME,FSORTCODE,FISCTRLUNIT,FLEVEL,FSTARTDATE,FSORTNUMBER,FPARENTID,FENABLE,FNUMBER,FISBIZUNIT,FSEQ) VALUES (2287181569882259666,2287181569882259666,?,?,?,'1','0',' ',100000,17,{ts'2025-08-18  00:00:00'},'C',' ',{ts'2999-12-31  00:00:00'},1,'0',NULL,1,{ts'2025-08-18  00:00:00'},'1000001','1',1,{ts'2025-08-18  00:00:00'},1000001,0,'1',' ','0',17)", params);

        params = new Object[]{name};
        DB.execute(DBRoute.basedata, "DELETE FROM T_ORG_STRUCTURE_L WHERE FID = 2287181569882259666");
        // The language row stores a space as its name and the full name only under locale zh_CN.
        DB.execute(DBRoute.basedata, "INSERT INTO T_ORG_STRUCTURE_L(FPKID,FID,FNAME,FLOCALEID,FFULLNAME) VALUES ('54Z37T20H3DC',2287181569882259666,' ','zh_CN',?)", params);
        DB.execute(DBRoute.basedata, "update t_org_org set fiscorporation = '1' where fid = 100000");
    }

    private void addCorporation(Map<String, Object> defaultRootMap, List<Long> orgPatternIds) {
        // Without a pattern of type 1 or 2 no organization qualifies.
        if (orgPatternIds.isEmpty()) {
            return;
        }
        StringJoiner inSql = new StringJoiner(",");
        orgPatternIds.forEach((orgPatternId) -> {
            inSql.add(Long.toString(orgPatternId));
        });

        // Pattern ids become numeric literals in an IN list, and the shared clause drops any
        // organization that already has a view-17 row, so a rerun inserts nothing twice.
        String corporationSql = " and o.forgpatternid in (" + inSql + ") and not exists (select 1 from t_org_structure ts where ts.fviewid = 17 and ts.forgid = o.fid)";

        // 维护 组织单元【管理单元和业务单元】
        addOrgUnitCorporation(defaultRootMap, corporationSql);

        // 维护 行政组织【加行政视图】
        addAdminOrgCorporation(defaultRootMap, corporationSql);
    }

    private void addOrgUnitCorporation(Map<String, Object> defaultRootMap, String corporationSql) {
        // Business organizations (fisbizorg '1') qualify when they are enabled and unflagged.
        String sql = "select o.fid from t_org_org o where o.fiscorporation = '0' and o.fenable = '1' and o.fisbizorg = '1'" + corporationSql;
        batchAddCorporation(defaultRootMap, sql);

    }

    private void addAdminOrgCorporation(Map<String, Object> defaultRootMap, String corporationSql) {
        // Admin organizations (fisbizorg '0') also need an unfrozen row in view 1; if an
        // organization had several such rows, the id set in batchAddCorporation absorbs the
        // repeats.
        String sql = "select o.fid from t_org_org o inner join t_org_structure s on o.fid = s.forgid and s.fviewid = 1 and s.fisfreeze = '0' where o.fiscorporation = '0' and o.fenable = '1' and o.fisbizorg = '0'" + corporationSql;
        batchAddCorporation(defaultRootMap, sql);
    }

    private void batchAddCorporation(Map<String, Object> defaultRootMap, String sql) {
        // The set removes duplicate ids and doubles as the pending list: each id is removed when
        // its name row is read, so an id returned again is skipped.
        Set<Long> orgIds = new HashSet<>(1000);
        DB.query(DBRoute.basedata, sql, new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet resultSet) throws Exception {
                while (resultSet.next()) {
                    orgIds.add(resultSet.getLong("fid"));
                }

                return true;
            }
        });

        // 未找到要升级的法人
        if (orgIds.isEmpty())
            return;

        OrgSeparation orgSeparation = OrgUnitServiceHelper.getOrgSeparation();
        List<Object[]> orgParamsList = new ArrayList<>(1000);
        List<Object[]> structParamsList = new ArrayList<>(1000);

        // Each batch queries names with one placeholder per id after the language; for example,
        // three ids give params [lang, id1, id2, id3] and "in (?,?,?)".
        BaseBatchHandler.handle(new ArrayList<>(orgIds), new IBaseBatchHandler() {
            @Override
            public void Handle(List batchList) {
                StringJoiner inSQL = new StringJoiner(",", "(", ")");
                String lang = RequestContext.get().getLang().name();

                Object[] params = new Object[batchList.size() + 1];
                params[0] = lang;
                for (int i = 0; i < batchList.size(); i++) {
                    inSQL.add("?");
                    params[i + 1] = batchList.get(i);
                }

                String sql = "SELECT A.FId id, A.FNumber number, CASE WHEN B.FName IS NULL THEN A.FName WHEN B.FName = '' THEN A.FName WHEN B.FName = ' ' THEN A.FName ELSE B.FName END name FROM t_ORG_ORG A LEFT JOIN t_ORG_ORG_L B ON B.FId=A.FId AND B.FLocaleId= ? WHERE A.FId in " + inSQL;
                DB.query(DBRoute.permission, sql, params, resultSet -> {
                    while (resultSet.next()) {
                        // 加入行政组织时，需要过滤已加入的记录
                        long orgId = resultSet.getLong("id");
                        if (!orgIds.remove(orgId))
                            continue;

                        orgParamsList.add(new Object[]{orgId});
                        // The first two slots stay null for the structure id and master id, and
                        // number and name are replaced with prefixed values in insertCorporation,
                        // matching the five placeholders of the insert.
                        structParamsList.add(new Object[]{null, null, orgId, resultSet.getString("number"), resultSet.getString("name")});
                    }

                    return null;
                });

                if (orgParamsList.isEmpty())
                    return;

                insertCorporation(defaultRootMap, orgParamsList, structParamsList, orgSeparation);

                // Both lists are shared across batches, so clearing them after each insert keeps
                // rows from being written twice.
                orgParamsList.clear();
                structParamsList.clear();
            }
        });

    }

    private void insertCorporation(Map<String, Object> defaultRootMap, List<Object[]> orgParamsList, List<Object[]> structParamsList, OrgSeparation orgSeparation) {
        int count = structParamsList.size();

        List<Object[]> structLangParamsList = new ArrayList<>(count);

        // One long id per structure row and one string id per language row, used in the same index
        // order as structParamsList.
        long[] structureIds = DB.genLongIds("T_ORG_STRUCTURE", count);
        String[] structureLIds = DB.genStringIds("T_ORG_STRUCTURE_L", count);

        for (int i = 0; i < structParamsList.size(); i++) {
            Object[] params = structParamsList.get(i);

            long structureId = structureIds[i];
            params[0] = structureId; // id
            params[1] = structureId; // masterid

            Object number = params[3];
            Object name = params[4];
            // If org 100000's number were R and the long-number separator a dot, an organization
            // numbered A01 would get long number R.A01; full names are built the same way from
            // names.
            params[3] = defaultRootMap.get("number") + orgSeparation.getLongNumberSep() + number; // longnumber
            // fullname
            params[4] = defaultRootMap.get("name") + orgSeparation.getFullNameSep() + name;

            structLangParamsList.add(new Object[]{structureId, structureLIds[i], params[4]});
        }

        // OrgStructure
        DB.executeBatch(DBRoute.basedata, "INSERT INTO T_ORG_STRUCTURE (FVIEWID,FID,FMASTERID,FORGID,FLONGNUMBER,FFULLNAME,FSORTCODE,FSORTNUMBER,FLEVEL,FISFREEZE,FPARENTID,FISLEAF,FISSTATSUM,FYZJORGID,FMODIFYTIME,FSTATUS,FYZJPARENTORGID,FENDDATE,FCREATORID,FISHR,FSEALUPTIME,FMODIFIERID,FCREATETIME,FISCTRLUNIT,FSTARTDATE,FENABLE,FNUMBER,FISBIZUNIT,FSEQ) VALUES (17,?,?,?,?,?,'2999999',2999999,2,'0',100000,'1','0',' ',{ts'2025-08-18  00:00:00'},'C',' ',{ts'2999-12-31  00:00:00'},1,'0',NULL,1,{ts'2025-08-18  00:00:00'},'1',{ts'2025-08-18  00:00:00'},'1',' ','1',17);", structParamsList);

        // OrgStructure_L
        DB.executeBatch(DBRoute.basedata, "INSERT INTO T_ORG_STRUCTURE_L(FID,FPKID,FFULLNAME,FNAME,FLOCALEID) VALUES (?,?,?,' ','zh_CN')", structLangParamsList);
        // Once flagged, these organizations fall outside the fiscorporation = '0' queries on a
        // later run.
        DB.executeBatch(DBRoute.basedata, "update t_org_org set fiscorporation = '1' where fid = ?", orgParamsList);
    }
}
