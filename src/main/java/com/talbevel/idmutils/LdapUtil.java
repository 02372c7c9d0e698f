package com.talbevel.idmutils;

/**
 * Provides basic utility functions for LDAP-related tasks.
 */
public class LdapUtil {
    /**
     * The characters that might need to be escaped
     */
    public static String[] NAME_UNESCAPED = { "\\", "/" };

    /**
     * The corresponding replacement values
     */
    public static String[] NAME_ESCAPED = { "\\\\", "\\/" };

    /**
     * escape characters in an LDAP attribute value so as not to disturb query
     * structure
     * 
     */
    public static String escape(String input, boolean escapeWildcharacter) {
        if (input == null)
            return null;

        // The first pass counts the characters to escape, so the output array can be sized
        // exactly.
        char[] inString = input.toCharArray();

        /* determine exact size of result */
        int numEscape = 0;
        for (int in = 0; in < inString.length; in++) {
            switch (inString[in]) {
            case '(':
            case ')':
            case '\\':
                numEscape++;
                break;
            case '*':
                // '*' is counted only when wildcards are escaped, keeping both passes in agreement
                // on the size.
                if (escapeWildcharacter) numEscape ++;
                break;
            }
        }
        // With nothing to escape, the same String instance is returned.
        if (numEscape == 0)
            return input;

        // Each escaped character grows from one to three characters, for example "(" becomes
        // "\28". So "a(b)" of length 4 becomes 8.
        char[] outString = new char[inString.length + 2 * numEscape];
        int out = 0;

        for (int in = 0; in < inString.length; in++) {
            switch (inString[in]) {
            case '(':
                outString[out++] = '\\';
                outString[out++] = '2';
                outString[out++] = '8';
                break;
            case ')':
                outString[out++] = '\\';
                outString[out++] = '2';
                outString[out++] = '9';
                break;
            case '\\':
                outString[out++] = '\\';
                outString[out++] = '5';
                outString[out++] = 'c';
                break;
            case '*':
            	if (escapeWildcharacter) {
                	outString[out++] = '\\';
                	outString[out++] = '2';
                	outString[out++] = 'a';
                	break;
            	}//otherwise, fall through

            // This also receives an unescaped '*', which is copied as it is.
            default:
                outString[out++] = inString[in];
            }
        }

        return new String(outString);
    }

    /**
     * Trims the given address and encloses it in square brackets if it
     * contains a colon. If the address already starts with a square bracket
     * then this method will just return the trimmed address.
     * 
     * @param address
     *            The address to be enclosed in square brackets.
     * @return The given address enclosed in square brackets.
     */
    public static String encloseIPv6Address(String address) {

        String enclosedAddress = address.trim();

        // Addresses without a colon, or already starting with "[", are only trimmed: "::1" becomes
        // "[::1]". A null address throws NullPointerException.
        if (enclosedAddress.indexOf(':') != -1
                && !enclosedAddress.startsWith("[")) {
            enclosedAddress = "[" + enclosedAddress + "]";
        }

        return enclosedAddress;

    }
    /**
     * This function prefixes each "/" and "\" with a backslash.
     * @param inputString
     * @return String
     */
    public static String escapeSpecialCharacters(String inputString) {
       // A different set from escape(): only "\" and "/" are prefixed, giving "\\" and "\/".
       StringBuilder inputTemp = new StringBuilder(inputString.length());
       inputTemp.append(inputString);
       com.ca.commons.text.StringUtil.replace(inputTemp, NAME_UNESCAPED,
             NAME_ESCAPED);
       return inputTemp.toString();
    }


}
