/*
 * Reports a menu view visible when the layout's context, cast to HermesActivity, says it is
 * editable.
 */
package com.garrator.hermes.canvas;

import com.garrator.hermes.HermesActivity;

final class ActivityReadyCheck implements VisibilityCondition {

    final MenuLayout owner;

    ActivityReadyCheck(MenuLayout owner) {
        this.owner = owner;
    }

    @Override
    public final boolean isVisible() {
        return ((HermesActivity) this.owner.getContext()).isEditable();
    }

}
