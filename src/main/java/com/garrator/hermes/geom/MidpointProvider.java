/*
 * Describes a numeric range by its two ends and the value halfway between them.
 */
package com.garrator.hermes.geom;

/**
 * Provides the midpoint of its two coordinates.
 */
public interface MidpointProvider {
    public double getRangeStart();

    public double getRangeEnd();

    public double midpoint();
}
