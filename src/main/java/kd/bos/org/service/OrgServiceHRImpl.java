package kd.bos.org.service;

import java.util.List;

import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.ViewSchemaParam;

/**
 * 人力资源组织同步
 */
public class OrgServiceHRImpl {

    public OrgApiResult batchSyncHRViewSchemaAndOrg(ViewSchemaParam viewSchemaParam, List<OrgParam> orgParamList) {
        throw new UnsupportedOperationException("OrgService.batchSyncHRViewSchemaAndOrg");
    }

    public OrgApiResult batchSyncHROrg(List<OrgParam> orgParamList) {
        throw new UnsupportedOperationException("OrgService.batchSyncHROrg");
    }
}
