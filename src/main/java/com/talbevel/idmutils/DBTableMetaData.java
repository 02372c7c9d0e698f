package com.talbevel.idmutils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Column metadata for one table, kept both in column order and by upper-cased name. Instances come
 * only from getTableMetaData, and a table with no columns yields the shared EMPTY_TABLE.
 */
public class DBTableMetaData
{
	/**
	 * Shared sentinel with a null name and no columns. getTruncatedValueImpl compares against it
	 * by identity to skip truncation.
	 */
	public static DBTableMetaData EMPTY_TABLE = new DBTableMetaData(null);

	public static final String LOG_CATEGORY = "ims.jdbc.database.metadata";
	protected static Logger logger = LoggerFactory.getLogger(LOG_CATEGORY);
	/**
	 * Oracle dictionary query for the character length of NCHAR/NVARCHAR columns. It covers only
	 * tables owned by the connected user.
	 */
	private static String SQL = "select CHAR_LENGTH from user_tab_columns atc where " +
	"table_name=? and  column_name=?";

	private String m_name = null;
	private Vector m_cols = new Vector();
	/**
	 * Keys are upper-cased both here and in getColumn(String), so column lookup by name ignores
	 * case.
	 */
	private Hashtable m_colHash = new Hashtable(); // key=String-uppercase column name

	/**
	 * These are 1-based positions in the result set returned by DatabaseMetaData.getColumns.
	 */
	private static int COLUMN_NAME = 4;
	private static int DATA_TYPE = 5;
	private static int COLUMN_SIZE = 7;
	private static int DECIMAL_DIGITS = 9;
	private static int NULLABLE = 11;
	private static String TYPE_NAME = "TYPE_NAME";

	/**
	 * Retrieve the metadata for the specified table.
	 * 
	 * @param connection The database connection to use.
	 * @param name The name of the table.
	 * @return DBTableMetaData
	 */
	public static DBTableMetaData getTableMetaData(Connection connection, String name)
	throws SQLException 
	{
		DBTableMetaData tableMD = new DBTableMetaData(name);

		logger.debug("(getTableMetaData) Getting metadata for table " + name);

		DatabaseMetaData dbMeta = connection.getMetaData();

		// The table name is upper-cased before matching. Null catalog and schema mean neither
		// narrows the search.
		ResultSet rset = dbMeta.getColumns(null, null, name.toUpperCase(), "%");

		String productName = dbMeta.getDatabaseProductName();
		boolean isOracle = productName.indexOf("Oracle")!= -1;

		while (rset.next()) 
		{
			DBColumnMetaData colMeta = new DBColumnMetaData();

			colMeta.setName(rset.getString(COLUMN_NAME));

			int data_type = rset.getInt(DATA_TYPE);
			colMeta.setDataType(data_type);
			
			// An Oracle OTHER column that is not NCHAR/NVARCHAR keeps size 0, so its values are
			// never truncated. On other databases OTHER takes the reported COLUMN_SIZE.
			if (data_type == Types.OTHER && isOracle) // Oracle only!
			{
				// For NCHAR/NVARCHAR columns reported as OTHER, read the
				//  column size with a SQL query instead.
    			
				String typeName = rset.getString(TYPE_NAME);
 				
				// A null type name becomes "", so neither contains check matches.
				typeName = (typeName == null) ? "" : typeName.toUpperCase();
				// "NVARCHAR" does not contain "NCHAR", so both checks are needed.
				if (typeName.contains("NCHAR") || typeName.contains("NVARCHAR"))
				{
					int length = getColumnLength(connection, name.toUpperCase(), colMeta.getName().toUpperCase());
					// A result of 0 (no matching row) leaves the size at 0, which disables
					// truncation for the column.
					if (length <= 0) { 
					    logger.debug("getTableMetaData, Column="+colMeta.getName()+": cannot get column size");
					} else {
						colMeta.setColumnSize(length);
					}
				}
			} 
			else {
			    colMeta.setColumnSize(rset.getInt(COLUMN_SIZE));
			}

			colMeta.setPrecision(rset.getInt(DECIMAL_DIGITS));
			colMeta.setNullable(rset.getInt(NULLABLE));

			tableMD.addColumn(colMeta);

			logger.debug("(getTableMetaData) Column=" + colMeta.getName() +
					" Type=" + colMeta.getDataType() +
					" Size=" + colMeta.getColumnSize() + 
					" Precision=" + colMeta.getPrecision() +
					" Null=" + colMeta.getNullable());
		}

		// An unknown or inaccessible table returns the shared EMPTY_TABLE, whose name is null,
		// instead of the named instance.
		if (tableMD.getNumberOfColumns() == 0) {
			tableMD = EMPTY_TABLE;
			logger.debug("Could not get metadata for the table " + name);
		}

		return tableMD;
	}

