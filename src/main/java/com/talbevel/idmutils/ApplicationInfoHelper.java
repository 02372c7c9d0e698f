/*
 * Loads the "iam_application" resource bundle once into a lazily created shared instance and
 * answers string lookups for the user context root, management context root and JNDI JDBC prefix
 * keys. If loading the bundle fails, the error is logged and the bundle stays null, so every later
 * lookup throws a RuntimeException. A key absent from the bundle resolves to the key text itself.
 */
package com.talbevel.idmutils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.LoggerFactory;

/**
 * Helper utility for accessing iam_application.properties.
 *
 */
public class ApplicationInfoHelper
{
    private static final String USER_CONTEXT_ROOT = "user.context.root";
    private static final String MANAGEMENT_CONTEXT_ROOT = "management.context.root";
    private static final String JNDI_JDBC = "jndi.jdbc";

    private static ApplicationInfoHelper instance;

    private ResourceBundle bundle;

    private ApplicationInfoHelper()
    {
        try {
            // Any Throwable from loading is caught and logged, so construction still succeeds and
            // leaves bundle null.
            this.bundle = ResourceBundle.getBundle("iam_application");
        } catch (Throwable t) {
            LoggerFactory.getLogger("ims.framework").error("Error Initializing Service Locator", t);
        }
    }

    public static ApplicationInfoHelper getInstance()
    {
        // The outer check skips locking once instance is set; the inner check under the class lock
        // keeps a second racing caller from building another instance.
        if (instance == null) {
            synchronized (ApplicationInfoHelper.class) {
                if (instance == null) {
                    try
                    {
                        instance = new ApplicationInfoHelper();
                    }
                    catch (Exception e)
                    {
                        LoggerFactory.getLogger("ims.framework").error(e.getMessage());
                    }
                }
            }
        }

        return instance;
    }

    protected String lookup(String key)
    {
        if (this.bundle == null) {
            throw new RuntimeException("Unable to locate iam_application.properties"); // this is bad, don't proceed
        }

        String value = null;
        try {
            // If the properties lack an entry, the key is returned as the value; for example,
            // getJndiJdbcPrefix() then yields "jndi.jdbc".
            value = bundle.getString(key);
        } catch (MissingResourceException e) {
            value = key;
        }
        return value;
    }

    public String getUserContext() {
        return lookup(USER_CONTEXT_ROOT);
    }
    
    public String getManagementContext() {
        return lookup(MANAGEMENT_CONTEXT_ROOT);
    }
    
    public String getJndiJdbcPrefix() {
    	return lookup(JNDI_JDBC);
    }
}
