// Stand-in of the platform's kd.bos.db.tx.TXHandle, written for this module: ends the transaction it opened, committing unless a rollback was marked.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.exception.KDException;

public final class TXHandle implements AutoCloseable {

    /** Rollback mark of the thread's transaction, shared by the handle that opened it and those that joined. */
    private static final ThreadLocal<boolean[]> ROLLBACK = ThreadLocal.withInitial(() -> new boolean[1]);

    private final Connection conn;
    private final boolean owner;

    TXHandle(Connection conn, boolean owner) {
        this.conn = conn;
        this.owner = owner;
        if (owner) {
            ROLLBACK.get()[0] = false;
        }
    }

    public void markRollback() {
        ROLLBACK.get()[0] = true;
    }

    @Override
    public void close() {
        if (!owner) {
            return;
        }
        boolean[] rollback = ROLLBACK.get();
        try {
            if (rollback[0]) {
                conn.rollback();
            } else {
                conn.commit();
            }
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            throw new KDException("Cannot end the transaction: " + e.getMessage(), e);
        } finally {
            rollback[0] = false;
        }
    }
}