	/**
	 * Retrieve the name of the table associated with this instance of
	 * the metadata object.
	 *
	 * @return The name of the table.
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Retrieve the columns of the table.
	 *
	 * @return Enumeration of type DBColumnMetaData.
	 */
	public Enumeration getColumns()
	{
		return m_cols.elements();
	}

	/**
	 * Retrieve the number of columns on this table.
	 *
	 * @return The number of columns on this table.
	 */
	public int getNumberOfColumns()
	{
		return m_cols.size();
	}

	/**
	 * Retrieve the metadata for the specified column.
	 *
	 * @param name Name of the column.
	 * @return DBColumnMetaData associated with the specified table, null
	 * if the column does not exist.
	 */
	public DBColumnMetaData getColumn(String name)
	{
		// Upper-cased to match the keys stored by addColumn. A null name throws
		// NullPointerException.
		return(DBColumnMetaData)m_colHash.get(name.toUpperCase());
	}

	/**
	 * Retrieve the metadata for the specified column.
	 *
	 * @param index Index of the column on the table (starts at 0)
	 * @return DBColumnMetaData associated with the specified table, null
	 * if the column does not exist.
	 */
	public DBColumnMetaData getColumn(int index)
	{
		DBColumnMetaData col = null;

		// An index outside 0..size-1 returns null instead of throwing.
		if(index >= 0 && index < m_cols.size())
		{
			col = (DBColumnMetaData)m_cols.elementAt(index);
		}
		return col;
	}

	/**
	 * Truncate the specified value based on the column specification.
	 *
	 * @param name Name of the column.
	 * @param origValue Value (string) to truncate if truncation is required.
	 * @return The truncated value if truncation is required, the original
	 * value otherwise.
	 */
	public String getTruncatedValue(String name, String origValue) throws Exception
	{
		return getTruncatedValueImpl(getColumn(name), origValue);
	}

	/**
	 * Truncate the specified value based on the column specification.
	 *
	 * @param index Index of the column on the table (starts at 0).
	 * @param origValue Value (string) to truncate if truncation is required. 
	 * @return The truncated value if truncation is required, the original
	 * value otherwise.
	 */
	public String getTruncatedValue(int index, String origValue) throws Exception
	{
		return getTruncatedValueImpl(getColumn(index), origValue);
	}

	/**
	 * Internal method for performing the actual truncation.
	 */
	private String getTruncatedValueImpl(DBColumnMetaData col, String origValue) throws Exception
	{
		// Only string-typed columns with a positive size are cut. A null value, an unknown column
		// or EMPTY_TABLE returns origValue unchanged. Example: size 5 turns "abcdefgh" into
		// "abcde".
		String newValue = origValue;

		//only do work if there really is work to do.
		if( this != EMPTY_TABLE &&
				origValue != null &&
				(col == null || col.getColumnSize() > 0))
		{
			if( col != null )
			{
				int type = col.getDataType();

				// OTHER is accepted because Oracle NCHAR/NVARCHAR columns arrive as OTHER with
				// their size from getColumnLength.
				if( type == Types.VARCHAR || type == Types.CHAR || 
						type == Types.OTHER) // (other for support unicode string attributes, Oracle only!)
				{
					if( origValue.length() > col.getColumnSize() )
					{
						newValue = origValue.substring(0, col.getColumnSize());               
						logger.debug("Truncated the value for "+col.getName()+" to \""+newValue+"\"");
					}
				}
				else
				{
					logger.debug("The column "+col.getName()+
							" does not support string data so it cannot truncate the value");
				}
			}
			else 
			{
				logger.debug("The column does not exist in the metadata");
			}

		}
		return newValue;
	}

