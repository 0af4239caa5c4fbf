package com.garrator.hermes.element;

import android.net.Uri;

/**
 * Media source that points to a resource
 * existing on the current device's storage.
 */
public final class DeviceLocalUriSource extends MediaEntryBase {

    private Uri uri;
    private String extension;

    /**
     * Creates an instance of DeviceLocalUriSource.
     */
    public DeviceLocalUriSource(Uri uri, String extension) {
        super();
        // The Uri is rebuilt from its string form, so this instance does not hold the caller's
        // object.
        this.uri = uri == null ? null : Uri.parse(uri.toString());
        this.extension = extension;
    }

    /**
     * Creates an instance of DeviceLocalUriSource.
     */
    public DeviceLocalUriSource(String uri, String extension) {
        super();
        this.uri = uri == null ? null : Uri.parse(uri);
        this.extension = extension;
    }

    /**
     * Returns the Uri that this instance represents, re-parsed from its string form
     * so that the returned object reference is only used in one place.
     *
     * @return a fresh instance of the original Uri that was passed in, or null.
     */
    public Uri getLocalUri() {
        return uri == null ? null : Uri.parse(uri.toString());
    }

    @Override
    public String getUri() {
        // This returns the extension, not the Uri.
        return extension;
    }

    @Override
    public SourceLocation getLocation() {
        return SourceLocation.DEVICE_LOCAL_URI;
    }

    @Override
    public String toXml() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<Source ");
        buffer.append("sourceType").append("=\"").append(Element.TYPE_DEVICE_LOCAL_URI).append("\" ");
        // A null uri is written as the text "null".
        buffer.append("uri").append("=\"").append(uri).append("\" ");
        buffer.append(">");
        buffer.append("</Source>");
        return buffer.toString();
    }

}
