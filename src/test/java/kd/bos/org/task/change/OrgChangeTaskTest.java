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
        RequestContext.get().setCurrUserId(7L);

        new OrgChangeTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(List.of("1:E:OrgChangeTask_0:3:7", "2:E:OrgChangeTask_1:2:7", "3:A: :0:0", "4:B: :0:0"),
            column("select fid || ':' || fexecutionstatus || ':' || fresult || ':' || ffailcount || ':' || fmodifierid "
                + "from t_org_changerecord order by fid"));
    }
}