	private DBTableMetaData(String name)
	{
		m_name = name;
	}

	private void addColumn(DBColumnMetaData colMd)
	{
		m_cols.add(colMd);
		// The same object is stored in both collections. A second column with the same upper-cased
		// name replaces the map entry, but both stay in the list.
		m_colHash.put(colMd.getName().toUpperCase(), colMd);
	}

	/**
	 * Get the character length of the column from user_tab_columns (support unicode string attributes)
	 * @param connection
	 * @param tableName
	 * @param columnName
	 * @return the length, or 0 if the column is not found.
	 */

	public static int getColumnLength(Connection connection, String tableName, String columnName) throws SQLException {
		PreparedStatement p = null;
		ResultSet rs = null;
		try {                   
			p = connection.prepareStatement(SQL);                      
			p.setString(1, tableName);                      
			p.setString(2, columnName);                      
			rs = p.executeQuery();                                              
			if (!rs.next()) return 0;                      
			else return rs.getInt(1);                      
		} finally {                      
			if (rs != null) rs.close();                      
			if (p != null) p.close();                      
		}                       
	}
	/**
	 * Throws NullPointerException for an unknown column, since getColumn returns null. The same
	 * holds for isColumnNonString, isColumnBinary and getEmptyValue.
	 */
	public boolean canColumnBeTruncated(String columnName) {
		boolean canBeTruncated;
		int type = getColumn(columnName).getDataType();
		if( type == Types.VARCHAR || type == Types.CHAR || type == Types.OTHER) // (support unicode string attributes, Oracle only!)
		{
			canBeTruncated = true;
		}
		else {
			canBeTruncated = false;
		}
		return canBeTruncated;
   }
	/**
	 * BINARY counts as non-string here and also as binary in isColumnBinary.
	 */
	public boolean isColumnNonString(String columnName) {
		boolean isColumnNonString;
		int type = getColumn(columnName).getDataType();

		if (
				(type == Types.INTEGER) || 
				(type == Types.SMALLINT) ||
				(type == Types.DATE) ||
				(type == Types.DECIMAL) ||
				(type == Types.DOUBLE) ||
				(type == Types.NUMERIC) ||
				(type == Types.FLOAT) ||
				(type == Types.BINARY) ||
				(type == Types.TINYINT) ||
				(type == Types.BIGINT) ||
				(type == Types.BIT) ||
				(type == Types.TIME) ||
				(type == Types.TIMESTAMP) ||
				(type == Types.BOOLEAN) ) 
		{
			isColumnNonString = true;
		}
		else  {
			isColumnNonString = false;
		}

		return isColumnNonString;
   }
	public boolean isColumnBinary(String columnName) {
		boolean isColumnBinary;
		int type = getColumn(columnName).getDataType();
		if( (type == Types.BINARY) ||
				(type == Types.LONGVARBINARY) ||
				(type == Types.VARBINARY) ||  
				(type == Types.BLOB) )

		{
			isColumnBinary = true;
		}
		else {
			isColumnBinary = false;
		}
		return isColumnBinary;
   }
	/**
	 * Only columnNullable gives null; columnNullableUnknown is treated as mandatory. Mandatory
	 * numeric, boolean and bit columns get Integer 0, and any other type throws
	 * UnsupportedOperationException.
	 */
	public Object getEmptyValue(String columnName) { 

        DBColumnMetaData columnMD = getColumn(columnName);
        //Nullable columns are emptied with null
        if (columnMD.getNullable() == DatabaseMetaData.columnNullable) {
           return null;
        } else {
            //depending on the jdbc type respond with an appropriate value
            switch (columnMD.getDataType()) {
                case Types.SMALLINT:
                case Types.INTEGER:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.BOOLEAN:
                case Types.REAL:
                case Types.DOUBLE:
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.BIT:
                    return new Integer(0);
                default:
                    throw new UnsupportedOperationException("Cannot remove a mandatory value for column: "+columnName+" on table "+this.getName());
            }
        }
   }

}
