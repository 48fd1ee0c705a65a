-- Stand-in for SQL Server: what H2 (MODE=MSSQLServer) lacks of the T-SQL the app and src/main/sql/schema.sql use.
CREATE DOMAIN IF NOT EXISTS DATETIMEOFFSET AS TIMESTAMP WITH TIME ZONE;
CREATE ALIAS IF NOT EXISTS SYSDATETIMEOFFSET FOR 'stubs.SqlServer.sysDateTimeOffset';
CREATE ALIAS IF NOT EXISTS SWITCHOFFSET FOR 'stubs.SqlServer.switchOffset';
