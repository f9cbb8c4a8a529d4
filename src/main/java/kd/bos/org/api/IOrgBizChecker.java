/*
 * Both checks default to the empty string, so an implementer overrides only the check it needs.
 */
package kd.bos.org.api;

import java.util.List;

/**
 * 组织业务检查：返回空串表示可以操作，否则为提示信息
 */
public interface IOrgBizChecker {

    default String checkBizClear(long orgId) {
        return "";
    }

    default String batchCheckBizClear(long orgId, List<String> viewNumberList) {
        return "";
    }
}
