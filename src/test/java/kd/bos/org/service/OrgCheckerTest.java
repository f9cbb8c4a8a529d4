/*
 * Drives the admin org freeze checker and the control strategy duty checker against hand-inserted
 * rows and checks which message key each returns, an empty string meaning nothing blocks.
 */
package kd.bos.org.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.org.OrgTestBase;

class OrgCheckerTest extends OrgTestBase {

    @Test
    void adminOrgFreezeCheckerNamesWhatBlocksTheFreeze() {
        AdminOrgFreezeChecker checker = new AdminOrgFreezeChecker();
        sql("insert into t_sec_user (fid, fnumber, fname, fenable) values (2, 'u2', 'U2', '0')");
        sql("insert into t_sec_userposition (fid, fuserid, forgid) values (1, 2, 200)");
        sql("insert into t_sec_position (fid, fdptid, fenable) values (1, 200, '0')");
        // Only a disabled user and a disabled position point at org 200, so nothing blocks.
        assertEquals("", checker.checkBizClear(200));

        sql("insert into t_sec_userposition (fid, fuserid, forgid) values (2, 1, 200)");
        assertEquals("M00217", checker.checkBizClear(200));

        // With both a user position and an enabled position present, the position key is returned
        // instead of M00217.
        sql("insert into t_sec_position (fid, fdptid, fenable) values (2, 200, '1')");
        assertEquals("AdminOrgFreezeChecker_1", checker.checkBizClear(200));

        sql("delete from t_sec_userposition");
        // The enabled position alone still blocks, but under a different key.
        assertEquals("AdminOrgFreezeChecker_0", checker.checkBizClear(200));
    }

    @Test
    void dutyCheckerBlocksTheCreateOrgOfAStrategyInTheGivenViews() {
        BDCtrlStrategeDutyChecker checker = new BDCtrlStrategeDutyChecker();
        sql("insert into t_meta_entityobject (fid, fnumber, fname) values (1, 'bd_customer', 'Customer')");
        sql("insert into t_bd_basedataview (fid, fctrlviewid, fbasedataid) values (1, 15, 1)");
        sql("insert into t_bd_ctrlstrtgy (fid, fnumber, fbasedataviewid) values (1, 'S1', 1)");
        sql("insert into t_bd_ctrlstrtgyentry (fid, fstrategyid, fcreateorgid) values (1, 1, 200)");

        // The strategy's view 15 matches if any listed view is 15; other views, or another create
        // org, give an empty result.
        assertEquals("BDCtrlStrategeDutyChecker_1", checker.batchCheckBizClear(200, List.of("16", "15")));
        assertEquals("", checker.batchCheckBizClear(200, List.of("16")));
        assertEquals("", checker.batchCheckBizClear(300, List.of("15")));
    }
}
