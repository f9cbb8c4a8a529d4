/*
 * Covers IOrgService's view-schema calls (save, enable, delete), the HR sync calls that save a
 * schema and orgs in bulk, and saving change-check reports. Schemas are built with custom id 900
 * so the checks read t_org_viewschema at fid 900, and messages flattens an OrgApiResult's per-item
 * outcomes into success:message pairs in input order.
 */
package kd.bos.org.service;

import static kd.bos.org.service.OrgServiceSaveTest.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.org.OrgTestBase;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgChangeCheckDetail;
import kd.bos.org.model.OrgChangeCheckReport;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.ViewSchemaParam;
import kd.bos.service.ServiceFactory;

class OrgServiceSchemaTest extends OrgTestBase {
    private IOrgService service;

    @BeforeEach
    void getService() {
        service = ServiceFactory.getService(IOrgService.class);
    }

    /**
     * Custom id 900 is set on every schema; the tests expect a newly saved schema at fid 900,
     * while id 0 saves a new schema and 900 updates it.
     */
    private static ViewSchemaParam schema(long id, String number, String name) {
        ViewSchemaParam param = new ViewSchemaParam();
        param.setId(id);
        param.setCustomId(900);
        param.setNumber(number);
        param.setName(name);
        return param;
    }

    private static String schemaRow() {
        // Returns number:name:enable:status, or null once no schema row is left.
        return (String) value("select fnumber || ':' || fname || ':' || fenable || ':' || fstatus from t_org_viewschema where fid = 900");
    }

    private static String messages(OrgApiResult result) {
        StringBuilder text = new StringBuilder();
        // A null error message prints as null, which the expectations rely on for successful
        // items.
        result.getResultList().forEach(r -> text.append(r.isSuccess()).append(':').append(r.getErrorMsg()).append(' '));
        return text.toString().trim();
    }

    @Test
    void savesAViewSchemaAndUpdatesIt() {
        OrgApiResult result = service.saveOrgViewSchema(schema(0, "HR", "Human"));
        assertTrue(result.isSuccess(), result.getErrorMsg());
        assertEquals("HR:Human:1:C", schemaRow());

        // Updating id 900 with a null number keeps the stored HR, which is also returned on the
        // result, and changes only the name.
        result = service.saveOrgViewSchema(schema(900, null, "People"));
        assertEquals("HR", result.getNumber());
        assertEquals("HR:People:1:C", schemaRow());

        // A blank number counts as missing just like a null name, and each names the empty field
        // in brackets; an id that matches no schema gives M00062.
        assertEquals("M00015[number]", service.saveOrgViewSchema(schema(0, " ", "X")).getErrorMsg());
        assertEquals("M00015[name]", service.saveOrgViewSchema(schema(0, "X", null)).getErrorMsg());
        assertEquals("M00062", service.saveOrgViewSchema(schema(424242, "X", "Y")).getErrorMsg());
    }

    @Test
    void enablesDisablesAndDeletesViewSchemas() {
        service.saveOrgViewSchema(schema(0, "HR", "Human"));

        assertTrue(service.enableOrgViewSchema(List.of(900L), false).isSuccess());
        assertEquals("HR:Human:0:C", schemaRow());
        assertTrue(service.enableOrgViewSchema(List.of(900L), true).isSuccess());
        assertEquals("HR:Human:1:C", schemaRow());

        // One unknown id makes the whole delete report failure, yet schema 900 is still removed.
        assertFalse(service.deleteOrgViewSchema(List.of(900L, 424242L)).isSuccess());
        assertEquals(null, schemaRow());
        assertEquals("M00014", service.deleteOrgViewSchema(List.of()).getErrorMsg());
        // An empty list and a null list both give M00014.
        assertEquals("M00014", service.enableOrgViewSchema(null, true).getErrorMsg());
    }

