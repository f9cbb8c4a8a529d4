/*
 * Checks the org change operations of IOrgService against the rows they leave: deleting leaf orgs,
 * disabling and enabling orgs and single views, freezing and unfreezing per view with change
 * records and an optional message, switching the HR flag, and adding or removing admin charge
 * orgs. Invalid ids report their failure on their own param, while the valid params in the same
 * call still apply.
 */
package kd.bos.org.service;

import static kd.bos.org.service.OrgServiceSaveTest.add;
import static kd.bos.org.service.OrgServiceSaveTest.adminChargeOrgs;
import static kd.bos.org.service.OrgServiceSaveTest.leaf;
import static kd.bos.org.service.OrgServiceSaveTest.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.org.OrgTestBase;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.service.ServiceFactory;

class OrgServiceChangeTest extends OrgTestBase {
    private IOrgService service;

    @BeforeEach
    void getService() {
        service = ServiceFactory.getService(IOrgService.class);
    }

    /**
     * Each named view gets its own empty OrgDutyView, so no two views share a property map here.
     */
    private static OrgParam ref(long id, String... views) {
        OrgParam param = param(null, null, null, 0);
        param.setId(id);
        for (String view : views) {
            param.getMultiViewMap().put(view, new OrgDutyView());
        }
        return param;
    }

    /**
     * Names a single view by its number through setDuty instead of the view map.
     */
    private static OrgParam duty(long id, String duty) {
        OrgParam param = ref(id);
        param.setDuty(duty);
        return param;
    }

    private static String flag(String column, long viewId, long orgId) {
        // column is pasted into the SQL text, so callers pass fixed column names only.
        return (String) value("select " + column + " from t_org_structure where fviewid = ? and forgid = ?", viewId, orgId);
    }

    @Test
    void deletesLeafOrgsAndKeepsTheParentLeafFlagAndHistory() {
        long a = add(service, "A", "Alpha", "01", 100000);
        long c = add(service, "C", "Gamma", "01", a);
        // Id 0 is rejected with M00002, while c in the same list is still deleted.
        OrgParam invalid = ref(0);

        service.delete(List.of(ref(c), invalid));

        assertEquals(List.of(), column("select fid from t_org_structure where forgid = ?", c));
        assertEquals(List.of(), column("select fid from t_org_org where fid = ?", c));
        // With its only child gone, a is flagged as a leaf again in view 1.
        assertEquals("1", leaf(1, a));
        // The deleted structure row leaves exactly one history row with operation D.
        assertEquals(1L, value("select count(*) from t_org_structure_his where forgid = ? and foperation = 'D'", c));
        assertEquals("M00002", invalid.getMsg());
    }

    @Test
    void disablesAndEnablesOrgs() {
        long a = add(service, "A", "Alpha", "01", 100000);
        OrgParam unknown = ref(424242);

        service.disable(List.of(ref(a), unknown));
        assertEquals("0", value("select fenable from t_org_org where fid = ?", a));
        // Unknown id 424242 fails on its own param; a in the same call is still disabled.
        assertFalse(unknown.isSuccess());

        service.enable(List.of(ref(a)));
        assertEquals("1", value("select fenable from t_org_org where fid = ?", a));
    }

    @Test
    void freezesTheViewsEachParamNames() {
        service.addRoot(new OrgParam());
        service.addDutyRoot(param(null, null, "16", 0));
        long a = add(service, "A", "Alpha", "01", 100000);
        long b = add(service, "B", "Beta", "15", 100000);
        OrgParam mixed = param("C", "Gamma", "01", 100000);
        mixed.getMultiViewMap().put("15", mixed.getMultiViewMap().get("01"));
        service.add(mixed);
        long c = mixed.getId();

        // A param naming no views freezes only a's view 1 row.
        service.freeze(List.of(ref(a)));
        assertEquals("1", flag("fisfreeze", 1, a));

        OrgParam bizFreeze = ref(b, "15");
        service.freeze(List.of(bizFreeze));
        assertTrue(bizFreeze.isSuccess(), bizFreeze.getMsg());
        // Naming view 15 freezes only that row; b's view 16 row stays 0.
        assertEquals("1" + "0", flag("fisfreeze", 15, b) + flag("fisfreeze", 16, b));
        assertEquals(value("select fid from t_org_changerecord"), bizFreeze.getChangeRecordId());
        // The entry records org, view and a handover org of 0, since this param gives none.
        assertEquals(b + ":15:0", value("select forgid || ':' || fviewid || ':' || fhandoverorgid from t_org_changerecordentry"));

        service.freeze(List.of(ref(c, "01", "15")));
        // Both named views freeze, while c's view 16 row does not.
        assertEquals("1" + "1" + "0", flag("fisfreeze", 1, c) + flag("fisfreeze", 15, c) + flag("fisfreeze", 16, c));

        // For a, with no views named, the view 1 row is unfrozen; for b, both named views are.
        service.unFreeze(List.of(ref(a), ref(b, "15", "16")));
        assertEquals("000", flag("fisfreeze", 1, a) + flag("fisfreeze", 15, b) + flag("fisfreeze", 16, b));
    }

