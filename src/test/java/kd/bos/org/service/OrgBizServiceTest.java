/*
 * Checks that adding orgs to the base data control strategy runs asynchronously yet logs each org
 * with the caller's user id.
 */
package kd.bos.org.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.org.OrgTestBase;

class OrgBizServiceTest extends OrgTestBase {

    @Test
    void runsTheHandlerOnAPoolThreadWithTheCallersContext() throws InterruptedException {
        RequestContext.get().setCurrUserId(42L);

        new OrgBizService().addOrgToBaseDataControlStrategy(15L, List.of(200L, 300L));

        String handled = "select fviewid || ':' || forgid || ':' || fuserid from t_bd_orgaddnewlog order by forgid";
        // Polls up to 100 times at 50 ms, about five seconds, until both log rows appear.
        for (int i = 0; i < 100 && column(handled).size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of("15:200:42", "15:300:42"), column(handled));
    }
}
