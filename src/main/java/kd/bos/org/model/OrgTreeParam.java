package kd.bos.org.model;

/**
 * 组织树构建参数
 */
public class OrgTreeParam {
    private boolean returnTreeNodeOrMap;

    public boolean isReturnTreeNodeOrMap() {
        return returnTreeNodeOrMap;
    }
}
