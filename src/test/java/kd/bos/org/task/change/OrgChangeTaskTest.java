/*
 * Runs OrgChangeTask against change records inserted straight into t_org_changerecord and its
 * entry table, then reads back each record's status, counts and result and the org rows it
 * changed. record dates each record through Utils.getDate(dayOffset); the expectations show the
 * task touching only records at offset 0 with status A.
 */
package kd.bos.org.task.change;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.org.OrgTestBase;
import kd.bos.org.utils.Utils;

class OrgChangeTaskTest extends OrgTestBase {

    private static void record(long id, String changeType, int dayOffset, String status, int totalCount) {
        sql("insert into t_org_changerecord (fid, fchangetype, fexecutiondate, fexecutionstatus, ftotalcount) values (?, ?, ?, ?, ?)",
            id, changeType, new java.sql.Timestamp(Utils.getDate(dayOffset).getTime()), status, totalCount);
    }

    @Test
    void failsTodaysRecordsOfBlankAndUnknownTypes() {
        record(1, " ", 0, "A", 3);
        record(2, "nosuchtype", 0, "A", 2);
        record(3, " ", -1, "A", 4);
        record(4, " ", 0, "B", 5);
        sql("insert into t_sec_user (fid, fnumber) values (7, 'u7')");
        // The current user is set so the modifier id written by the task can be checked as 7.
        RequestContext.get().setCurrUserId(7L);

        new OrgChangeTask().execute(RequestContext.get(), new HashMap<>());

        // Blank and unknown types both fail every counted item (fail count equals total) with
        // their own result key; the earlier-dated record and the status-B record stay as inserted.
        assertEquals(List.of("1:E:OrgChangeTask_0:3:7", "2:E:OrgChangeTask_1:2:7", "3:A: :0:0", "4:B: :0:0"),
            column("select fid || ':' || fexecutionstatus || ':' || fresult || ':' || ffailcount || ':' || fmodifierid "
                + "from t_org_changerecord order by fid"));
    }

    @Test
    void carriesOutTodaysBusinessFreezeRecords() {
        long b = 200;
        long h = 300;
        org(b, "B", "Beta", 3, true);
        row(201, 15, b, 0, 1, "1000001", 1000001);
        row(202, 16, b, 0, 1, "1000001", 1000001);
        org(h, "H", "Handover", 3, true);
        record(1, "bizfreeze", 0, "A", 0);
        record(2, "bizfreeze", 0, "A", 0);
        // Record 1 freezes B in view 15 with H as the handover org; record 2 names org 424242,
        // which does not exist.
        sql("insert into t_org_changerecordentry (fid, frecordid, forgid, fviewid, fhandoverorgid) values "
            + "(11, 1, ?, 15, ?), (21, 2, 424242, 15, 0)", b, h);

        new OrgChangeTask().execute(RequestContext.get(), new HashMap<>());

        // Only B's view-15 row (201) is frozen and its view-16 row (202) is not, so the freeze
        // follows the entry's view.
        assertEquals("10", value("select fisfreeze from t_org_structure where fid = 201") + ""
            + value("select fisfreeze from t_org_structure where fid = 202"));
        // Record 1 completes with no failures, while record 2 ends in status E with one failure
        // and a not-found result; only record 1 writes a handover row, linking B, H and record 1.
        assertEquals(List.of("1:C:1:0:", "2:E:1:1:bos_org 424242 not found"),
            column("select fid || ':' || fexecutionstatus || ':' || ftotalcount || ':' || ffailcount || ':' || fresult "
                + "from t_org_changerecord order by fid"));
        assertEquals(List.of(b + ":" + h + ":1:115"),
            column("select forgid || ':' || fhandoverorgid || ':' || fchangerecordid || ':' || fbizid from t_org_handover"));
    }
}
