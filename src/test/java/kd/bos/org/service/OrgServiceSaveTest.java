/*
 * Drives IOrgService's add, update, move, root and view calls and checks their effect by reading
 * t_org_structure, t_org_org and t_perm_adminchargeorg back with SQL. The static helpers build an
 * OrgParam with at most one view and parent, add it while asserting success, and render an org's
 * structure rows as view:longnumber:fullname:level:leaf strings; OrgServiceSchemaTest reuses
 * param. The expectations show a root org with id 100000 already in place before each test, since
 * the org table holds one row when every request fails.
 */
package kd.bos.org.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.org.OrgTestBase;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.service.ServiceFactory;

class OrgServiceSaveTest extends OrgTestBase {
    private IOrgService service;

    @BeforeEach
    void getService() {
        service = ServiceFactory.getService(IOrgService.class);
    }

    /**
     * Puts a single OrgDutyView under the view number as key; with a null view the param has no
     * views at all, which the tests use for name-only updates and view-less failures.
     */
    static OrgParam param(String number, String name, String view, long parentId) {
        OrgParam param = new OrgParam();
        param.setNumber(number);
        param.setName(name);
        if (view != null) {
            OrgDutyView dutyView = new OrgDutyView();
            dutyView.setParentId(parentId);
            param.getMultiViewMap().put(view, dutyView);
        }
        return param;
    }

    /**
     * Fails the test at once, with the service's message, when the add is rejected, so callers
     * always get back a saved id.
     */
    static long add(IOrgService service, String number, String name, String view, long parentId) {
        OrgParam param = param(number, name, view, parentId);
        service.add(param);
        assertTrue(param.isSuccess(), param.getMsg());
        return param.getId();
    }

    /** view:longnumber:fullname:level:leaf of an org's rows, by view. */
    static List<Object> rows(long orgId) {
        // The || concatenation gives one string per view row, e.g. 1:ROOT!A:Root_Alpha:2:1 for A
        // under the root in view 1; ordering by fviewid lets multi-view results be compared as
        // lists.
        return column("select fviewid || ':' || flongnumber || ':' || ffullname || ':' || flevel || ':' || fisleaf "
            + "from t_org_structure where forgid = ? order by fviewid", orgId);
    }

    /**
     * fisleaf is read back as the strings "0" and "1".
     */
    static String leaf(long viewId, long orgId) {
        return (String) value("select fisleaf from t_org_structure where fviewid = ? and forgid = ?", viewId, orgId);
    }

    /**
     * Each entry reads viewtype:parent>org, ordered by the whole string.
     */
    static List<Object> adminChargeOrgs() {
        return column("select fviewtype || ':' || fparentid || '>' || forgid from t_perm_adminchargeorg order by 1");
    }

    @Test
    void addsAnOrgUnderTheRoot() {
        long id = add(service, "A", "Alpha", "01", 100000);

        // View number 01 is expected as view id 1, with A one level below ROOT and still a leaf,
        // while the root's view-1 row stops being a leaf.
        assertEquals(List.of("1:ROOT!A:Root_Alpha:2:1"), rows(id));
        assertEquals("0", leaf(1, 100000));
        // The new org is also expected under the root in the admin-charge table, with view type
        // 01.
        assertEquals(List.of("01:100000>" + id), adminChargeOrgs());
    }

    @Test
    void addsAFrozenControlUnitWithItsYzjOrgId() {
        OrgParam param = param("A", "Alpha", "01", 100000);
        param.setHandleFrozenOrg(true);
        param.setControlUnit(true);
        param.setYzjOrgId("yzj-1");

        service.add(param);

        // With all three flags set, the structure row is expected frozen, marked a control unit
        // and given a seal-up time, and the org row keeps the yzj id with fyzjimorted set to 1.
        assertTrue(param.isSuccess(), param.getMsg());
        assertEquals("1:1:TRUE", value("select fisfreeze || ':' || fisctrlunit || ':' || (fsealuptime is not null) "
            + "from t_org_structure where forgid = ?", param.getId()));
        assertEquals("yzj-1:1", value("select fyzjorgid || ':' || fyzjimorted from t_org_org where fid = ?", param.getId()));
    }

