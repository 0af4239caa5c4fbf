/*
 * Turns a Dropbox shared link into a direct download address by fetching the link's page and
 * scanning its text, and writes the link and extension out as a Source element. getUrl starts
 * resolveUrl on the stored url. resolveUrl downloads the page into memory and reads it line by
 * line. It follows a 302 notice by calling itself on the address the notice names, and otherwise
 * collects addresses that start with the dl.dropbox.com prefix. A download that does not complete,
 * or any exception, gives null, and getUri returns the normalized extension rather than an
 * address.
 */
package com.garrator.hermes.element;

import android.util.Log;

import com.garrator.hermes.transfer.SimpleTransfer;
import com.garrator.hermes.transfer.TransferHandle;
import com.garrator.hermes.transfer.TransferState;
import com.garrator.hermes.download.UrlDownloader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Media source that points to a resource
 * which can be retrieved from a Dropbox shared link.
 */
public final class DropBoxSharedSource extends MediaEntryBase {

    /**
     * The shared link as given; resolveUrl uses it when called with null, and toXml writes it
     * escaped.
     */
    private String url;
    /**
     * Extension as given; read by getUri and toXml.
     */
    private String extension;

    /**
     * Creates an instance of DropBoxSharedSource.
     */
    public DropBoxSharedSource(String url, String extension) {
        super();
        this.url = url;
        this.extension = extension;
    }

    private String resolveUrl(String urlParam) {
        Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 1, url: " + urlParam);
        // A null argument marks the first call from getUrl; recursive calls pass the address taken
        // from a redirect notice.
        String url = urlParam == null ? this.url : urlParam;
        String searchingFor = "https://dl.dropbox.com";
        // Scan state: foundUrl keeps the last match without a query, foundBackupUrl the last match
        // with its query cut off, and nextIsFound with redirectLine track the redirect notice.
        String foundBackupUrl = null;
        String foundUrl = null;
        String redirectLine = null;
        String redirectedUrl = null;
        boolean nextIsFound = false;
        Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 2");
        try {
            UrlDownloader downloader = new UrlDownloader();
            // The whole page is buffered in memory; 20000 is only the starting capacity, and the
            // stream grows as needed.
            ByteArrayOutputStream writeTo = new ByteArrayOutputStream(20000);
            TransferHandle handle = new SimpleTransfer();
            Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 3");
            downloader.downloadToStream(url, writeTo, handle);
            Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 4");
            // The handle's state is read as soon as downloadToStream returns; any state other than
            // COMPLETED ends the call with null.
            if (handle.getState() != TransferState.COMPLETED) {
                Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 20, returnValue: null");
                return null;
            }
            Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 5");
            ByteArrayInputStream in2 = new ByteArrayInputStream(writeTo.toByteArray());
            InputStreamReader in3 = new InputStreamReader(in2);
            BufferedReader in = new BufferedReader(in3);
            String currentLine = in.readLine();
            Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 6");
            while (currentLine != null) {
                Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 7, currentLine: " + currentLine);
                // A redirect is matched as a sequence: a line with 302 Found, then a line naming
                // the new https address, then the line about automatic redirection. The address is
                // followed only after all three have been seen.
                if (currentLine.contains("302 Found")) {
                    Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 8");
                    nextIsFound = true;
                } else if (nextIsFound && currentLine.contains("The resource was found at https:")) {
                    Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 9");
                    redirectLine = currentLine;
                } else if (nextIsFound && redirectLine != null && currentLine.contains("you should be redirected automatically")) {
                    Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 10");
                    // The address runs from the first https to the next semicolon; if no semicolon
                    // follows, substring throws and the outer catch returns null.
                    String scratch3 = redirectLine.substring(redirectLine.indexOf("https"));
                    String redirectUrl = scratch3.substring(0, scratch3.indexOf(";"));
                    Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 11, redirectUrl: " + redirectUrl);
                    // The recursive call downloads and scans the redirect target; its result,
                    // which may be null, is kept and the scan stops.
                    redirectedUrl = this.resolveUrl(redirectUrl);
                    Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 12, returnValue: " + redirectedUrl);
                    break;
                }
                if (currentLine.contains(searchingFor)) {
                    Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 13");
                    String scratch = currentLine.substring(currentLine.indexOf(searchingFor));
                    Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 14, scratch: " + scratch);
                    if (scratch != null) {
                        // The match is cut at the first double quote, as where it ends an
                        // attribute value. For example, a match ending in file.mp3?dl=1"> becomes
                        // file.mp3?dl=1 here, and then file.mp3 as foundBackupUrl below.
                        int indexOfQuote = scratch.indexOf("\"");
                        if (indexOfQuote > 0) {
                            scratch = scratch.substring(0, indexOfQuote);
                        }
                        // Each later match overwrites the earlier one of the same kind.
                        if (scratch.contains("?")) {
                            foundBackupUrl = scratch.substring(0, scratch.indexOf("?"));
                        } else {
                            foundUrl = scratch;
                        }
                        // Scanning stops once one address of each kind has been seen.
                        if (foundUrl != null && foundBackupUrl != null) {
                            Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 16, foundUrl: " + foundUrl + ", foundBackupUrl: " + foundBackupUrl);
                            break;
                        }
                    } else {
                        Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 15");
                        continue;
                    }
                }
                currentLine = in.readLine();
            }
        } catch (Throwable e) {
            Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 20, returnValue: null");
            return null;
        }
        // Preference: redirected result, then the plain link, then the link without its query
        String returnValue = foundBackupUrl;
        // foundBackupUrl is the starting value, so it is returned only when both the redirect
        // result and foundUrl are null; if all three are null the result is null.
        String candidate = redirectedUrl;
        try {
            Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 17");
            if (candidate == null) {
                Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 18");
                candidate = foundUrl;
            }
            if (candidate == null) {
                Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 19");
            } else {
                returnValue = candidate;
            }
        } catch (Throwable e) {
            returnValue = candidate;
        }
        Log.e("MSRDEBUGGING", "DropBoxSharedMediaSource.getUrl(), 20, returnValue: " + returnValue);
        return returnValue;
    }

    public String getUrl() {
        return this.resolveUrl(null);
    }

    @Override
    public String getUri() {
        // Null stays null; otherwise surrounding whitespace is removed and the text is lowercased
        // using the default locale.
        return extension == null ? null : extension.trim().toLowerCase();
    }

    @Override
    public SourceLocation getLocation() {
        return SourceLocation.DROP_BOX_SHARED;
    }

    @Override
    public String toXml() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<Source ");
        buffer.append("sourceType").append("=\"").append(Element.TYPE_DROP_BOX_SHARED).append("\" ");
        // Both attributes are escaped for XML 1.0; escapeXml10 passes null through, which
        // StringBuffer.append writes as the text null.
        buffer.append("url").append("=\"").append(StringEscapeUtils.escapeXml10(url)).append("\" ");
        buffer.append("extension").append("=\"").append(StringEscapeUtils.escapeXml10(extension)).append("\" ");
        buffer.append(">");
        buffer.append("</Source>");
        return buffer.toString();
    }
}
