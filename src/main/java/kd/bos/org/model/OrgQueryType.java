/*
 * The values allowed for IOrgService.getOrg's queryType argument.
 */
package kd.bos.org.model;

/**
 * getOrg 的查询类型
 */
public enum OrgQueryType {
    ALL,
    ALL_INCLUDE_DISABLE,
    ALL_SUPERIOR_OF_ORG,
    SUPERIOR_OF_USER_ALL_JOB,
    SUPERIOR_OF_USER_MAIN_JOB,
    SUPERIOR_OF_USER_PART_JOB
}