    @Test
    void syncsAnHrViewSchemaWithItsOrgs() {
        OrgParam orphan = param("H2", "Hr two", null, 0);
        orphan.setParentId(424242);
        // The orphan's parent 424242 does not exist, so it fails while H1 is saved, and H1 is
        // expected in view 900, the new schema's id.
        OrgApiResult result = service.batchSyncHRViewSchemaAndOrg(schema(0, "HR", "Human"),
            List.of(param("H1", "Hr one", null, 0), orphan));

        assertEquals("HR:Human:1:C", schemaRow());
        assertEquals("true:null false:" + orphan.getMsg(), messages(result));
        assertEquals(List.of("H1"), column("select o.fnumber from t_org_structure s join t_org_org o on o.fid = s.forgid "
            + "where s.fviewid = 900"));

        // A schema without a number fails before any org is written, so H3 is never saved.
        result = service.batchSyncHRViewSchemaAndOrg(schema(0, null, "Human"), List.of(param("H3", "Hr three", null, 0)));
        assertEquals("M00015[number]", result.getErrorMsg());
        assertEquals(0L, value("select count(*) from t_org_org where fnumber = 'H3'"));
    }

    @Test
    void syncsHrOrgsWithTheHrFlagOnTheirViews() {
        OrgParam noView = param("N", "No view", null, 0);
        OrgApiResult result = service.batchSyncHROrg(List.of(param("A", "Alpha", "01", 100000), noView));

        // Only the org that carries a view is saved, and its structure rows get fishr set to 1.
        assertEquals("true:null false:M00002", messages(result));
        assertEquals(List.of("1"), column("select s.fishr from t_org_structure s join t_org_org o on o.fid = s.forgid "
            + "where o.fnumber = 'A'"));
        assertEquals("M00014", service.batchSyncHROrg(List.of()).getErrorMsg());
    }

    /**
     * The check result embeds the event id so each saved row can be told apart.
     */
    private static OrgChangeCheckReport report(Long recordId, Long eventId, String status) {
        OrgChangeCheckReport report = new OrgChangeCheckReport();
        report.setChangeRecordId(recordId);
        report.setEventId(eventId);
        report.setCheckStatus(status);
        report.setCheckResult("checked " + eventId);
        return report;
    }

    @Test
    void savesCheckReportsAndTellsTheCreatorOnceAllAreIn() {
        sql("insert into t_sec_user (fid, fnumber) values (7, 'u7')");
        sql("insert into t_evt_event (fid, fnumber) values (31, 'e31'), (32, 'e32')");
        sql("insert into t_org_changerecord (fid, fchangetype, fcreatorid) values (5, 'bizfreeze', 7)");
        // Change record 5, created by user 7, waits on two reports, one for event 31 and one for
        // event 32.
        sql("insert into t_org_changecheckrpt (fid, frecordid, feventid) values (51, 5, 31), (52, 5, 32)");
        OrgChangeCheckReport first = report(5L, 31L, "W");
        OrgChangeCheckDetail detail = new OrgChangeCheckDetail();
        detail.setEntity("bd_customer");
        detail.setBdNumber("C001");
        detail.setReason("in use");
        detail.setSolution("move it");
        first.getDetails().add(detail);

        assertTrue(service.saveOrgChangeCheckReport(first).isSuccess());
        // Only event 31's report is filled in; the other keeps its blank status and null result,
        // shown as null through coalesce.
        assertEquals(List.of("31:W:checked 31", "32: :null"),
            column("select feventid || ':' || fcheckstatus || ':' || coalesce(fcheckresult, 'null') from t_org_changecheckrpt order by feventid"));
        // The detail is stored under report row 51 with sequence 0.
        assertEquals("0:bd_customer:C001:in use:move it", value("select fseq || ':' || fentity || ':' || fbdnumber || ':' "
            + "|| freason || ':' || fsolution from t_org_changecheckdetail where frptid = 51"));
        // No message yet, because event 32's report is still open.
        assertEquals(0L, value("select count(*) from t_msg_message"));

        assertTrue(service.saveOrgChangeCheckReport(report(5L, 32L, "S")).isSuccess());
        // The second report completes record 5, so a message goes to its creator, user 7.
        assertEquals("7:OrgService_27:bos_org_changeresetroot", value("select fuserid || ':' || ftitle || ':' || fentitynumber from t_msg_message"));

        // An unknown record id fails with this literal text, and a report without an event id
        // fails too.
        assertEquals("ChangeRecord is not exist", service.saveOrgChangeCheckReport(report(6L, 31L, "S")).getErrorMsg());
        assertFalse(service.saveOrgChangeCheckReport(report(5L, null, "S")).isSuccess());
    }
}
