/*
 * Key for MediaSourceGroup's table, built from a location and an optional host string.
 */
package com.garrator.hermes.element;

final class TypedSourceKey implements SourceKey {
    final MediaSourceGroup owner;
    SourceLocation type = null;
    private String uri = null;

    public TypedSourceKey(MediaSourceGroup owner, SourceLocation type, String key) {
        this.owner = owner;
        this.type = type;
        this.uri = key;
    }

    @Override // java.lang.Object
    public final boolean equals(Object ko) {
        // Equal when the locations match and both hosts are null or equal strings; owner is not
        // compared.
        if (ko == null || !(ko instanceof TypedSourceKey)) {
            return false;
        }
        TypedSourceKey k = (TypedSourceKey) ko;
        if (this.type != k.type) {
            return false;
        }
        if (this.uri == null) {
            if (k.uri == null) {
                return true;
            }
            return false;
        } else if (k.uri != null) {
            return this.uri.equals(k.uri);
        } else {
            return false;
        }
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Every key hashes alike, which agrees with equals, so table lookups rest on equals alone.
        return 1;
    }
}
