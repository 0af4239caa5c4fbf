package com.garrator.hermes.geom;

/**
 * Provides a double precision, 2-coordinate
 * pair.
 */
public interface CoordinateSource {
    /**
     * Yield the X coordinate
     *
     * @return The X coordinate
     */
    public  double getX();

    /**
     * Yield the Y coordinate
     *
     * @return The Y coordinate
     */
    public  double getY();
}
