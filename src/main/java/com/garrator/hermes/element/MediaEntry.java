/*
 * MediaFileFormatGroup dedupes entries by getUri; MediaEntryBase.fromAttributes builds them per
 * location kind.
 */
package com.garrator.hermes.element;

import com.garrator.hermes.XmlSerializable;

/**
 * One media entry: its URI and the kind of location it lives in.
 */
public interface MediaEntry extends XmlSerializable {

    public SourceLocation getLocation();

    public String getUri();
}
