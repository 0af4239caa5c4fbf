/*
 * Shared storage and fan-out for source groups: children live in sourcesByKey, and the URL, source
 * and release operations walk every child. After release the table is null, so the group must not
 * be used again.
 */
package com.garrator.hermes.element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public abstract class SourceGroupBase extends MediaSourceGroupParser {
    Hashtable sourcesByKey = new Hashtable();

    @Override
    public final String[] getUrls() {
        // Joins every child's URLs into a TreeSet, so the array has no duplicates and is sorted in
        // string order.
        Collection c = this.sourcesByKey.values();
        TreeSet treeSet = new TreeSet();
        Iterator it = c.iterator();
        while (it.hasNext()) {
            MediaSource e = (MediaSource) it.next();
            String[] s = e.getUrls();
            if (s != null) {
                for (String add : s) {
                    treeSet.add(add);
                }
            }
        }
        return (String[]) treeSet.toArray(new String[0]);
    }

    @Override
    public final List getSources() {
        // Concatenates all children's sources, skipping children that return null.
        Collection c = this.sourcesByKey.values();
        ArrayList results = new ArrayList();
        Iterator it = c.iterator();
        while (it.hasNext()) {
            MediaSource e = (MediaSource) it.next();
            List addList = e.getSources();
            if (addList != null) {
                results.addAll(addList);
            }
        }
        return results;
    }

    @Override
    public final void release() {
        for (MediaSource be : (Collection<MediaSource>) this.sourcesByKey.values()) {
            be.release();
        }
        this.sourcesByKey.clear();
        this.sourcesByKey = null;
    }
}
