/*
 * Orders ControlPoints by ascending time for sortByTime. A null point sorts before any other, and
 * two nulls or two equal times compare as 0.
 */
package com.garrator.hermes.element;

import java.util.Comparator;

final class ControlPointTimeComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		ControlPoint cp1 = (ControlPoint)o1;
		ControlPoint cp2 = (ControlPoint)o2;
		
		if( cp1 != null || cp2 != null ) {
			if( cp1 == null ) return -1;
			if( cp2 == null ) return 1;
			if( cp2.time > cp1.time ) return -1;
			if( cp1.time > cp2.time ) return 1;
		}
		
		return 0;
	}

}
