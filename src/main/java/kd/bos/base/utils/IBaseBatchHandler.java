/*
 * Callback that BaseBatchHandler calls once per batch, with a copied sublist.
 */
package kd.bos.base.utils;

import java.util.List;

/**
 * 分批处理的每批回调
 */
public interface IBaseBatchHandler {

    void Handle(List batchList);
}
