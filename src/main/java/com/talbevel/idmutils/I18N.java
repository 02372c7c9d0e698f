/*
 * Keeps a static cache of resource bundles keyed by name and serves message lookups from it. init
 * loads a bundle through a pluggable loader, records the default locale and makes the first name
 * it is given the default, and lookups with a null bundle name go to that default. The argument
 * overloads pack their values into an array and pass through formatArgs, which fetches the pattern
 * via doLookup and formats it with MessageFormat. A missing bundle or key gives null or a marker
 * string rather than an exception, so init must run before any lookup finds text.
 */
package com.talbevel.idmutils;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Get Resource Strings from resource bundle.
 * These are merely convenience methods for looking up resource bundle strings
 * and formatting them with arguments.
 *
 */


public class I18N
{
	/**
	 * Bundle name that the no-argument init loads and, if no default is set yet, makes the
	 * default.
	 */
	public static final String IMSCONFIG_PROPERTIES = "imsconfig";
	
	// Abstracts out a lookup of a resource bundle
	public interface IResourceBundleLoader
	{
	    /**
	     * Lets callers change how a bundle is located; any exception thrown here is caught by init
	     * and only reported as a warning.
	     */
	    public ResourceBundle loadBundle(String resourceBundleName)
	    throws Exception;
	}

	protected static class DefaultBundleLoader
		implements IResourceBundleLoader
	{
	    public ResourceBundle  loadBundle(String resourceBundleName)
		throws Exception
	    {
		// ResourceBundle.getBundle throws MissingResourceException rather than returning null when
		// nothing is found, and init catches that too.
		ResourceBundle bundle=ResourceBundle.getBundle(resourceBundleName);
		if(bundle==null)
		    throw new Exception("Bundle not found: " + resourceBundleName);
		return bundle;
	    }
	}


	////////////////////////////////////////////////////////////////////////////
	public static void init()
	{
		init( IMSCONFIG_PROPERTIES);
	}

	public static void init( String bundleName )
	{
		init(bundleName, new DefaultBundleLoader());
	}

	public static void init(String bundleName, IResourceBundleLoader bundleLoader)
	{
		// Only the default locale is used; bundles for different locales
		// are not managed at the same time.

		if ( !m_bundleMap.containsKey(bundleName) )
		{
			// The locale fields are refreshed only when a bundle name is seen for the first time;
			// a name already in the cache skips both the load and this step.
			locale = Locale.getDefault();
			localeName = locale.toString();
			languageName = locale.getLanguage();
			try
			{
				ResourceBundle bundle = bundleLoader.loadBundle(bundleName);
				m_bundleMap.put(bundleName, bundle);
			}
			catch (Exception e)
			{
				// A failed load leaves the name out of the cache, so lookups against it return
				// null or the not-found marker, and a later init of the same name tries the load
				// again.
				warning( "Can't find resource bundle " + bundleName+" "+e );
			}
		}
		// Only the first init after startup or reset sets the default name, even if that bundle
		// failed to load.
		if (m_defaultBundleName==null)
		{
		    m_defaultBundleName=bundleName;
		}
	}

	/**
	 * Clears the locale fields and the default name but keeps the cached bundles, so a later init
	 * of an already cached name neither reloads it nor sets the locale fields again.
	 */
	public static void reset()
	{
		locale = null;
		localeName = null;
		languageName = null;
		m_defaultBundleName=null;
	}





	///////////////////////////////////////////////////
	// formatted versions
	//
	// These versions use a passed arg to format the argument.
	// No need to pre-format the argument yourself, let the
	// language processor do that.
	///////////////////////////////////////////////////

	public static String lookup(String key)
	{
	    // A null bundle name routes to the default bundle chosen by the first init.
	    return lookup(null,key);
	}
	public static String lookup(String bundleName, String key)
	{
		String	res = doLookup( bundleName, key );
		if ( res == null )
		{
			// A missing key or bundle yields a marker text instead of null, e.g. key title gives
			// *** key not found: title ***.
			res = errorVal( key );
		}
		return res;
	}

	public static String lookup(String key, Object arg0)
	{
	    return lookup(null,key,arg0);
	}
	public static String lookup(String bundleName, String key, Object arg0)
	{
		// Example: a bundle value of Hello {0} with arg0 Bob formats to Hello Bob.
		Object[] args = { arg0 };
		return formatArgs( bundleName, key, args );
	}

	public static String lookup(String key, Object arg0, Object arg1)
	{
	    return lookup(null,key,arg0,arg1);
	}
	public static String lookup(String bundleName, String key, Object arg0, Object arg1)
	{
		Object[] args = { arg0, arg1 };
		return formatArgs( bundleName, key, args );
	}

	public static String lookup(String key, Object arg0, Object arg1, Object arg2)
	{
	    return lookup(null,key,arg0,arg1,arg2);
	}
	public static String lookup(String bundleName, String key, Object arg0, Object arg1, Object arg2)
	{
		Object[] args = { arg0, arg1, arg2 };
		return formatArgs( bundleName, key, args );
	}

	public static String lookup(String key, Object arg0, Object arg1, Object arg2, Object arg3)
	{
	    return lookup(null,key,arg0,arg1,arg2,arg3);
	}
	public static String lookup(String bundleName, String key, Object arg0, Object arg1, Object arg2, Object arg3)
	{
		Object[] args = { arg0, arg1, arg2, arg3 };
		return formatArgs( bundleName, key, args );
	}

