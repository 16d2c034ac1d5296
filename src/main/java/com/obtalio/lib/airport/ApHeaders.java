/*
 * Stores headers as an ordered list of name/value pairs, so the same name may appear several
 * times. Lookups and removal compare names case-insensitively, while storage keeps the exact
 * spelling passed to add.
 */
package com.obtalio.lib.airport;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ApHeaders {
    private List<AbstractMap.SimpleEntry<String,String>> mHeaders = new ArrayList<AbstractMap.SimpleEntry<String,String>>();

    public Set<String> names() {
        // A case-insensitive set collapses names that differ only in case: adding "Accept" and
        // "accept" yields one entry, spelled as first added.
        TreeSet<String> result = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        int size = mHeaders.size();
        for (int i = 0; i < size; i++) {
            result.add(mHeaders.get(i).getKey());
        }
        return Collections.unmodifiableSet(result);
    }

    public String get(String name) {
        return get(mHeaders, name);
    }

    /**
     * Returns the value of the first matching entry in insertion order, or null if none matches; a
     * null name throws NullPointerException.
     */
    private String get(List<AbstractMap.SimpleEntry<String,String>> headers, String name) {
        for (Map.Entry<String,String> header : headers) {
            if (name.equalsIgnoreCase(header.getKey())) {
                return header.getValue();
            }
        }

        return null;
    }

    public void add(String name, String value) {
        add(mHeaders, name, value);
    }

    private void add(List<AbstractMap.SimpleEntry<String,String>> result, String name, String value) {
        result.add(new AbstractMap.SimpleEntry(name, value));
    }

    public void remove(String name) {
        remove(mHeaders, name);
    }
    /**
     * Removes every matching entry, using the iterator so the list can shrink during the loop.
     */
    private void remove(List<AbstractMap.SimpleEntry<String,String>> result, String name) {
        Iterator<AbstractMap.SimpleEntry<String,String>> iterator = result.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> header = iterator.next();
            if (name.equalsIgnoreCase(header.getKey())) {
                iterator.remove();
            }
        }
    }
}
