/*
 * Reuses a Point as a one-dimensional range: X holds the range start, Y the range end, and the
 * midpoint is their average.
 */
package com.garrator.hermes.geom;

public final class Midpoint extends Point implements MidpointProvider {

    public Midpoint( final double x, final double y ) {
        super( x, y );
    }
    
    @Override
    public final double getRangeStart() {
        return getX();
    }

    @Override
    public final double getRangeEnd() {
        return getY();
    }

    @Override
    public final double midpoint() {
        
        // For example, start 2 and end 6 give (2 + 6) / 2.0 = 4.0; swapping the ends gives the
        // same result.
        return (getX() + getY()) / 2.0;
        
    }

}
