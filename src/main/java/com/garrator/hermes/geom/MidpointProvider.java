package com.garrator.hermes.geom;

/**
 * Provides the midpoint of its two coordinates.
 */
public interface MidpointProvider extends CoordinateSource {
    public double midpoint();
}
