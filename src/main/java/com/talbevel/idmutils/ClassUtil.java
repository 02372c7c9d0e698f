/*
 * Gathers every URL that the current thread's context class loader reports for a resource name and
 * returns an iterator over them.
 */
package com.talbevel.idmutils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class provides utility methods for working with classes that live in ClassLoaders.
 *
 */
public class ClassUtil
{
    public static ClassLoader getContextClassLoader()
    {
        return Thread.currentThread().getContextClassLoader();
    }

    public static Iterator getResources(String resource)
            throws IOException
    {
        Enumeration resources = getContextClassLoader().getResources(resource);

        // The HashSet drops duplicate URLs, and iteration order need not match the loader's order.
        Set s = new HashSet();
        while (resources.hasMoreElements()) {
            s.add(resources.nextElement());
        }

        return s.iterator();
    }
}
