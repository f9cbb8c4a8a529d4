/*
 * Exercises the org relation queries of IOrgService on relation rows inserted straight into
 * t_org_orgrelation between admin orgs and org units, all children of the root 100000. It covers
 * lookups in both directions, relation params whose default is the first match, the fallback to
 * the context org, authorization of admin orgs through permitted org units, and the accounting
 * unit found for an admin org.
 */
package kd.bos.org.service;

import static kd.bos.org.service.OrgServiceSaveTest.add;
import static kd.bos.org.service.OrgServiceSaveTest.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.org.OrgTestBase;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.service.ServiceFactory;

class OrgRelationServiceTest extends OrgTestBase {
    private IOrgService service;
    private long a1, a2, u1, u2, u3;

    /** Admin orgs a1, a2; org units u1, u2, u3; u1 relates to a1 then a2, u2 to a1. */
    @BeforeEach
    void orgs() {
        service = ServiceFactory.getService(IOrgService.class);
        service.addRoot(new OrgParam());
        service.addDutyRoot(param(null, null, "10", 0));
        service.addDutyRoot(param(null, null, "16", 0));
        // a1 and a2 go into view 01, u1 into 10, and u2 and u3 into 15, each under the root.
        a1 = add(service, "A1", "Admin one", "01", 100000);
        a2 = add(service, "A2", "Admin two", "01", 100000);
        u1 = add(service, "U1", "Unit one", "10", 100000);
        u2 = add(service, "U2", "Unit two", "15", 100000);
        u3 = add(service, "U3", "Unit three", "15", 100000);
    }

    private static void relate(long fromOrg, long toOrg) {
        // The id comes from the database sequence; the type relation id is the same for every row.
        sql("insert into t_org_orgrelation (fid, ftyperelationid, ffromorgid, ftoorgid) values "
            + "(next value for t_bos_idseq, 585511977942548480, ?, ?)", fromOrg, toOrg);
    }

    private void relateAll() {
        relate(u1, a1);
        relate(u1, a2);
        relate(u2, a1);
    }

    @Test
    void findsAdminOrgsAndOrgUnitsEitherWay() {
        assertFalse(service.isDistributedDepartment());
        relateAll();

        assertTrue(service.isDistributedDepartment());
        // u3 has no relation, and a1, reached from both u1 and u2, appears once.
        assertEquals(List.of(a1, a2), service.getAdminOrgRelation(List.of(u1, u2, u3), true));
        // The root 100000 has no relation, so it gets no key.
        assertEquals(Map.of(a1, Set.of(u1, u2), a2, Set.of(u1)),
            service.getAdminOrgRelationMap(List.of(a1, a2, 100000L), false));
        assertEquals(List.of(), service.getAdminOrgRelation(List.of(), false));
    }

    @Test
    void findsRelatedOrgsBetweenFunctionsWithOrWithoutTheOrgItself() {
        OrgParam both = param("X", "Both", "01", 100000);
        // X shares one OrgDutyView between views 01 and 15, so it can sit on both sides of a
        // relation.
        both.getMultiViewMap().put("15", both.getMultiViewMap().get("01"));
        service.add(both);
        long x = both.getId();
        relateAll();
        relate(u2, x);

        assertEquals(List.of(a1, a2), service.getAllToOrg("15", "01", u1, true));
        // With true the starting org X comes first, ahead of u2, which relates to it.
        assertEquals(List.of(x, u2), service.getFromOrgs("01", x, "15", true));
        assertEquals(List.of(u2), service.getFromOrgs("01", x, "15", false));
        assertEquals(List.of(), service.getAllToOrg("01", "15", a1, false));
        assertEquals(a1, service.getToOrg("15", "01", u2, false));
        // x is itself in view 15, so with true it is returned instead of a related org.
        assertEquals(x, service.getToOrg("01", "15", x, true));
        assertNull(service.getToOrg("15", "01", u3, false));
    }

    @Test
    void answersRelationParamsWithTheDefaultFirst() {
        relateAll();
        OrgRelationParam param = new OrgRelationParam();
        param.setFromBusinessNumber("15");
        param.setToBusinessNumber("01");
        param.setFromOrgId(u1);
        param.setFromOrgList(List.of(u3, u2, u1));

        assertEquals(a1, service.getDefaultOrgRelation(param));
        assertEquals(Map.of("id", a1, "number", "A1", "name", "Admin one"), service.getOrgRelation(param));
        Map<Long, Map<Long, Map<String, Object>>> multi = service.getMultiOrgRelation(param);
        // u3 has no relation and is left out; the keys come out as u1, u2 even though the list
        // gives u3, u2, u1.
        assertEquals(List.of(u1, u2), List.copyOf(multi.keySet()));
        assertEquals(List.of(a1, a2), List.copyOf(multi.get(u1).keySet()));
        assertEquals("Admin two", multi.get(u1).get(a2).get("name"));
        assertEquals(List.of(u1, u2), service.getBizRelationOrgIds(param));

        // With no from org, the org in the request context is the answer.
        param.setFromOrgId(0);
        RequestContext.get().setOrgId(a2);
        assertEquals(a2, service.getOrgForFormDefValue(param));
        // A from org without relations gives 0, not the context org.
        param.setFromOrgId(u3);
        assertEquals(0, service.getOrgForFormDefValue(param));
        assertEquals(0, service.getDefaultOrgRelation(param));
        assertEquals(Map.of(), service.getOrgRelation(param));
    }

    @Test
    void authorizesAdminOrgsThroughPermittedOrgUnits() {
        // The default context yields null both before and after relations exist; once a user id is
        // set, the result becomes a list.
        assertNull(service.getAuthorizedAdminOrg());
        relateAll();
        assertNull(service.getAuthorizedAdminOrg());

        RequestContext.get().setCurrUserId(2);
        RequestContext.get().setUserId("2");
        assertEquals(List.of(), service.getAuthorizedAdminOrg());
        sql("insert into t_perm_userorg (fuserid, forgid) values (2, ?), (2, ?)", u1, a2);
        // Permission on u1 brings in a1 through its relation; a2 is both permitted and related.
        assertEquals(List.of(a1, a2), service.getAuthorizedAdminOrg());
    }

    @Test
    void findsTheAccountingUnitOfAnAdminOrgThroughItsOrgUnits() {
        relateAll();

        Map<Long, Map<String, Object>> units = service.getAccountingBizUnit(1, List.of(a1, a2), false, false);

        // a2 relates only to u1, so its unit is u1; a1 also maps to u1, although u2 relates to it
        // too.
        assertEquals(Map.of("id", u1, "number", "U1", "name", "Unit one"), units.get(a2));
        assertEquals(u1, units.get(a1).get("id"));
    }
}
