// Stand-in of the platform's kd.bos.db.DBRoute, written for this module: names a database route; every route reaches the one stand-in database.
package kd.bos.db;

public final class DBRoute {

    public static final DBRoute basedata = new DBRoute();
    public static final DBRoute permission = new DBRoute();
    public static final DBRoute meta = new DBRoute();

    private DBRoute() {
    }

    public static DBRoute of(String routeKey) {
        return basedata;
    }
}
