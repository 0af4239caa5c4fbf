/*
 * Groups media sources by where they live, storing one child MediaSource per key in the inherited
 * sourcesByKey table. A key combines the SourceLocation with the entry's host for plain HTTP, so
 * each web host gets its own child while every other location shares one. addEntry creates a
 * MediaFileFormatGroup child the first time a key is used and forwards the entry to it.
 * getSourcesOfType reads back one location's entries, and toXml writes all children inside a
 * single group tag.
 */
package com.garrator.hermes.element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class MediaSourceGroup extends SourceGroupBase {
    /**
     * Written as the type attribute in toXml; starts as the name of SourceField.location.
     */
    public String type = SourceField.location.name();

    private TypedSourceKey getKey(SourceLocation type, String host) {
        return new TypedSourceKey(this, type, host);
    }

    @Override
    public final List getSourcesOfType(SourceLocation type) {
        List c;
        switch (type) {
            case INTERNAL_APPLICATION_RESOURCE:
            case INTERNAL_APPLICATION_ASSET:
            case DEVICE_LOCAL_URI:
            case DROP_BOX_SHARED:
                // Local locations are stored under a null host, so one lookup finds them; a
                // missing key gives an empty list.
                TypedSourceKey key = getKey(type, null);
                MediaSource e = (MediaSource) this.sourcesByKey.get(key);
                if (e != null) {
                    c = e.getSources();
                    break;
                } else {
                    c = new ArrayList();
                    break;
                }
            case PLAIN_HTTP:
                // HTTP entries are spread over one child per host, so every HTTP key is collected
                // and their sources joined, in the Hashtable's iteration order.
                Set<SourceKey> s = this.sourcesByKey.keySet();
                List<TypedSourceKey> keys = new ArrayList<>();
                for (SourceKey be : s) {
                    if ((be instanceof TypedSourceKey) && ((TypedSourceKey) be).type == SourceLocation.PLAIN_HTTP) {
                        keys.add((TypedSourceKey) be);
                    }
                }
                List l = new ArrayList();
                for (TypedSourceKey k : keys) {
                    l.addAll(((MediaSource) this.sourcesByKey.get(k)).getSources());
                }
                c = l;
                break;
            default:
                c = new ArrayList();
                break;
        }
        return c;
    }

    @Override
    public final boolean addSource(MediaSource e) {
        // The child is filed under the key of its first entry, since getKey never returns null; an
        // empty or null list adds nothing and returns false.
        List sources = e.getSources();
        if (sources != null) {
            Iterator it = sources.iterator();
            TypedSourceKey key;
            do {
                if (!it.hasNext()) {
                    return false;
                }
                MediaEntry mediaEntry = (MediaEntry) it.next();
                SourceLocation type = mediaEntry.getLocation();
                key = getKey(type, type == SourceLocation.PLAIN_HTTP ? ((WebSource) mediaEntry).getHost() : null);
            } while (key == null);
            this.sourcesByKey.put(key, e);
            return true;
        }
        return false;
    }

    @Override
    public final boolean addEntry(MediaEntry entry, boolean primary) {
        if (entry == null) {
            return false;
        }
        SourceLocation type = entry.getLocation();
        String host = null;
        switch (type) {
            case PLAIN_HTTP:
                // A PLAIN_HTTP entry that isn't a WebSource has no host and is refused.
                if (!(entry instanceof WebSource)) {
                    return false;
                }
                host = ((WebSource) entry).getHost();
                break;
        }
        TypedSourceKey key = getKey(type, host);
        MediaSource w = (MediaSource) this.sourcesByKey.get(key);
        if (w == null) {
            w = new MediaFileFormatGroup();
            this.sourcesByKey.put(key, w);
        }
        return w.addEntry(entry, primary);
    }

    @Override
    public final String toXml() {
        StringBuffer b = new StringBuffer();
        b.append("<ElementMediaSourceGroup type=\"" + this.type + "\" >");
        // Children appear in Hashtable iteration order, not insertion order.
        for (MediaSource w : (Collection<MediaSource>) this.sourcesByKey.values()) {
            b.append(w.toXml());
        }
        b.append("</ElementMediaSourceGroup >");
        return b.toString();
    }
}
