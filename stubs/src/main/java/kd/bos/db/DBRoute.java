// Stand-in for the host platform: names a database; the stand-in DB has one.
package kd.bos.db;

public class DBRoute {
	public static final DBRoute qing = new DBRoute();
}
