package com.dorvatix.registration.android;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class rolls up the code and exception processing needed for
 * HTTP Post operations.
 */
public final class HttpHelper {

    //------------------------------------------------------------------------------------- post
    /**
     * Perform an HTTP post operation against the given URL.
     * The params list will get URL-encoded for transmission.
     */
    public static final HttpResult post(String url, ArrayList<NameValuePair> params) {

        // Never throws. Any failure, including a null response, is returned as an HttpResult
        // carrying the Throwable.
        HttpResult result;

        // A new client is made per call, so connections are not reused between posts.
        try {
            // Get a client instance
            HttpClient httpClient = new DefaultHttpClient();

            // Create the POST request
            HttpPost httpPost = new HttpPost(url);

            // Set the request parameters
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params);
            // The one-argument constructor encodes with the library's default charset.
            httpPost.setEntity(ent);

            // Execute the HTTP Post Request
            HttpResponse response = httpClient.execute(httpPost);
            result = readResponse(response);
        }

        catch(Throwable t) {
            // Catching Throwable also turns Errors into a result instead of letting them
            // propagate.
            result = new HttpResult(t);         // put the exception in a place where the caller
                                                // can find it
        }

        return(result);

    }

    //------------------------------------------------------------------------------------- readResponse
    /**
     * Read the status code and body (if any) after executing an HTTP Post method
     */
    private static final HttpResult readResponse(HttpResponse response) {

        // Rethrow any exception unchanged, without declaring it.

        HttpResult result;

         // Failures are rethrown unchanged so post's catch stores the original Throwable. Checked
         // IOExceptions need no throws clause.
         try {
            if (response != null) {
                // Get the status line
                int code = -1;
                // A code of -1 means there was no status line.
                if (response.getStatusLine() != null) {
                    code = response.getStatusLine().getStatusCode();
                }

                // Next, get the response body
                String rep = null;
                if (response.getEntity() != null) {
                    InputStream is = response.getEntity().getContent();

                    StringBuilder sb = new StringBuilder();
                    int v;
                    // Each byte becomes one char, so only single-byte text survives. For example,
                    // the two UTF-8 bytes of "é" arrive as two chars.
                    while ((v = is.read()) != -1) {
                        sb.append((char)v);
                    }

                    rep = sb.toString();
                }

                result = new HttpResult(code, rep);

            }
            else {
                // post catches this and reports it as the result's error.
                throw new NullPointerException("No response");
            }

        } catch(Throwable t) {
            // The declared RuntimeException return lets "throw" end the method for the compiler.
            // sneakyThrow itself never returns.
            throw sneakyThrow(t);
        }

        return(result);

    }

    //------------------------------------------------------------------------------------- sneakyThrow
    /**
     * Throws the given throwable as is, checked or not.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased at runtime, so the Throwable is thrown with its real type.
        throw (T) t;
    }


}
