// Stand-in of the platform's kd.bos.db.DBStore, written for this module: opens the in-memory H2 database, one connection per thread, and loads the schema scripts on first use.
package kd.bos.db;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.RunScript;

import kd.bos.exception.KDException;

public final class DBStore {

    private static final String[] SCRIPTS = { "platform-schema.sql", "org-schema.sql", "org-data.sql" };
    private static final ThreadLocal<Connection> CONNECTION = new ThreadLocal<>();
    private static boolean loaded;

    private DBStore() {
    }

    /** The calling thread's connection; the first call in the JVM runs the scripts. */
    public static Connection connection() {
        try {
            Connection conn = CONNECTION.get();
            if (conn == null || conn.isClosed()) {
                conn = DriverManager.getConnection(System.getProperty("bos.db.url", "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1"));
                CONNECTION.set(conn);
            }
            synchronized (DBStore.class) {
                if (!loaded) {
                    loaded = true;
                    load(conn);
                }
            }
            return conn;
        } catch (SQLException e) {
            throw new KDException("Cannot open the database: " + e.getMessage(), e);
        }
    }

    /** Drops all tables and data and runs the scripts again. */
    public static synchronized void reset() {
        Connection conn = connection();
        try (Statement st = conn.createStatement()) {
            st.execute("DROP ALL OBJECTS");
        } catch (SQLException e) {
            throw new KDException("Cannot reset the database: " + e.getMessage(), e);
        }
        load(conn);
    }

    private static void load(Connection conn) {
        for (String script : SCRIPTS) {
            InputStream in = DBStore.class.getClassLoader().getResourceAsStream(script);
            if (in == null) {
                continue;
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                RunScript.execute(conn, reader);
            } catch (Exception e) {
                throw new KDException("Script " + script + " failed: " + e.getMessage(), e);
            }
        }
    }
}
