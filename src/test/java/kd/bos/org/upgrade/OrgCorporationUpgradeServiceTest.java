/*
 * Runs OrgCorporationUpgradeService's after-SQL step over orgs made with OrgTestBase helpers and
 * checks the view-17 structure rows and fiscorporation flags it leaves. ROOT_ROW is the fixed row
 * id the upgrade is expected to give the root in view 17.
 */
package kd.bos.org.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.org.OrgTestBase;
import kd.bos.service.upgrade.UpgradeResult;

class OrgCorporationUpgradeServiceTest extends OrgTestBase {
    private static final long ROOT_ROW = 2287181569882259666L;

    private UpgradeResult upgrade() {
        return new OrgCorporationUpgradeService().afterExecuteSqlWithResult("1.0", "1", "basedata", "org.sql");
    }

    @Test
    void addsTheRootAndQualifyingOrgsToViewSeventeen() {
        org(200, "B1", "Biz", 1, true);
        org(300, "A1", "Adm", 2, false);
        row(301, 1, 300, 100000, 2, "2000001", 2000001);
        org(400, "D1", "Dept", 3, false);
        row(401, 1, 400, 100000, 2, "2000002", 2000002);
        org(500, "C1", "Was", 3, true);
        // Org 500 starts flagged as a corporation; the last check expects the upgrade to clear
        // that flag.
        sql("update t_org_org set fiscorporation = '1' where fid = 500");

        assertTrue(upgrade().isSuccess());

        // Only A1 and B1 join the root in view 17, while D1 and C1 stay out.
        assertEquals(List.of("ROOT", "ROOT!A1", "ROOT!B1"),
            column("select flongnumber from t_org_structure where fviewid = 17 order by flongnumber"));
        String flags = "select fisfreeze || fisleaf || fisstatsum from t_org_structure where fviewid = 17 and forgid = ?";
        // The flags read freeze, leaf, statsum: the root is expected unfrozen, not a leaf and
        // summed, and B1 an unfrozen leaf.
        assertEquals("001", value(flags, 100000));
        assertEquals("010", value(flags, 200));
        assertEquals("Root_Biz", value("select ffullname from t_org_structure where fviewid = 17 and forgid = 200"));
        assertEquals("Root", value("select ffullname from t_org_structure_l where fid = ?", ROOT_ROW));
        assertEquals(List.of(100000L, 100000L), column("select fparentid from t_org_structure where fviewid = 17 and flevel = 2"));
        assertEquals(List.of(200L, 300L, 100000L), column("select fid from t_org_org where fiscorporation = '1' order by fid"));
    }

    @Test
    void goesOnWithoutCompanyPatterns() {
        org(200, "B1", "Biz", 1, true);
        sql("update t_org_pattern set fpatterntype = '3'");

        assertTrue(upgrade().isSuccess());

        // With every pattern's type set to '3', only the root's row is created, and it is frozen.
        assertEquals(List.of(ROOT_ROW), column("select fid from t_org_structure where fviewid = 17"));
        assertEquals("1", value("select fisfreeze from t_org_structure where fid = ?", ROOT_ROW));
    }
}
