// Stand-in for SQL Server: an H2 database in MODE=MSSQLServer with the schema, plus the
// T-SQL date functions H2 lacks (stubs/sqlserver.sql declares them).
package stubs;

import java.sql.Connection;
import java.sql.DriverManager;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

public class SqlServer {
    /** Creates a new in-memory database, points the app's ConnectionClass at it and returns its URL. */
    public static String start(String name, String... scripts) throws Exception {
        String url = "jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
        System.setProperty("shop.db.driver", "org.h2.Driver");
        System.setProperty("shop.db.url", url);
        try (Connection c = DriverManager.getConnection(url, "sa", "")) {
            c.createStatement().execute("RUNSCRIPT FROM 'stubs/sqlserver.sql'");
            c.createStatement().execute("RUNSCRIPT FROM 'src/main/sql/schema.sql'");
            for (String script : scripts) {
                c.createStatement().execute("RUNSCRIPT FROM '" + script + "'");
            }
        }
        return url;
    }

    public static OffsetDateTime sysDateTimeOffset() {
        return OffsetDateTime.now();
    }

    /** The time at the given offset; as CONVERT(DATETIME, ...) of it is in SQL Server: the wall-clock time there. */
    public static LocalDateTime switchOffset(OffsetDateTime time, String offset) {
        // Unlike SQL Server's SWITCHOFFSET, which returns a datetimeoffset that keeps the new
        // offset, this returns only the local date and time.
        return time == null ? null : time.withOffsetSameInstant(ZoneOffset.of(offset)).toLocalDateTime();
    }
}
