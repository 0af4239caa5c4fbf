package com.garrator.hermes.canvas;

/**
 * Polled on every MenuLayout layout and by columnsWidthFor, so results should be cheap.
 */
interface VisibilityCondition {

    public abstract boolean isVisible();

}
