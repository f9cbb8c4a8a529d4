/*
 * Runs the read-side queries of IOrgService on one fixed tree built before every test, with duty
 * roots for views 16 and 17 added to the root. The tests cover function flags, filtering by view
 * and by disabled and frozen state, function and view listings, handover orgs, companies and
 * corporations, superiors of orgs and of user jobs, authorized orgs with and without the in-list
 * optimization, subordinates of many parents, param queries and the plain lookups.
 */
package kd.bos.org.service;

import static kd.bos.org.service.OrgServiceSaveTest.add;
import static kd.bos.org.service.OrgServiceSaveTest.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.org.OrgTestBase;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.BizViewQueryParam;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.OrgQueryParam;
import kd.bos.org.model.OrgQueryType;
import kd.bos.org.model.RootOrgQuery;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;

/**
 * Root 100000 (company) -> A (company, admin and accounting function, views 01, 15, 17) -> B (department, admin
 * function, belongs to A, views 01 and 15) -> C (disabled, view 01); D under A in view 15 only, frozen there with
 * A as its handover org.
 */
class OrgServiceQueryTest extends OrgTestBase {
    private IOrgService service;
    private long a;
    private long b;
    private long c;
    private long d;

    @BeforeEach
    void addTree() {
        service = ServiceFactory.getService(IOrgService.class);
        service.addRoot(new OrgParam());
        service.addDutyRoot(param(null, null, "16", 0));
        service.addDutyRoot(param(null, null, "17", 0));
        OrgParam alpha = param("A", "Alpha", "01", 100000);
        // Views 15 and 17 reuse the 01 view object, so A is saved into all three views with the
        // same view data.
        alpha.getMultiViewMap().put("15", alpha.getMultiViewMap().get("01"));
        alpha.getMultiViewMap().put("17", alpha.getMultiViewMap().get("01"));
        alpha.setOrgPatternId(1);
        // These flags make A an admin org and an accounting org, which the function queries below
        // look for.
        alpha.getPropertyMap().put("isadminorg", true);
        alpha.getPropertyMap().put("isaccounting", true);
        alpha.getPropertyMap().put("uniformsocialcreditcode", "USCC-A");
        service.add(alpha);
        a = alpha.getId();
        OrgParam beta = param("B", "Beta", "01", a);
        beta.getMultiViewMap().put("15", beta.getMultiViewMap().get("01"));
        beta.setOrgPatternId(3);
        beta.getPropertyMap().put("isadminorg", true);
        // B's corporation is A, which getBelongCorporation reports later.
        beta.getPropertyMap().put("belongcorporation", a);
        service.add(beta);
        b = beta.getId();
        c = add(service, "C", "Gamma", "01", b);
        d = add(service, "D", "Delta", "15", a);
        service.disable(List.of(ref(c)));
        OrgParam freeze = ref(d);
        OrgDutyView view = new OrgDutyView();
        // A becomes D's handover org, which getHandoverOrgIds returns for view 15.
        view.getPropertyMap().put("handoverOrgId", a);
        freeze.getMultiViewMap().put("15", view);
        service.freeze(List.of(freeze));
        // Stops here if any setup operation failed, before the tests read the tree.
        assertTrue(alpha.isSuccess() && beta.isSuccess() && freeze.isSuccess());
    }

    private static OrgParam ref(long id) {
        OrgParam param = new OrgParam();
        param.setId(id);
        return param;
    }

    private static List<Object> numbers(DynamicObjectCollection orgs) {
        List<Object> numbers = new ArrayList<>();
        // Collects the number property of each row, in the collection's order.
        orgs.forEach(org -> numbers.add(org.get("number")));
        return numbers;
    }

