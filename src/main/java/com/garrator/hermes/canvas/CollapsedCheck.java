/*
 * Reports a menu view visible only while its owning MenuLayout is not expanded.
 */
package com.garrator.hermes.canvas;

final class CollapsedCheck implements VisibilityCondition {

    final MenuLayout owner;

    CollapsedCheck(MenuLayout owner) {
        this.owner = owner;
    }

    @Override
    public final boolean isVisible() {
        return !this.owner.expanded;
    }

}