    @Test
    void addsAListWhereFailuresDoNotStopTheRest() {
        // addDutyRoot gives the root a row in view 16, which is why biz, sent with view 15 alone,
        // is expected in both views 15 and 16.
        service.addRoot(new OrgParam());
        service.addDutyRoot(param(null, null, "16", 0));
        OrgParam admin = param("A", "Alpha", "01", 100000);
        OrgParam biz = param("B", "Beta", "15", 100000);
        // sameNumber repeats A's number and sameCustom repeats custom's 777, so both must fail
        // while the rest of the list is still saved.
        OrgParam sameNumber = param("A", "Again", "01", 100000);
        OrgParam custom = param("C", "Gamma", "01", 100000);
        custom.setCustomOrgId(777);
        OrgParam sameCustom = param("D", "Delta", "01", 100000);
        sameCustom.setCustomOrgId(777);

        service.add(List.of(admin, biz, sameNumber, custom, sameCustom));

        assertTrue(admin.isSuccess() && biz.isSuccess() && custom.isSuccess(), admin.getMsg() + biz.getMsg() + custom.getMsg());
        assertEquals(777, custom.getId());
        assertFalse(sameNumber.isSuccess());
        // A duplicate's message starts with the clashing value, the number A here and 777 below,
        // followed by the same codes.
        assertEquals("A" + "M00067" + "M00018", sameNumber.getMsg());
        assertFalse(sameCustom.isSuccess());
        assertEquals("777" + "M00067" + "M00018", sameCustom.getMsg());
        assertEquals(List.of("15:ROOT!B:Root_Beta:2:1", "16:ROOT!B:Root_Beta:2:1"), rows(biz.getId()));
        // Root plus admin, biz and custom make four rows, so neither failure left an org behind.
        assertEquals(4L, value("select count(*) from t_org_org"));
    }

    @Test
    void renamesAndReparentsWithTheSubtreeFollowing() {
        long a = add(service, "A", "Alpha", "01", 100000);
        long b = add(service, "B", "Beta", "01", 100000);
        long c = add(service, "C", "Gamma", "01", a);

        // A null view sends no view map, so this update only renames; C's full name follows, but
        // its long number does not change.
        OrgParam rename = param(null, "Alef", null, 0);
        rename.setId(a);
        service.update(rename);
        assertTrue(rename.isSuccess(), rename.getMsg());
        assertEquals(List.of("1:ROOT!A!C:Root_Alef_Gamma:3:1"), rows(c));

        // With no number or name, addOrUpdate on an existing id only reparents A under B: A drops
        // to level 3 and stays a non-leaf because C moves with it, reaching level 4.
        OrgParam move = param(null, null, "01", b);
        move.setId(a);
        service.addOrUpdate(List.of(move));
        assertTrue(move.isSuccess(), move.getMsg());
        assertEquals(List.of("1:ROOT!B!A:Root_Beta_Alef:3:0"), rows(a));
        assertEquals(List.of("1:ROOT!B!A!C:Root_Beta_Alef_Gamma:4:1"), rows(c));
        assertEquals("0", leaf(1, b));
        assertTrue(adminChargeOrgs().contains("01:" + b + ">" + a));
    }

    @Test
    void addsViewsToThePresentRoot() {
        OrgParam root = new OrgParam();
        service.addRoot(root);
        assertEquals(100000, root.getId());
        // A second root request with another id (5) is refused rather than creating a second root.
        OrgParam other = param(null, null, null, 0);
        other.setId(5);
        service.addRoot(other);
        assertEquals("M00021", other.getMsg());

        OrgParam duty = param(null, null, "10", 0);
        service.addDutyRoot(duty);
        assertTrue(duty.isSuccess(), duty.getMsg());
        // View 15 is expected on the root without any call here adding it, next to view 1 and the
        // new view 10.
        assertEquals(List.of("1:ROOT:Root:1:1", "10:ROOT:Root:1:1", "15:ROOT:Root:1:1"), rows(100000));
    }