    @Test
    void findsOrgsByTheFlagOfTheirFunction() {
        assertEquals("isaccounting", service.getBizOrgPropertyName("10"));
        // View 15 has no flag property, so it has no filter either.
        assertEquals("", service.getBizOrgPropertyName("15"));
        assertNull(service.getBizOrgFilter("15"));
        assertEquals("A", service.getBizOrg(a, "10").getString("number"));
        // B lacks isaccounting, so it is not an org of function 10.
        assertNull(service.getBizOrg(b, "10"));
        // The root and the disabled C are not in the result.
        assertEquals(List.of(a, b), service.getBizOrgIds("01"));
        // Sorted by number descending and capped at one row, only B remains.
        assertEquals(List.of(b), service.getBizOrgIds("01", null, "number desc", 1));
        // Starting at row 1 skips A, so B is the only row within a length of 5.
        assertEquals(List.of(b), service.getBizOrgIds("01", null, null, 1, 5));
        // The function 10 filter, applied within view 01, keeps only A.
        assertEquals(List.of(a), service.getBizOrgIds("01", service.getBizOrgFilter("10"), null, -1));
        assertEquals(List.of("A"), numbers(service.getBizOrgs("10", null, "id,number", null, 5)));
        assertEquals(List.of("B"), numbers(service.getBizOrgs("01", new QFilter("number", "=", "B"), "number", null, 0, 5)));
    }

    @Test
    void filtersOrgsByViewDisabledAndFrozen() {
        // C has no view 15 row; D is frozen there but still counted as holding the function.
        assertEquals(List.of(a, b, d), service.filterOrgDuty(List.of(a, b, c, d), "15"));
        // An unknown view number returns the input list unchanged.
        assertEquals(List.of(a, b, c, d), service.filterOrgDuty(List.of(a, b, c, d), "99"));
        assertTrue(service.checkOrgFunction(d, "15"));
        assertFalse(service.checkOrgFunction(c, "15"));
        assertEquals(List.of(a, b, d), service.filterOrg(List.of(a, b, c, d), 15, false, false));
        // With both flags true, the frozen D is dropped from view 15.
        assertEquals(List.of(a, b), service.filterOrg(List.of(a, b, c, d), 15, true, true));
        // In view 1, the first flag alone drops the disabled C.
        assertEquals(List.of(a, b), service.filterOrg(List.of(a, b, c, d), 1, true, false));
    }

    @Test
    void listsFunctionsViewsAndHandoverOrgs() {
        BizViewQueryParam accounting = new BizViewQueryParam();
        accounting.setOnlyBaseType(true);
        accounting.setCategory("2");
        // Only function 110 is a base type of category 2.
        assertEquals(Set.of(110L), service.getBiz(accounting).keySet());
        // Keys come back in ascending id order, which keeps the list comparison stable.
        assertEquals(List.of(101L, 110L, 115L, 116L, 117L), new ArrayList<>(service.getBiz(null).keySet()));
        assertEquals(List.of(1L, 10L, 15L, 16L, 17L), new ArrayList<>(service.getView(null).keySet()));
        // Each selector entry maps a function number to its name.
        assertEquals(Map.of("10", "Accounting"), service.getOrgBizSelectorList(new QFilter("fnumber", "=", "10")).get(0));

        // B is not frozen, so only D has a handover org.
        assertEquals(Map.of(d, a), service.getHandoverOrgIds("15", List.of(b, d)));
        // The function id 115 gives the same answer as the view number 15.
        assertEquals(Map.of(d, a), service.getHandoverOrgIds(115L, List.of(d)));
        // D has no frozen row in view 10.
        assertEquals(Map.of(), service.getHandoverOrgIds("10", List.of(d)));
    }

    @Test
    void findsCompaniesAndCorporations() {
        // The root and A come back as corporate orgs; B, a department, does not.
        assertEquals(List.of("ROOT", "A"), service.getCorporateOrg(false).stream().map(m -> m.get("number")).toList());
        assertEquals(List.of(100000L, a), service.getCorporationIds(null, false, false));
        assertEquals(List.of(a), service.getCorporationIds(Set.of(a, b), false, false));
        // Only B has belongcorporation set, so A and C get no entry.
        assertEquals(Map.of(b, a), service.getBelongCorporation(Set.of(a, b, c)));

        Map<Long, Map<String, Object>> companies = service.getCompanyOfOrg("01", List.of(b, c));
        assertEquals(Set.of(b, c), companies.keySet());
        // C reaches company A through B, so its entry carries A's credit code.
        assertEquals("USCC-A", companies.get(c).get("uniformsocialcreditcode"));
        assertEquals(a, companies.get(b).get("id"));
        // The nearest superior of C with pattern 3 is B; with pattern 2 nothing is found and the
        // map is empty.
        assertEquals(b, service.getOrgByPattern(1L, List.of(c), false, List.of(3L)).get(c).get("id"));
        assertEquals(Map.of(), service.getOrgByPattern(1L, List.of(c), false, List.of(2L)));
    }

