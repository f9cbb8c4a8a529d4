/*
 * Splits a list into consecutive chunks of at most 1000 items and passes each chunk, as a fresh
 * copy, to the handler on the calling thread.
 */
package kd.bos.base.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分批处理：按顺序每 1000 条一批，同步回调
 */
public class BaseBatchHandler {
    private static final int BATCH_SIZE = 1000;

    public static void handle(List list, IBaseBatchHandler handler) {
        for (int from = 0; from < list.size(); from += BATCH_SIZE) {
            // Example: 2500 items give batches 0-999, 1000-1999 and 2000-2499. An empty list makes
            // no call at all.
            handler.Handle(new ArrayList<>(list.subList(from, Math.min(from + BATCH_SIZE, list.size()))));
        }
    }
}
