/*
 * Marker type for keys of a source group's table; declares no methods.
 */
package com.garrator.hermes.element;

public interface SourceKey {
}
