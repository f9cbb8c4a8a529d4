// Stand-in of the platform as host, written for this module: calls the module's entry points once and prints what comes back.
package kd.bos.example;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.OrgStructureApiResult;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.org.service.AdminOrgFreezeChecker;
import kd.bos.org.service.BDCtrlStrategeDutyChecker;
import kd.bos.org.service.OrgBizService;
import kd.bos.org.task.change.OrgChangeTask;
import kd.bos.org.upgrade.OrgCorporationUpgradeService;
import kd.bos.org.upgrade.OrgSortNumberUpgradeService;
import kd.bos.service.ServiceFactory;

public class OrgHostExample {

    public static void main(String[] args) {
        RequestContext rc = new RequestContext();
        rc.setCurrUserId(1L);
        RequestContext.set(rc);
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        OrgParam sales = org("S01", "Sales", "01", 100000L);
        sales.getPropertyMap().put("isadminorg", true);
        OrgParam shop = org("S02", "Shop", "15", 100000L);
        orgService.addDutyRoot(org(null, null, "15", 0L));
        orgService.addDutyRoot(org(null, null, "16", 0L));
        orgService.add(List.of(sales, shop));
        print("add", sales.isSuccess() + " " + sales.getId() + ", " + shop.isSuccess() + " " + shop.getId());
        print("root org", orgService.getRootOrgId());
        print("orgs of view 15", orgService.getAllOrg("15"));
        print("orgs with the admin function", orgService.getBizOrgIds("01"));
        OrgStructureApiResult salesRow = orgService.getOrgStructureInfo(Set.of(sales.getId()), Set.of(1L), null)
                .get(sales.getId()).get(1L);
        print("structure of Sales in view 01", salesRow.getLongNumber() + " " + salesRow.getFullName());
        print("tree root", orgService.getTreeRootNodeMapById(new OrgTreeParam()));

        print("admin org freeze check", new AdminOrgFreezeChecker().checkBizClear(sales.getId()));
        print("duty check", new BDCtrlStrategeDutyChecker().batchCheckBizClear(shop.getId(), List.of("15")));
        new OrgBizService().addOrgToBaseDataControlStrategy(15L, List.of(shop.getId()));
        new OrgChangeTask().execute(rc, new HashMap<>());
        print("sort number upgrade", new OrgSortNumberUpgradeService().beforeExecuteSqlWithResult(null, null, null, null).isSuccess());
        print("corporation upgrade", new OrgCorporationUpgradeService().afterExecuteSqlWithResult(null, null, null, null).isSuccess());
    }

    private static OrgParam org(String number, String name, String view, long parentId) {
        OrgParam param = new OrgParam();
        param.setNumber(number);
        param.setName(name);
        OrgDutyView dutyView = new OrgDutyView();
        dutyView.setParentId(parentId);
        param.getMultiViewMap().put(view, dutyView);
        return param;
    }

    private static void print(String what, Object result) {
        System.out.println(what + ": " + result);
    }
}
