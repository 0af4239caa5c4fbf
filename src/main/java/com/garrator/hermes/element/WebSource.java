/*
 * Wraps a URL string as a media source reported as plain HTTP and writes it as a Source element
 * with the URL XML-escaped into an attribute. getUri returns the text after the last dot, not the
 * URL.
 */
package com.garrator.hermes.element;

import java.net.URL;

import org.apache.commons.lang3.StringEscapeUtils;

public final class WebSource extends MediaEntryBase {

    private String url;

    public WebSource( String url ) {
        this.url = url;
    }

    public final String getUrl() { return url; }

    @Override
    public final SourceLocation getLocation() {
        return SourceLocation.PLAIN_HTTP;
    }


    @Override
    public final String getUri() {
        String extension = null;
        if(  url != null ) {
            // The last dot anywhere counts, so a name ending .png gives png, while a path without
            // dots yields text from the host name onward; a trailing dot or no dot gives null.
            int i = url.lastIndexOf(".");
            if( i >= 0 && url.length() > i + 1) {
                extension = url.substring(i+1);
            }
        }
        return extension;
    }


    public final String getHost() {
        String host = null;
        if( url != null ) {
            // Any failure while parsing, such as a malformed URL, leaves the host null.
            try {
                host = new URL( url ).getHost();
            }
            catch( Throwable t ) {}
        }
        return host;
    }


    @Override
    public final String toXml() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<Source ");
        buffer.append("sourceType").append("=\"").append(Element.TYPE_PLAIN_HTTP).append("\" ");
        buffer.append("url").append("=\"").append(StringEscapeUtils.escapeXml10(url)).append("\" ");
        buffer.append(">");
        buffer.append("</Source>");

        return buffer.toString();
    }
}
