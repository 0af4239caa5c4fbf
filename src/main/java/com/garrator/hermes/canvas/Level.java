/*
 * The four menu levels, one of which MenuLayout shows at a time.
 */
package com.garrator.hermes.canvas;

enum Level {
    TOP_LEVEL, SYSTEM, ELEMENTS, TOOLS;
}
