/*
 * Names the corner, edge, interior or exterior region a touch falls in.
 */
package com.garrator.hermes.prompt.view;

enum CropHandle {
	TOP_LEFT,
	TOP,
	TOP_RIGHT,
	RIGHT,
	BOTTOM_LEFT,
	BOTTOM,
	BOTTOM_RIGHT,
	LEFT,
	INSIDE,
	OUTSIDE
}
