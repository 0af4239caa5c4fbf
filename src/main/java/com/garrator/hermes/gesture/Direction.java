/*
 * Axis ScrollDetector locks a multi-pointer scroll to; UNKNOWN dispatches nothing.
 */
package com.garrator.hermes.gesture;

enum Direction {
    HORIZONTAL, VERTICAL, UNKNOWN
}
