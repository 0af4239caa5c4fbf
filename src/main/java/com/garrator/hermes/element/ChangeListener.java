package com.garrator.hermes.element;

/**
 * Called with the MediaPlayer2 that reported a change.
 */
public interface ChangeListener {

    public void onChange(MediaPlayer2 player);

}
