package com.garrator.hermes.element;

/**
 * Called with the Element that reported a change.
 */
public interface ChangeListener {

    public void onChange(Element element);

}
