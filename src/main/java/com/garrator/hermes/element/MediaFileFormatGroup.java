/*
 * Keeps one group's media entries in insertion order and refuses nested groups, so addEntry is the
 * only way in. getUrls gives a sorted, normalized view of the URIs, getSources a copy of the list,
 * and toXml wraps each entry's own XML in an ElementMediaSourceGroup element tagged with type.
 */
package com.garrator.hermes.element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Flat list of MediaEntry entries, unique by trimmed, case-insensitive URI.
 */
public final class MediaFileFormatGroup extends MediaSourceGroupParser {

    /**
     * Raw list of MediaEntry objects; release sets it to null, so every other method throws
     * NullPointerException afterwards.
     */
    private ArrayList sources;
    /**
     * type is written into the XML attribute without escaping.
     */
    public String type;

    public MediaFileFormatGroup() {
        this.sources = new ArrayList();
        this.type = SourceField.format.name();
    }
    /**
     * The location is ignored; every source is returned.
     */
    @Override
    public final List getSourcesOfType(SourceLocation location) {
        return this.getSources();
    }
    /**
     * Always throws; use addEntry instead.
     */
    @Override
    public final boolean addSource(MediaSource source) {
        throw new IllegalArgumentException("Can not add a subgroup to a ElementMediaFileFormatGroup");
    }
    /**
     * Returns false for null or a blank URI, and for a duplicate when replaceIfExists is false. A
     * replaced entry is removed and the new one is appended at the end. URIs are trimmed only for
     * comparison and are stored as given.
     */
    @Override
    public final boolean addEntry(MediaEntry newSource, boolean replaceIfExists) {
        if (newSource == null) return false;
        String uri = newSource.getUri();
        if (uri == null || uri.trim().length() == 0) return false;
        uri = uri.trim();
        MediaEntry existing = null;
        Iterator iterator = this.sources.iterator();
        while(iterator.hasNext()) {
            MediaEntry entry = (MediaEntry)iterator.next();
            String n = entry.getUri();
            // Stored entries with a null or blank URI never match.
            if (n == null) continue;
            n = n.trim();
            if (n.length() == 0 || !n.equalsIgnoreCase(uri)) continue;
            if (!replaceIfExists) return false;
            existing = entry;
            break;
        }
        if (existing != null) this.sources.remove(existing);
        this.sources.add(newSource);
        return true;
    }
    @Override
    public final String[] getUrls() {
        // The TreeSet sorts and merges normalized URLs, e.g. "B.mp3", " b.mp3" and "a.ogg" give
        // ["a.ogg", "b.mp3"]; unlike stored URIs they come back trimmed and lowercase.
        TreeSet urls = new TreeSet();
        Iterator iterator = this.sources.iterator();
        while(iterator.hasNext()) {
            MediaEntry source = (MediaEntry)iterator.next();
            String url = source.getUri();
            if (url != null) urls.add(url.trim().toLowerCase());
        }
        return (String[])urls.toArray(new String[0]);
    }
    @Override
    public final List getSources() {
        // A copy, so changes to the returned list do not reach the group.
        ArrayList result = new ArrayList();
        result.addAll(sources);
        return result;
    }
    @Override
    public final String toXml() {
        StringBuffer xml = new StringBuffer();
        xml.append(("<ElementMediaSourceGroup type=\"" + type + "\" >"));
        Iterator iterator = this.sources.iterator();
        while(iterator.hasNext()) {
            MediaEntry source = (MediaEntry)iterator.next();
            xml.append(source.toXml());
        }
        xml.append("</ElementMediaSourceGroup >");
        return xml.toString();
    }
    @Override
    public final void release() {
        this.sources.clear();
        this.sources = null;
    }
}
