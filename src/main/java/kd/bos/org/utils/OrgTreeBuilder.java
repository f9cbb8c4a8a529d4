package kd.bos.org.utils;

import java.util.List;
import java.util.Map;

import kd.bos.org.model.OrgTreeParam;

/**
 * 组织树节点构建
 */
public class OrgTreeBuilder {

    public OrgTreeBuilder(OrgTreeParam param) {
    }

    public Object buildRootTreeNode() {
        throw new UnsupportedOperationException("OrgService.getTreeRootNodeMapById");
    }

    public Map<String, Object> buildRootNode() {
        throw new UnsupportedOperationException("OrgService.getTreeRootNodeMapById");
    }

    public List<Object> buildTreeNodes() {
        throw new UnsupportedOperationException("OrgService.getTreeChildrenMap");
    }

    public List<Map<String, Object>> build() {
        throw new UnsupportedOperationException("OrgService.getTreeChildrenMap");
    }
}
