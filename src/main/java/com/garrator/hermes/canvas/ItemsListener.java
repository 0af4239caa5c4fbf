package com.garrator.hermes.canvas;

import java.util.List;

/**
 * Receives a loaded list of items, or notice that it was cleared.
 */
public interface ItemsListener {
    void onItemsLoaded(List items);
    void onCleared();
}