    @Test
    void addsByFullNameLevelByLevel() {
        OrgParam a = new OrgParam();
        a.setFullname("Root_A");
        OrgParam b = new OrgParam();
        b.setFullname("Root_A_B");
        OrgParam orphan = new OrgParam();
        orphan.setFullname("Root_X_Y");

        // b is listed before its parent a yet is expected under a, so list order does not decide
        // the order of adds.
        service.addByFullname(List.of(b, a, orphan));

        assertTrue(a.isSuccess() && b.isSuccess(), a.getMsg() + b.getMsg());
        assertEquals(a.getId(), value("select fparentid from t_org_structure where forgid = ?", b.getId()));
        // Root_X names no existing org, so orphan fails with the missing parent's full name in
        // brackets.
        assertEquals("M00116[Root_X]", orphan.getMsg());
    }

    @Test
    void movesAnOrgInOneView() {
        long a = add(service, "A", "Alpha", "01", 100000);
        long b = add(service, "B", "Beta", "01", 100000);
        long c = add(service, "C", "Gamma", "01", a);

        // Arguments are view id 1, the org C, its old parent A and its new parent B; A is left
        // childless and turns back into a leaf.
        service.move(1, c, a, b);

        assertEquals(List.of("1:ROOT!B!C:Root_Beta_Gamma:3:1"), rows(c));
        assertEquals("1", leaf(1, a));
        assertEquals("0", leaf(1, b));
    }

    @Test
    void addsAndDeletesAViewOfAnOrg() {
        service.addRoot(new OrgParam());
        long a = add(service, "A", "Alpha", "01", 100000);

        OrgParam addView = param(null, null, "15", 100000);
        addView.setId(a);
        // addDuty gives the existing org A view 15 under the root, and its long number, full name
        // and level match those in view 1.
        service.addDuty(List.of(addView));
        assertTrue(addView.isSuccess(), addView.getMsg());
        assertEquals(List.of("1:ROOT!A:Root_Alpha:2:1", "15:ROOT!A:Root_Alpha:2:1"), rows(a));

        OrgParam deleteView = param(null, null, "15", 0);
        deleteView.setId(a);
        // Removing A, the root's only child in view 15, makes the root a leaf there again.
        service.deleteDuty(List.of(deleteView));
        assertTrue(deleteView.isSuccess(), deleteView.getMsg());
        assertEquals(List.of("1:ROOT!A:Root_Alpha:2:1"), rows(a));
        assertEquals("1", leaf(15, 100000));
    }

    @Test
    void failsRequestsWithoutViewsOrWithUnknownParentsOrViews() {
        OrgParam noView = param("N", "None", null, 0);
        OrgParam noParent = param("P", "Lost", "01", 424242);
        OrgParam noSuchView = param("V", "Void", "99", 100000);
        OrgParam unknownOrg = param(null, "Ghost", null, 0);
        unknownOrg.setId(424243);

        // Each failure is reported on its own param; the unknown parent id and the unknown org id
        // both come back as M00058 with the id in brackets, and the view number 99 leads its
        // message.
        service.add(List.of(noView, noParent, noSuchView, unknownOrg));

        assertEquals("M00002", noView.getMsg());
        assertEquals("M00058[424242]", noParent.getMsg());
        assertEquals("99M00067M00016", noSuchView.getMsg());
        assertEquals("M00058[424243]", unknownOrg.getMsg());
        // Only the root remains, so none of the four requests wrote an org.
        assertEquals(1L, value("select count(*) from t_org_org"));
    }
}
