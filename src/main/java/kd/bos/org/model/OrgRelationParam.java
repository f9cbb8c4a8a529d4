package kd.bos.org.model;

/**
 * 跨职能组织关系的查询参数
 */
public class OrgRelationParam {
}
