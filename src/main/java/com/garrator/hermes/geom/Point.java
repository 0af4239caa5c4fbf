/*
 * Holds a fixed pair of double coordinates for CoordinateSource users; with private fields, no
 * setters and final getters, a Point never reports different values after construction, even
 * through a subclass.
 */
package com.garrator.hermes.geom;

public class Point implements CoordinateSource {

    /**
     * X coordinate
     */
    private double x;
    
    /**
     * Y coordinate
     */
    private double y;
    
    /**
     * Create a new <code>Point</code> from its <code>x</code> and
     * <code>y</code> components.
     *
     * @param x X coordinate
     * @param y Y coordinate
     */
    public Point( double x, double y ) {
        this.x = x;
        this.y = y;
    }

    /**
     * Yield the Y coordinate of the <code>Point</code>
     *
     * @return The Y coordinate
     */
    @Override
    public final double getY() {
        return y;
    }

    /**
     * Yield the X coordinate of the <code>Point</code>
     *
     * @return The X coordinate
     */
    @Override
    public final double getX() {
        return x;
    }

}
