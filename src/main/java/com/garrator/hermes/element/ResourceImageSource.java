/*
 * A media entry for an image bundled as an application resource, identified by an integer id; the
 * public constructor always fixes its extension to png.
 */
package com.garrator.hermes.element;

public final class ResourceImageSource extends MediaEntryBase {
	int resourceId = 0;
	String extension = "png";

	public ResourceImageSource(int resourceId) {
		this(resourceId, "png");
	}

	private ResourceImageSource(int resourceId, String extension) {
		this.resourceId = resourceId;
		this.extension = extension;
	}

	public final int getResourceId() {
		return resourceId;
	}

	@Override
	public final SourceLocation getLocation() {
		return SourceLocation.INTERNAL_APPLICATION_RESOURCE;
	}

	@Override
	public final String getUri() {
		// Returns the file extension, which getScriptWriter compares against "png" and "jpg".
		return extension;
	}

	@Override
	public final String toXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<Source ");
		xml.append("sourceType").append("=\"").append(Element.TYPE_INTERNAL_APPLICATION_RESOURCE).append("\" ");
		xml.append("resourceId").append("=\"").append(resourceId).append("\" ");
		xml.append(">");
		xml.append("</Source>");
		return xml.toString();
	}
}
