/*
 * Edit states a ControlPoint can hold; constructors default to NORMAL.
 */
package com.garrator.hermes.element;

public enum ControlPointState {
	
	NORMAL,
	INSERTED_IN_PLACE,		
	INSERTED_COPY_RIGHT,
	INSERTED_COPY_LEFT,	
	DELETE_EXTEND_RIGHT

}
