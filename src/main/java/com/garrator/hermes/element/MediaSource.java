/*
 * Contract for a media source tree: add entries or children, list sources, collect URLs, release,
 * write XML.
 */
package com.garrator.hermes.element;

import java.util.List;

public interface MediaSource {
    boolean addEntry(MediaEntry entry, boolean primary);

    boolean addSource(MediaSource mediaSource);

    List getSources();

    List getSourcesOfType(SourceLocation sourceLocation);

    String[] getUrls();

    void release();

    String toXml();
}
