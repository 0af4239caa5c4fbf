package com.garrator.hermes.canvas;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.element.Element;

/**
 * Needs both a selected element and that element reporting ready. Either missing hides the view.
 */
final class DataReadyCheck implements VisibilityCondition {

    final MenuLayout owner;

    DataReadyCheck(MenuLayout owner) {
        this.owner = owner;
    }

    @Override
    public final boolean isVisible() {
        Element mp = ((HermesActivity) this.owner.getContext()).getSelectedElement();
        return mp != null && mp.isReady();
    }

}
