/*
 * Mutable holder for one table column's name, java.sql.Types code, size, decimal digits and
 * nullability, filled either by the five-argument constructor or by the setters. A column built
 * with the no-argument constructor starts with a null name, VARCHAR type, zero size and digits,
 * and DatabaseMetaData.columnNullableUnknown.
 */
package com.talbevel.idmutils;

public class DBColumnMetaData
{
    private String m_name = null;
    private int m_datatype = java.sql.Types.VARCHAR;
    private int m_columnsize = 0;
    private int m_decimaldigits = 0;
    private int m_nullable = java.sql.DatabaseMetaData.columnNullableUnknown;

    public DBColumnMetaData()
    {
    }

    public DBColumnMetaData(String name,
                            int datatype,
                            int size,
                            int digits,
                            int nullable)
    {
        m_name = name;
        m_datatype = datatype;
        m_columnsize = size;
        m_decimaldigits = digits;
        m_nullable = nullable;
    }

    public String getName()
    {
        return m_name;
    }
    public void setName(String name)
    {
        m_name = name;
    }
    public int getDataType()
    {
        return m_datatype;
    }
    public void setDataType(int datatype)
    {
        m_datatype = datatype;
    }
    public int getColumnSize()
    {
        return m_columnsize;
    }
    public void setColumnSize(int columnsize)
    {
        m_columnsize = columnsize;
    }
    /**
     * Returns the decimal-digit count stored by setPrecision or the constructor's digits argument,
     * not a separate total precision.
     */
    public int getPrecision()
    {
        return m_decimaldigits;
    }
    public void setPrecision(int decimaldigits)
    {
        m_decimaldigits = decimaldigits;
    }
    public int getNullable()
    {
        return m_nullable;
    }
    public void setNullable(int nullable)
    {
        m_nullable = nullable;
    }
}
