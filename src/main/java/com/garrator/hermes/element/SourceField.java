/*
 * Two field names; MediaSourceGroup uses location's name as its type.
 */
package com.garrator.hermes.element;

public enum SourceField {
    location,
    format
}
