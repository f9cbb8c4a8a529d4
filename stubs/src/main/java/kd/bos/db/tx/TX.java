// Stand-in of the platform's kd.bos.db.tx.TX, written for this module: joins or opens a transaction on the thread's connection.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DBStore;
import kd.bos.exception.KDException;

public final class TX {

    private TX() {
    }

    /** Joins the thread's open transaction, or opens one that the returned handle ends at close. */
    public static TXHandle required() {
        Connection conn = DBStore.connection();
        try {
            if (!conn.getAutoCommit()) {
                return new TXHandle(conn, false);
            }
            conn.setAutoCommit(false);
            return new TXHandle(conn, true);
        } catch (SQLException e) {
            throw new KDException("Cannot open a transaction: " + e.getMessage(), e);
        }
    }
}
