/*
 * Runs tasks asynchronously on daemon threads, with one cached pool per task type created on first
 * use. The submitting thread's RequestContext is handed to the worker before the task runs.
 */
package kd.bos.base.common.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.bos.context.RequestContext;

/**
 * 基础资料线程池：每种任务类型一个线程池
 */
public class BaseDataThreadPools {
    private static final Map<BaseDataTaskType, ExecutorService> POOLS = new ConcurrentHashMap<>();

    /**
     * 异步执行任务，工作线程带上调用方的请求上下文
     */
    public static void tryExecuteIncludeRequestContext(Runnable task, BaseDataTaskType taskType) {
        // Read on the calling thread so that this same context object can be set on the worker
        // thread below.
        RequestContext rc = RequestContext.get();
        // computeIfAbsent on the ConcurrentHashMap builds at most one pool per type, even under
        // concurrent calls. Its threads are daemons named basedata- plus the type name, so they do
        // not keep the JVM alive.
        POOLS.computeIfAbsent(taskType, t -> Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "basedata-" + t.name());
            thread.setDaemon(true);
            return thread;
        })).execute(() -> {
            RequestContext.set(rc);
            task.run();
        });
    }
}
