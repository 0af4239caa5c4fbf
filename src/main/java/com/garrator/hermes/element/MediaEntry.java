package com.garrator.hermes.element;

import com.garrator.hermes.LabelProvider;

/**
 * One media entry: its URI and the kind of location it lives in.
 */
public interface MediaEntry extends LabelProvider {

    public SourceLocation getLocation();

    public String getUri();
}
