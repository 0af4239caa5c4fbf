/*
 * Callbacks for a loaded list of ControlPoint items and for their clearing.
 */
package com.garrator.hermes.canvas;

import com.garrator.hermes.element.ControlPoint;

import java.util.List;

public interface ItemsListener {
    void onItemsLoaded(List<ControlPoint> items);
    void onCleared();
}
