/*
 * Visibility check that reports visible every time, for menu views with no display condition.
 */
package com.garrator.hermes.canvas;

final class AlwaysVisibleCheck implements VisibilityCondition {

    final MenuLayout owner;

    AlwaysVisibleCheck(MenuLayout owner) {
        this.owner = owner;
    }

    @Override
    public final boolean isVisible() {
        return true;
    }

}
