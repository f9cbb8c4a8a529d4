package kd.bos.org.utils;

/**
 * 组织变更任务状态：A 待执行，B 执行中，C 执行完成，E 执行失败
 */
public class TaskStatus {
    public static final String A = "A";
    public static final String B = "B";
    public static final String C = "C";
    public static final String E = "E";
}