    @Test
    void getsOrgsAndSuperiorsOfOrgsAndOfUserJobs() {
        // User 5 has a main job in C and a part job in A.
        sql("insert into t_sec_userposition (fid, fuserid, forgid, fispartjob) values (1, 5, ?, '0'), (2, 5, ?, '1')", c, a);
        List<Long> result = new ArrayList<>();
        // An empty string means success; matches are appended to result, which is why it is
        // cleared between calls.
        assertEquals("", service.getOrg(0, 0, OrgQueryType.ALL, result));
        // C is disabled, so ALL leaves it out, while ALL_INCLUDE_DISABLE keeps it.
        assertEquals(List.of(100000L, a, b), result);
        result.clear();
        service.getOrg(0, 0, OrgQueryType.ALL_INCLUDE_DISABLE, result);
        assertEquals(List.of(100000L, a, b, c), result);
        result.clear();
        service.getOrg(c, 0, OrgQueryType.ALL_SUPERIOR_OF_ORG, result);
        assertEquals(List.of(100000L, a, b), result);
        result.clear();
        service.getOrg(0, 5, OrgQueryType.SUPERIOR_OF_USER_MAIN_JOB, result);
        // The job org comes first, then its superiors from the root down.
        assertEquals(List.of(c, 100000L, a, b), result);
        result.clear();
        service.getOrg(0, 5, OrgQueryType.SUPERIOR_OF_USER_PART_JOB, result);
        assertEquals(List.of(a, 100000L), result);
        result.clear();
        service.getOrg(0, 5, OrgQueryType.SUPERIOR_OF_USER_ALL_JOB, result);
        // Compared as a set, since the order across both jobs is not asserted.
        assertEquals(Set.of(a, c, 100000L, b), new HashSet<>(result));

        // Errors come back as message keys: user 6 has no job, user 0 gets a key wrapping another,
        // and D, which has no view 01 row, has no superiors there.
        assertEquals("OrgServiceQueryImpl_6", service.getOrg(0, 6, OrgQueryType.SUPERIOR_OF_USER_ALL_JOB, result));
        assertEquals("M00015[OrgServiceQueryImpl_4]", service.getOrg(0, 0, OrgQueryType.SUPERIOR_OF_USER_MAIN_JOB, result));
        assertEquals("OrgServiceQueryImpl_3", service.getOrg(d, 0, OrgQueryType.ALL_SUPERIOR_OF_ORG, result));
    }

    @Test
    void givesAuthorizedOrgsOfAFunctionInSqlAndInMemory() {
        sql("insert into t_perm_userorg (fuserid, forgid) values (5, ?), (5, ?), (5, ?)", a, c, d);
        // User 5 may see A, C and D, but C has no view 15 row, so A and D remain.
        assertEquals(List.of(a, d), service.getAuthorizedBizOrgIds(5L, "15", "bos_org", "47150e89000000ac", "bos", null, null, 10));
        // User 1 gets every org of view 15, the root included, which comes last here.
        assertEquals(List.of(a, b, d, 100000L), service.getAuthorizedBizOrgIds(1L, "15", "bos_org", "p", "bos", null, null, 0, 10));
        assertEquals(List.of(d), service.getAuthorizedBizOrgIds(5L, "15", "bos_org", "p", "bos", null, null, 1, 10));
        assertEquals(List.of("A", "D"), numbers(service.getAuthorizedBizOrgs(5L, "15", "bos_org", "p", "bos", null, "id,number", null, 10)));
        // Within view 01, the function 10 filter narrows user 1's orgs to A.
        assertEquals(List.of("A"), numbers(service.getAuthorizedBizOrgs(1L, "01", "bos_org", "p", "bos",
            service.getBizOrgFilter("10"), "number", null, 0, 10)));
        assertEquals(List.of(), service.getAuthorizedBizOrgIds(6L, "15", "bos_org", "p", "bos", null, null, 10));

        // These properties switch on the in-list optimization at a threshold of 2, so the lists
        // passed below take that path and must give the same answers as before.
        System.setProperty("orm.opt.in.enable", "true");
        System.setProperty("orm.opt.in.threshold", "2");
        try {
            assertEquals(List.of(a, d), service.getAuthorizedBizOrgIds(5L, "15", "bos_org", "p", "bos", null, null, 10));
            assertEquals(List.of(a, d), service.filterOrgDuty(List.of(a, c, d), "15"));
        } finally {
            System.clearProperty("orm.opt.in.enable");
            System.clearProperty("orm.opt.in.threshold");
        }
    }