    @Test
    void messagesTheCreatorOfTheChangeRecordOnlyWhenAsked() {
        service.addRoot(new OrgParam());
        service.addDutyRoot(param(null, null, "16", 0));
        long a = add(service, "A", "Alpha", "15", 100000);
        long b = add(service, "B", "Beta", "15", 100000);
        long handover = add(service, "H", "Heir", "15", 100000);
        OrgParam quiet = ref(a, "15");
        quiet.getMultiViewMap().get("15").getPropertyMap().put("handoverOrgId", handover);
        service.freeze(List.of(quiet));
        // Without setSendChangeRecordMsg, the freeze sends no message.
        assertEquals(0L, value("select count(*) from t_msg_message"));

        // The recipient comes from the current context, so user 7 receives the message.
        RequestContext context = new RequestContext();
        context.setCurrUserId(7);
        RequestContext.set(context);
        OrgParam loud = ref(b, "15");
        loud.getMultiViewMap().get("15").getPropertyMap().put("handoverOrgId", handover);
        loud.setSendChangeRecordMsg(true);
        service.freeze(List.of(loud));

        assertEquals("1", flag("fisfreeze", 15, b));
        assertEquals(List.of("7:OrgFreezeOpPlugin_0"), column("select fuserid || ':' || ftitle from t_msg_message"));
        // The content link names the change record by pkId, followed by another parameter.
        assertTrue(((String) value("select fcontenturl from t_msg_message")).contains("pkId=" + loud.getChangeRecordId() + "&"));
    }

    @Test
    void enablesAndDisablesOneViewOfAnOrg() {
        long a = add(service, "A", "Alpha", "01", 100000);

        // One result comes back per param, valid or not; only a's view 1 row changes.
        OrgApiResult result = service.disableDuty(List.of(duty(a, "01"), duty(424242, "01"), duty(a, " ")));
        assertEquals("0", flag("fenable", 1, a));
        assertEquals(3, result.getResultList().size());

        OrgParam again = duty(a, "01");
        result = service.disableDuty(List.of(again));
        // Disabling a view that is already disabled fails with OrgService_17.
        assertEquals("OrgService_17", result.getResultList().get(0).getErrorMsg());
        assertFalse(again.isSuccess());

        service.enableDuty(List.of(duty(a, "01")));
        assertEquals("1", flag("fenable", 1, a));
    }

    @Test
    void switchesTheHrFlagOfTheAdminRowWithHistory() {
        long a = add(service, "A", "Alpha", "01", 100000);

        service.enableHR(List.of(ref(a)));
        assertEquals("1", flag("fishr", 1, a));
        // Turning the flag on writes one history row with operation U.
        assertEquals(1L, value("select count(*) from t_org_structure_his where forgid = ? and foperation = 'U'", a));

        service.disableHR(List.of(ref(a)));
        assertEquals("0", flag("fishr", 1, a));
    }

    @Test
    void updatesAdminChargeOrgs() {
        // true adds the row and false removes it; both calls return true.
        assertTrue(service.updateOrgPermission(100000, 5, "15", true));
        assertEquals(List.of("15:100000>5"), adminChargeOrgs());

        assertTrue(service.updateOrgPermission(100000, 5, "15", false));
        assertEquals(List.of(), adminChargeOrgs());
    }
}
