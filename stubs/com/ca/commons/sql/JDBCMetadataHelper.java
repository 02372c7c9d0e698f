/*
 * Stand-in for com.ca.commons.sql.JDBCMetadataHelper, which no registry serves (see README, stubs):
 * the database type names that DBConnectionUtil maps to JDBC drivers.
 */
package com.ca.commons.sql;

public final class JDBCMetadataHelper {
    public static final String ORACLE = "oracle";
    public static final String MSSQL = "sqlserver";
    public static final String MYSQL = "mysql";

    private JDBCMetadataHelper() {
    }
}
