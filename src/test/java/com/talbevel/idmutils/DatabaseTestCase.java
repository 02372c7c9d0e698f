/*
 * Tests DBConnectionUtil and DBTableMetaData against an in-memory H2 database, one per test. A
 * proxy DataSource fails a chosen number of getConnection calls to show how far retries go. A
 * table with mixed column types checks column lookup by name and index, truncation to column size,
 * type tests and the empty value of each column.
 */
package com.talbevel.idmutils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

import junit.framework.TestCase;

/**
 * DBConnectionUtil and DBTableMetaData on an H2 database in memory.
 */
public class DatabaseTestCase extends TestCase {

	private JdbcDataSource h2;

	protected void setUp() throws Exception {
		h2 = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database while no connection is open, so a table
		// made on one connection is seen by the next; the test name keeps each test's database
		// apart.
		h2.setURL("jdbc:h2:mem:" + getName() + ";DB_CLOSE_DELAY=-1");
	}

	/** A data source whose first getConnection calls fail. */
	private DataSource failing(final int failures, final int[] calls) {
		// Forwards every call to h2 except the first `failures` getConnection calls, which throw
		// SQLException "refused n". calls[0] counts getConnection calls, held in an array so the
		// test can read it.
		return (DataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { DataSource.class },
			new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					// The increment comes before the compare: with failures 3, calls 1 to 3 throw
					// and call 4 reaches H2.
					if (method.getName().equals("getConnection") && ++calls[0] <= failures) {
						throw new SQLException("refused " + calls[0]);
					}
					return method.invoke(h2, args);
				}
			});
	}

	/**
	 * getConnection makes at most four attempts. Three failures end in success on the fourth,
	 * while four failures rethrow "refused 4" with no fifth try. The row inserted with autocommit
	 * off is seen from a new connection, so closeConnection commits before closing.
	 */
	public void testConnectionsAreRetriedAndCommittedOnClose() throws Exception {
		int[] calls = { 0 };
		Connection conn = DBConnectionUtil.getConnection(failing(3, calls));
		assertEquals(4, calls[0]);
		conn.setAutoCommit(false);
		conn.createStatement().execute("create table kept (id int)");
		conn.createStatement().execute("insert into kept values (1)");
		DBConnectionUtil.closeConnection(conn);
		assertTrue(conn.isClosed());

		Connection other = DBConnectionUtil.getConnection(h2);
		ResultSet rs = other.createStatement().executeQuery("select count(*) from kept");
		rs.next();
		assertEquals(1, rs.getInt(1));
		DBConnectionUtil.closeConnection(other);

		calls[0] = 0;
		try {
			DBConnectionUtil.getConnection(failing(4, calls));
			fail("connected after four failures");
		} catch (SQLException e) {
			assertEquals("refused 4", e.getMessage());
		}
		assertEquals(4, calls[0]);
	}

	/**
	 * Database type names match regardless of case; an unknown type gives null.
	 */
	public void testDriverForDatabaseType() {
		assertEquals(DBConnectionUtil.ORACLE_DRIVER, DBConnectionUtil.getJDBCDriverForDB("ORACLE"));
		assertEquals(DBConnectionUtil.SQL_SERVER_DRIVER, DBConnectionUtil.getJDBCDriverForDB("sqlserver"));
		assertEquals(DBConnectionUtil.MYSQL_DRIVER, DBConnectionUtil.getJDBCDriverForDB("MySQL"));
		assertNull(DBConnectionUtil.getJDBCDriverForDB("db2"));
	}

	/**
	 * Column indexes start at 0: index 1 is name, and 6 is past the last of six columns.
	 */
	public void testTableMetaData() throws Exception {
		Connection conn = h2.getConnection();
		Statement st = conn.createStatement();
		st.execute("create table person (id int not null, name varchar(5), code char(3) not null,"
			+ " amount decimal(10,2), photo varbinary(100), born date)");
		DBTableMetaData table = DBTableMetaData.getTableMetaData(conn, "person");
		conn.close();

		assertEquals("person", table.getName());
		assertEquals(6, table.getNumberOfColumns());
		// Name lookup ignores case and returns the same object as lookup by index.
		DBColumnMetaData name = table.getColumn("Name");
		assertSame(name, table.getColumn(1));
		assertEquals(Types.VARCHAR, name.getDataType());
		assertEquals(5, name.getColumnSize());
		assertEquals(DatabaseMetaData.columnNullable, name.getNullable());
		assertEquals(DatabaseMetaData.columnNoNulls, table.getColumn("id").getNullable());
		// For decimal(10,2), getPrecision gives 2, the digits after the point, not 10.
		assertEquals(2, table.getColumn("amount").getPrecision());
		assertNull(table.getColumn(6));

		// Truncation cuts to column size: varchar(5) gives "abcde" and char(3), index 2, gives
		// "abc". A non-string or unknown column keeps the whole value.
		assertEquals("abcde", table.getTruncatedValue("name", "abcdefgh"));
		assertEquals("abc", table.getTruncatedValue(2, "abcdefgh"));
		assertEquals("123456789", table.getTruncatedValue("id", "123456789"));
		assertEquals("abcdefgh", table.getTruncatedValue("unknown", "abcdefgh"));
		assertTrue(table.canColumnBeTruncated("code"));
		assertFalse(table.canColumnBeTruncated("born"));
		assertTrue(table.isColumnNonString("born"));
		assertFalse(table.isColumnNonString("name"));
		assertTrue(table.isColumnBinary("photo"));
		assertFalse(table.isColumnBinary("name"));

		// The empty value is null for a nullable varchar and 0 for a mandatory int; a mandatory
		// char column has none and throws.
		assertNull(table.getEmptyValue("name"));
		assertEquals(Integer.valueOf(0), table.getEmptyValue("id"));
		try {
			table.getEmptyValue("code");
			fail("empty value of a mandatory char column");
		} catch (UnsupportedOperationException expected) {
		}
	}

	/**
	 * A table that does not exist gives the shared EMPTY_TABLE, which leaves values untruncated.
	 */
	public void testUnknownTableGivesEmptyTable() throws Exception {
		Connection conn = h2.getConnection();
		assertSame(DBTableMetaData.EMPTY_TABLE, DBTableMetaData.getTableMetaData(conn, "no_such_table"));
		conn.close();
		assertEquals("abcdefgh", DBTableMetaData.EMPTY_TABLE.getTruncatedValue("name", "abcdefgh"));
	}
}
