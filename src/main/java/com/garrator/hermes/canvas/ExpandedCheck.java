/*
 * Reports a menu view visible only while its owning MenuLayout is expanded.
 */
package com.garrator.hermes.canvas;

final class ExpandedCheck implements VisibilityCondition {

    final MenuLayout owner;

    ExpandedCheck(MenuLayout owner) {
        this.owner = owner;
    }

    @Override
    public final boolean isVisible() {
        return this.owner.expanded;
    }

}
