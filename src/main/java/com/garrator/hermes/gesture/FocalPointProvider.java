/*
 * Supplies the X and Y point a multi-pointer gesture is centred on.
 */
package com.garrator.hermes.gesture;

public interface FocalPointProvider {
    public float getFocusX();
    public float getFocusY();
}