    @Test
    void matchesSubordinatesOfManyParentsInMemoryAsOfFew() {
        List<Long> parents = new ArrayList<>();
        Set<Long> children = new HashSet<>();
        // 21 parents under B, each with one child.
        for (int i = 0; i < 21; i++) {
            long parent = add(service, "P" + i, "Parent", "01", b);
            parents.add(parent);
            children.add(add(service, "K" + i, "Kid", "01", parent));
        }
        Set<Long> fromFew = new HashSet<>();
        for (int i = 0; i < 21; i += 3) {
            // Queried in batches of three parents, the union must equal the answer for all 21 at
            // once.
            fromFew.addAll(service.getAllSubordinateOrgs("01", parents.subList(i, i + 3), false));
        }
        assertEquals(children, fromFew);
        assertEquals(children, new HashSet<>(service.getAllSubordinateOrgs("01", parents, false)));
        Map<Long, List<Long>> map = service.getAllSubordinateOrgMap("01", parents, true);
        assertEquals(21, map.size());
        assertEquals(service.getAllSubordinateOrgMap("01", parents.subList(20, 21), true).get(parents.get(20)),
            map.get(parents.get(20)));
        // With true, the parent itself is included, so a parent with one child gives two ids.
        assertEquals(2, map.get(parents.get(20)).size());
    }

    @Test
    void queriesOrgsByParamAndStructureInfo() {
        OrgQueryParam query = new OrgQueryParam();
        query.setSelectProperties("id,number");
        query.getFilters().add(new QFilter("number", "in", List.of("A", "B", "C")));
        query.setOrderBy("number desc");
        // Numbers sort as C, B, A; starting at row 1 with a length of 1 leaves B.
        query.setFrom(1);
        query.setLength(1);
        DynamicObject org = service.get(query).get(0);
        assertEquals("B", org.getString("number"));
        assertEquals(b, org.getLong("id"));

        // When asked by view number, the inner map is keyed by view number.
        Map<Object, ?> views = service.getOrgStructureInfo(Set.of(a), null, Set.of("01", "15")).get(a);
        assertEquals(Set.of("01", "15"), views.keySet());
        // When asked by view id, it is keyed by view id, and only view 1 comes back.
        assertEquals(Set.of(1L), service.getOrgStructureInfo(Set.of(a), Set.of(1L), null).get(a).keySet());
    }

    @Test
    void keepsThePlainQueriesWorking() {
        assertEquals(100000L, service.getRootOrgId());
        assertEquals(Map.of(1L, 100000L, 15L, 100000L), service.getRootOrgId(List.of(1L, 15L)));
        assertEquals(Set.of(100000L), service.getRootOrgIds(new RootOrgQuery(15)).get(15L).get(0L));
        // false leaves out the disabled C, while getAllOrgByViewNumber with true keeps it.
        assertEquals(List.of(100000L, a, b), service.getAllOrgByViewId(1, false));
        assertEquals(List.of(100000L, a, b, c), service.getAllOrgByViewNumber("01", true));
        // Only A sits at level 2 of view 01.
        assertEquals(List.of(a), service.getOrgByLevel("01", 2, false, false));
        assertEquals(List.of(100000L, a, b), service.getAllSuperiorOrgs("01", c));
        assertEquals(Map.of(c, b), service.getDirectSuperiorOrg("01", List.of(c)));
        // A is a superior of C two levels up, not its direct parent.
        assertTrue(service.isParentOrg("01", a, c));
        assertEquals(b, service.getParentIdBySelfOrOrgUnitView(b, 15L));
        // All four orgs of view 01 are returned, the disabled C included.
        assertEquals(4, service.getAllData("01", 1L, 1L, null).size());
        assertEquals(100000L, service.getTreeRootData("01", 1L, 1L, null).getPkValue());
        // The root has one direct child in view 01, namely A.
        assertEquals(1, service.getChildrenData("01", 1L, 1L, null, 100000L).size());
        assertEquals("_", service.getOrgSeparation().getFullNameSep());
        assertFalse(service.getOrgConfig().isMultiRoot());
        assertEquals("sortnumber,longnumber", service.getOrgStructureSortFields());
    }
}
