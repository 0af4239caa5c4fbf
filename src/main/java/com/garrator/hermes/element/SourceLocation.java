package com.garrator.hermes.element;

/**
 * Kind of place a MediaEntry URI refers to; MediaFileFormatGroup ignores it when listing.
 */
public enum SourceLocation {
    INTERNAL_APPLICATION_RESOURCE,
    INTERNAL_APPLICATION_ASSET,
    DEVICE_LOCAL_URI,
    PLAIN_HTTP,
    DROP_BOX_SHARED
}