	public static String lookup(String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
	{
	    return lookup(null,key,arg0,arg1,arg2,arg3,arg4);
	}
	public static String lookup(String bundleName, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
	{
		Object[] args = { arg0, arg1, arg2, arg3, arg4 };
		return formatArgs( bundleName, key, args );
	}

	public static String lookup(String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5)
	{
	    return lookup(null,key,arg0,arg1,arg2,arg3,arg4,arg5);
	}
	public static String lookup(String bundleName, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5)
	{
		Object[] args = { arg0, arg1, arg2, arg3, arg4, arg5 };
		return formatArgs( bundleName, key, args );
	}

	public static String lookup(String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6)
	{
	    return lookup(null, key, arg0,arg1,arg2,arg3,arg4,arg5,arg6);
	}
	public static String lookup(String bundleName, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6)
	{
		Object[] args = { arg0, arg1, arg2, arg3, arg4, arg5, arg6 };
		return formatArgs( bundleName, key, args );
	}

	public static String lookup(String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7)
	{
	    return lookup(null, key, arg0,arg1,arg2,arg3,arg4,arg5,arg6,arg7);
	}
	public static String lookup(String bundleName, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7)
	{
		Object[] args = { arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7 };
		return formatArgs( bundleName, key, args );
	}


	///////////////////////////////////////////////////
	// quiet versions
	//
	// These versions do not report missing strings.
	///////////////////////////////////////////////////

	public static String quietLookup(String key)
	{
	    return quietLookup(null, key);
	}
	public static String quietLookup(String bundleName, String key)
	{
		// Unlike lookup, a missing bundle or key returns null with no console warning or stack
		// trace.
		ResourceBundle	bundle = getResourceBundle( bundleName );
		if ( bundle != null )
		{
			try
			{
				return bundle.getString(key);
			}
			catch ( MissingResourceException e )
			{
				return null;
			}
		}
		return null;
	}
	//////////////////////////////////////////////////////////


	// The messageFormatter is used here.
	public static String formatArgs(String key, Object[] args)
	{
	    return formatArgs(null,key, args);
	}
	public static String formatArgs(String bundleName, String key, Object[] args)
	{
		String val = doLookup( bundleName, key );
		if ( val == null )
		{
			return errorVal( key );
		}
		// The bundle text is parsed as a MessageFormat pattern, so single quotes and braces in it
		// follow MessageFormat quoting rules.
		MessageFormat	mf = new MessageFormat(val);
		try
		{
			return mf.format(args);
		}
		catch ( Exception e )
		{
			//
			// Formatting failed: retry with the arguments converted to
			// strings, and nulls shown as "(null)".
			//
			int	nArgs = (args == null) ? 0 : args.length;
			// Writes the replacements back into the caller's array, so an array passed straight to
			// formatArgs is changed; a null array counts as zero arguments.
			for ( int i = 0; i < nArgs; i++ )
			{
				if (args[i] == null)
				{
					args[i] = "(null)";
				}
				else if ( !(args[i] instanceof String) )
				{
					args[i] = args[i].toString();
				}
			}
			// Second attempt with string arguments; an exception here is not caught and reaches
			// the caller.
			return mf.format( args );
		}

	}


	private static String errorVal(String key)
	{
		return "*** key not found: " + key + " ***";
	}

	private static void warning(String msg)
	{
		// written to stdout
		System.out.println( msg );
	}

	private static String doLookup(String key)
	{
	    return doLookup(null,key);
	}
	private static String doLookup(String bundleName, String key)
	{
		String res = null;
		ResourceBundle bundle = getResourceBundle(bundleName);
		if ( bundle != null )
		{
			try
			{
				res = bundle.getString(key);
			}
			catch ( MissingResourceException e )
			{
				// Each missing key prints a warning plus the stack trace of a throwaway exception
				// to show the call site, then leaves res null so callers can substitute the
				// marker.
				warning( "Can't find resource key " + key );
				// print a stack trace so we know where the failing
				// lookup was invoked.
				(new Exception()).printStackTrace();
			}
		}
		return res;
	}




	/**
	 * Null until init loads a new bundle, and null again after reset.
	 */
	public static Locale getLocale()
	{
		return locale;
	}

	public static String getLocaleName()
	{
		return localeName;
	}

	public static String getLanguageName()
	{
		return languageName;
	}

	/**
	 * Only reads the cache: a name never passed to init, or whose load failed, gives null rather
	 * than triggering a load.
	 */
	private static ResourceBundle getResourceBundle(String bundleName)
	{
	    ResourceBundle bundle=null;
	    if(bundleName!=null)
	    {
		bundle=(ResourceBundle) m_bundleMap.get(bundleName);
	    }
	    else
	    {
		if(m_defaultBundleName!=null)
		{
		    bundle=(ResourceBundle) m_bundleMap.get(m_defaultBundleName);
		}
	    }
	    return bundle;
	}



	//////////////////////////////////////////////////////////////
	private static Locale		locale;			// Locale to use.
	/**
	 * Set together with locale from Locale.getDefault, e.g. en_US and en for a US English default.
	 */
	private static String		localeName;		// name of locale for convenience.
	private static String		languageName;	// language name for convenience.

	// loaded bundles, keyed by bundle name
	private static Hashtable  m_bundleMap=new Hashtable();
	// default name used when no name provided on lookup
	private static String     m_defaultBundleName=null;
}
