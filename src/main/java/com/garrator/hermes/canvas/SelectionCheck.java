/*
 * Visibility rule checked afresh on each isVisible call, so it follows selection changes; the
 * owner must have been created with a HermesActivity as its context.
 */
package com.garrator.hermes.canvas;

import com.garrator.hermes.HermesActivity;

/**
 * Shows a view only while the activity has a selected element.
 */
final class SelectionCheck implements VisibilityCondition {

    final MenuLayout owner;

    SelectionCheck(MenuLayout owner) {
        this.owner = owner;
    }

    @Override
    public final boolean isVisible() {
        return ((HermesActivity) this.owner.getContext()).getSelectedElement() != null;
    }

}
