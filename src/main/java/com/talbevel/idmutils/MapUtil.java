package com.talbevel.idmutils;

import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Provides basic utility functions for Map-related tasks.
 */
public class MapUtil {

    /**
     * Creates a hierarchical tree (a map of maps) from a flat map whose keys
     * are dot-separated names, like "stuff.parent.child.attr". Each name part
     * but the last selects (or creates) a nested TreeMap; the last part is
     * the key under which the value is stored.
     *
     * Keys with the same prefix, such as "stuff.parent.child2.attr", share
     * the nested maps of that prefix.
     *
     * @param srcmap The flat map with dot-separated String keys.
     * @return The resulting map-of-maps.
     */
    public static TreeMap toMapOfMaps(Map srcmap) {
        // A key made only of dots produces no tokens, so its entry is silently dropped.
        TreeMap map = new TreeMap();

        Iterator iter = srcmap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();

            // Always start at the top of the tree.
            TreeMap submap = map;

            // Keys must be Strings, or the cast throws ClassCastException.
            StringTokenizer tok = new StringTokenizer(
                (String)entry.getKey(), ".");
            while (tok.hasMoreTokens()) {
                String name = tok.nextToken();

                // Not at end?  Find/create next submap level.
                if (tok.hasMoreTokens()) {
                    // If a shorter key already stored a plain value under this name, the cast
                    // throws: "a.b"=1 followed by "a.b.c"=2. In the other order, "a.b" replaces
                    // the nested map with its value.
                    TreeMap m = (TreeMap)submap.get(name);
                    if (m == null) {
                        m = new TreeMap();
                        submap.put(name, m);
                    }
                    submap = m;
                }
                // Last part is the key of the value.
                else {
                    submap.put(name, entry.getValue());
                }
            }
        }

        return map;
    }

}
