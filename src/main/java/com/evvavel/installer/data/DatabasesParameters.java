/*
 * Constants only: each row of InstallDBConfForm's DATABASES table takes its driver name from here,
 * except Ingres and "Other DB". MySQL has two entries, one for the older driver class and one for
 * the newer.
 */
package com.evvavel.installer.data;

/**
 * JDBC driver classes of the databases that the installer offers.
 */
public class DatabasesParameters {
	public static final String HSQL_DRIVER_NAME = "org.hsqldb.jdbcDriver";
	public static final String MYSQL_DRIVER_NAME = "com.mysql.jdbc.Driver";
	public static final String MYSQL5_DRIVER_NAME = "com.mysql.cj.jdbc.Driver";
	public static final String POSTGRESQL_DRIVER_NAME = "org.postgresql.Driver";
	public static final String SQLSERVER_DRIVER_NAME = "net.sourceforge.jtds.jdbc.Driver";
	public static final String ORACLE_DRIVER_NAME = "oracle.jdbc.OracleDriver";
}
