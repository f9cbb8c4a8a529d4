/*
 * Kinds of background task; each constant keys its own pool in BaseDataThreadPools.
 */
package kd.bos.base.common.thread;

/**
 * 基础资料线程池任务类型
 */
public enum BaseDataTaskType {
    BASE_DATA_DEFAULT
}
