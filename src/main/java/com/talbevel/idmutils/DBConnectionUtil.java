package com.talbevel.idmutils;

import com.ca.commons.sql.JDBCMetadataHelper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A collection of common JDBC tools.
 * 
 */
public class DBConnectionUtil {

	// jdbc connections category
	public static final String LOG_CATEGORY = "ims.jdbc.connections";
	protected static Logger logger = LoggerFactory.getLogger(LOG_CATEGORY);

	public static final String ORACLE_DB = JDBCMetadataHelper.ORACLE;
	public static final String SQL_SERVER_DB = JDBCMetadataHelper.MSSQL;
	public static final String MYSQL_DB = JDBCMetadataHelper.MYSQL;
    public static final String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver"; 
    public static final String SQL_SERVER_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    public static final String MYSQL_DRIVER = "com.mysql.jdbc.Driver";

	/**
	 * Provides a JDBC connection, driver/connection open errors managed here
	 * @param ds the data source to open the connection on
	 * @return a sql connection from pool data source
	 * @throws SQLException 
	 */
	public static Connection getConnection(DataSource ds)
	throws SQLException {
		// Allows up to four attempts: the first try plus three retries, each after a 2 ms sleep.
		int numRetries = 3;
		int retryCount = 0;
		Connection conn = null;

		while (retryCount <= numRetries) {
			try {
				conn = ds.getConnection();
				logger.debug
				("Opened connection: " + conn + " on datasource: " + ds);
				// A null connection is turned into an SQLException so it is counted and retried
				// like any other failure.
				if (conn == null) {
					throw new SQLException
					("Opened connection failed on datasource: " + ds);
				}
				else {
					return conn;
				}               
			} catch (SQLException e) {

				// Once the retries are used up, the thrown exception carries only the last
				// message. The original cause, SQLState and vendor code are not passed on.
				if (++retryCount > numRetries) {
					// Retry times over three, throw this exception
					throw (new SQLException(e.getMessage())); 
				} else {
					try {
						// Retry times not over three, sleep briefly then retry
						Thread.sleep(2);
					} catch (Exception en) {
						// Ignore the exception here                        
					}
					logger.debug
					("Opened connection failed on datasource: " + ds + " Retry times: " + retryCount);           		  
				}
			}
		}
		return conn;
	}

	/**
	 * Closes connection manages errors 
	 * @param conn
	 */
	public static void closeConnection(Connection conn) {
		if (conn != null) {
			try {
				// Commits pending work when auto-commit is off, so changes the caller did not
				// commit are still kept. A failed commit is logged and close is still attempted.
				if (!conn.getAutoCommit()) {
					conn.commit();
				}   
			} catch (Exception e) {
				logger.error(
						"Connection commit failed with exception:" + e.getMessage(), e);
			}
			try {
				conn.close();
				logger.debug(
						"Closed connection: " + conn);
			} catch (Exception e) {
				logger.error(
						"Connection close failed with exception:" + e.getMessage(), e);
			}
		}       
	}
	
	/**
	 * 
	 * @param dbType
	 * @return a string with the class name of the JDBC driver for the dbType provided
	 */
    public static String getJDBCDriverForDB(String dbType){
        // Matching ignores case. A null or unknown dbType returns null.
        if (ORACLE_DB.equalsIgnoreCase(dbType)) {
             return ORACLE_DRIVER;
        } else if (SQL_SERVER_DB.equalsIgnoreCase(dbType)) {
            return SQL_SERVER_DRIVER;
        } else if (MYSQL_DB.equalsIgnoreCase(dbType)) {
            return MYSQL_DRIVER;
        }
        return null;
   }

}
