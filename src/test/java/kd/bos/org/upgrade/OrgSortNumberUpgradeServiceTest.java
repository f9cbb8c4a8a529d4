/*
 * Checks that OrgSortNumberUpgradeService's before-SQL step fills in zero sort numbers in view 1
 * and view 15.
 */
package kd.bos.org.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.org.OrgTestBase;

class OrgSortNumberUpgradeServiceTest extends OrgTestBase {

    @Test
    void numbersUnsortedRowsByLevelAndPositionUnderTheirParent() {
        row(201, 1, 200, 100000, 2, "2000001", 0);
        row(301, 1, 300, 100000, 2, "2000002", 77);
        row(401, 1, 400, 100000, 2, "2000003", 0);
        row(501, 1, 500, 200, 3, "3000001", 0);
        row(202, 15, 200, 0, 1, "1000001", 0);

        assertTrue(new OrgSortNumberUpgradeService().beforeExecuteSqlWithResult("1.0", "1", "basedata", "org.sql").isSuccess());

        // The expected values read as level times 1,000,000 plus the row's place under its parent:
        // 401, third under the root, gets 2000003; 501, first under 200, gets 3000001; and 301
        // keeps its nonzero 77.
        assertEquals(List.of(2000001L, 77L, 2000003L, 3000001L, 1000001L, 1000001L),
            column("select fsortnumber from t_org_structure where fid in (100001, 201, 301, 401, 501, 202) order by fviewid, fid"));
    }
}
