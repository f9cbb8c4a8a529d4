/*
 * Checks that the org save event handler writes admin charge org rows from the change data carried
 * in the event, fails when a parent in that data is not a number, and, when the event carries only
 * business keys, grants from the stored structure rows of those orgs.
 */
package kd.bos.org.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.org.OrgTestBase;

class OrgPermEventServicePluginTest extends OrgTestBase {

    private static List<Object> adminChargeOrgs() {
        // Each row renders as view type, parent and org, such as 01:100000>200, sorted as text so
        // the expected order is fixed.
        return column("select fviewtype || ':' || fparentid || '>' || forgid from t_perm_adminchargeorg order by 1");
    }

    @Test
    void grantsTheNewParentsOfTheChangeData() {
        // Org 200 gains parent 100000 in views 1 and 15; org 300 moves to parent 200 in view 1
        // while its view 15 parent is unchanged, so three grants are expected, with view key 1
        // showing as type 01.
        String source = "{\"businesskeys\":[\"200\",\"300\"],\"variables\":{\"orgApiChangeData\":{"
            + "\"add\":{\"200\":{\"structure\":{\"add\":{\"1\":{\"viewparent\":{\"newValue\":100000}},"
            + "\"15\":{\"viewparent\":{\"newValue\":100000}}}}}},"
            + "\"update\":{\"300\":{\"structure\":{\"property\":{\"1\":{\"viewparent\":{\"newValue\":200,\"oldValue\":100000}},"
            + "\"15\":{\"viewparent\":{\"newValue\":100000,\"oldValue\":100000}}}}}}}}}";

        new OrgPermEventServicePlugin().handleEvent(new KDBizEvent("bos_org_save", source));

        assertEquals(List.of("01:100000>200", "01:200>300", "15:100000>200"), adminChargeOrgs());
    }

    @Test
    void failsTheEventWhenItsChangeDataCannotBeRead() {
        String source = "{\"businesskeys\":[\"200\"],\"variables\":{\"orgApiChangeData\":{"
            + "\"add\":{\"200\":{\"structure\":{\"add\":{\"1\":{\"viewparent\":{\"newValue\":\"Root\"}}}}}}}}}";

        assertThrows(NumberFormatException.class,
            () -> new OrgPermEventServicePlugin().handleEvent(new KDBizEvent("bos_org_save", source)));
    }

    @Test
    void grantsTheStoredParentsOfTheEventIds() {
        row(201, 1, 200, 100000, 2, "2000001", 0);
        row(202, 15, 200, 100000, 2, "2000001", 0);
        // The view 16 row yields no grant, as the expected list shows.
        row(203, 16, 200, 100000, 2, "2000001", 0);

        new OrgPermEventServicePlugin().handleEvent(new KDBizEvent("bos_org_save", "{\"businesskeys\":[\"200\"]}"));

        assertEquals(List.of("01:100000>200", "15:100000>200"), adminChargeOrgs());
    }
}
