/*
 * Media kinds; fromName matches names exactly and case-sensitively, mapping null or unknown names
 * to INVALID.
 */
package com.garrator.hermes.element;

public enum ResourceType {
    IMAGE,
    VIDEO,
    AUDIO,
    INVALID;

    public static ResourceType fromName(String name) {
        return name == null ? INVALID : (name.equals(IMAGE.name()) ? IMAGE : (name.equals(VIDEO.name()) ? VIDEO : (name.equals(AUDIO.name()) ? AUDIO : INVALID)));
    }
}
