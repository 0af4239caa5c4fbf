/*
 * Names a piece of media of one ResourceType and holds its sources in a MediaSourceGroup. One
 * constructor takes an existing group by reference; another builds a new group from a list of
 * MediaEntry objects. toXml nests the group's XML inside a Resource element that carries the type
 * and the name. A null name is stored as an empty string.
 */
package com.garrator.hermes.element;

import java.util.Iterator;
import java.util.List;

public final class MediaResource {

    private ResourceType type;
    private MediaSource group;
    private String name;

    /**
     * A null other gives INVALID, an empty name and no sources. Sources are added to a new group,
     * but the MediaEntry objects themselves are shared.
     */
    public MediaResource(MediaResource other) {
        this(other == null ? ResourceType.INVALID : other.type, other == null ? "" : other.name, other == null ? null : other.getSourceList());
    }
    /**
     * The given group is kept as is, not copied, so this resource shares it with the caller; a
     * null group leaves a new, empty MediaSourceGroup.
     */
    public MediaResource(ResourceType type, String name, MediaSource group) {
        this.group = new MediaSourceGroup();
        this.type = type;
        this.name = name == null ? "" : name;
        if (group != null) {
            this.group = group;
        } else {
            this.group.release();
            this.group = new MediaSourceGroup();
        }
    }
    public MediaResource(ResourceType type, String name, List sources) {
        this.group = new MediaSourceGroup();
        this.type = type;
        this.name = name == null ? "" : name;
        this.setSources(sources);
    }
    /**
     * Replaces the group with a fresh one. Every list element must be a MediaEntry.
     */
    private void setSources(List sources) {
        // The current group is released before the new one replaces it.
        this.group.release();
        this.group = new MediaSourceGroup();
        // A null list leaves the new group empty.
        if (sources != null) {
            Iterator iterator = sources.iterator();
            while(iterator.hasNext()) {
                MediaEntry source = (MediaEntry)iterator.next();
                this.group.addEntry(source, true);
            }
        }
    }
    public final ResourceType getType() {
        return this.type;
    }
    public final List<MediaEntry> getSources(SourceLocation mediaSource) {
        return this.group.getSourcesOfType(mediaSource);
    }
    public final void addSource(MediaEntry entry) {
        if (entry != null) this.group.addEntry(entry, true);
    }
    public final String getName() {
        return this.name;
    }
    public final List getSourceList() {
        return this.group.getSources();
    }
    public final String[] getSourceNames() {
        return this.group == null ? new String[0] : this.group.getUrls();
    }
    public final String toXml() {
        StringBuffer xml = new StringBuffer();
        xml.append("<Resource ");
        // A null type is written as INVALID, so the attribute always names an enum constant.
        String typeAttribute = ElementXml.attribute("resourceType", this.type == null ? ResourceType.INVALID.name() : this.type.name());
        String nameAttribute = ElementXml.attribute("resourceName", this.name);
        xml.append(typeAttribute);
        xml.append(nameAttribute);
        xml.append(">");
        xml.append(this.group.toXml());
        xml.append("</Resource>");
        return xml.toString();
    }
}
