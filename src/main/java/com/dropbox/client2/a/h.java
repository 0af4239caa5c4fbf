package com.dropbox.client2.a;

/**
 * Declares nothing of its own, so it differs from its superclass only by type.
 */
public final class h extends a {}
