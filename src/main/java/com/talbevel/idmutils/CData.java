package com.talbevel.idmutils;

/**
 * A collection of common CDATA tools.
 * 
 */
public class CData
{

    /** Tags used in XML files to mark the start/end of CDATA "blocks" */
    public final static String XMLCDATA_PREFIX = "<![CDATA[";
    public final static String XMLCDATA_SUFFIX = "]]>";

    /**
     * Encode a value as a CDATA "block"
     *
     * @param str Input value
     * @return the encoded value
     */
    public static String encode(String str)
    {
        return encode(str, true);
    }

    /**
     * Encodes a value as a CDATA "block"
     *
     * @param str Input value
     * @param bCheckCDATA Check input value start if is already a CDATA "block"
     * @return the encoded value
     */
    public static String encode(String str, boolean bCheckCDATA)
    {
        // Null is returned unchanged. With bCheckCDATA false the value is always wrapped, even if
        // it is already a CDATA block.
        if ((str != null) && (!bCheckCDATA || (!str.startsWith(XMLCDATA_PREFIX)))) {
            return XMLCDATA_PREFIX + str + XMLCDATA_SUFFIX;
        } else {
            return str;
        }
    }
    
    /**
     * Decodes a CDATA "block", if it exists, it removes the CDATA tags from the initial value
     * 
     * @param str Input value
     * @return a String containing the decoded value
     */
    public static String decode(String str)
    {
    	return decode(str, true);
    }

    /**
     * Decodes a CDATA "block"
     * 
     * @param str 	Input value
     * @param bCheckCDATA Check if input value is a CDATA "block"
     * @return a String containing the decoded value
     */
    public static String decode(String str, boolean bCheckCDATA)
    {
    	// Drops the first 9 and last 3 characters, e.g. "<![CDATA[abc]]>" becomes "abc". Only the
    	// start is tested, so input must end with "]]>". Input shorter than 12 characters throws
    	// StringIndexOutOfBoundsException.
    	if ((str != null) && (!bCheckCDATA || (str.startsWith(XMLCDATA_PREFIX)))) {
    		return str.substring(XMLCDATA_PREFIX.length(), str.length() - XMLCDATA_SUFFIX.length());
    	}
    	else {
    		return str;
    	}
    }
}
