/*
 * Decides visibility afresh from the activity's current selection on every isVisible call, so
 * nothing is cached between calls.
 */
package com.garrator.hermes.canvas;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.element.Element;

/**
 * Needs a selected element that is transformable. Either missing hides the view.
 */
final class TransformableSelectionCheck implements VisibilityCondition {

    final MenuLayout owner;

    TransformableSelectionCheck(MenuLayout owner) {
        this.owner = owner;
    }

    @Override
    public final boolean isVisible() {
        // The owner's context must be a HermesActivity; any other context makes this cast throw.
        Element mp = ((HermesActivity) this.owner.getContext()).getSelectedElement();
        return mp != null && mp.isTransformable();
    }

}
