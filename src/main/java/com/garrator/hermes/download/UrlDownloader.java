/*
 * Downloads the content at a URL either into a file or into a caller's stream, copying 512 bytes
 * at a time and reporting complete, abort or fail to an optional TransferHandle. Before each read,
 * both loops check the cancelled set for the URL, and removing it there both stops the transfer
 * and uses up that request. The class also implements Uploader, but its upload sends nothing and
 * isAvailable is always true.
 */
package com.garrator.hermes.download;

import com.garrator.hermes.transfer.TransferHandle;
import com.garrator.hermes.transfer.Uploader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.TreeSet;

public final class UrlDownloader implements Uploader {

	/**
	 * URLs whose download should stop, matched by exact string.
	 */
	private TreeSet cancelled = new TreeSet();

	// implements the upload interface
    @Override
    public final List upload(String localFileName, String remoteFileName, InputStream inputStream, long length, TransferHandle listener) {
    	// Reports failure and returns null whether or not a listener is given; no data is read.
    	if (listener != null) { 
    		listener.fail();
    	return null;
    	}
    	return null;
    }
    
    public final void downloadToFile (String url, File file, TransferHandle listener) {
    	InputStream input = null;
    	try {
    		input = new URL(url).openStream();
    		// Reuses an existing file, which the stream opened below truncates.
    		if (!file.exists() && !file.createNewFile()) {
    			throw new IOException("could not create file, file: " + file);
    		}
    		FileOutputStream out = new FileOutputStream(file);
    		byte[] buffer = new byte[512];

    		while(true) {
    			// Cancellation closes and deletes the partial file, so an aborted download leaves
    			// no file behind.
    			if (cancelled.remove(url)) {
    				if (listener != null) {
    					listener.abort();
    				}
    				out.flush();
    				out.close();
    				file.delete();
    				return;
    			}
    			
    			// Returns -1 at the end of the stream; a shorter read writes only the bytes it
    			// filled.
    			int size = input.read(buffer);
    			if (size == -1) {
    				//end of stream
    				out.flush();
    				out.close();
    				
					if (listener != null) {
						listener.complete();
					}
    				break;
    			}
    			else {
    				out.write(buffer, 0, size);
    			}
   			}
    	}
    	catch(MalformedURLException mue) {
    		// A malformed URL fails here before any file is created.
    		if (listener != null) {
    			listener.fail();
    		}
    	}
    	catch(IOException ioe) {
    		if (listener != null) {
    			listener.fail();
    		}
    	}
    	finally {
    		if (input != null) {
    			try {
    				input.close();
        		}
    			catch(IOException ioe) {
    				
    			}
    		}
    	}
    }
    
    public final void downloadToStream (String url, OutputStream out, TransferHandle listener) {
    	InputStream input = null;
    	try {
    		input = new URL(url).openStream();
    		byte[] buffer = new byte[512];

    		while(true) {
    			// On cancel the loop just stops, and the bytes already written stay in the
    			// caller's stream.
    			if (cancelled.remove(url)) {
    				if (listener != null) {
    					listener.abort();
    				}
    				break;
    			}
    			
    			int size = input.read(buffer);
    			if (size == -1) {
    				//end of stream
    				if (listener != null) {
    					listener.complete();
    				}
    				break;
    			}
    			else {
    				out.write(buffer, 0, size);
    			}
   			}
    	}
    	catch(MalformedURLException mue) {
    		if (listener != null) {
    			listener.fail();
    		}
    	}
    	catch(IOException ioe) {
    		if (listener != null) {
    			listener.fail();
    		}
    	}
    	finally {
    		if (input != null) {
    			try {
    				input.close();
        		}
    			catch(IOException ioe) {
    				
    			}
    		}
    		// Flushes and closes the caller's stream on success, cancel or failure, so callers
    		// cannot keep writing to it afterwards.
    		try {
    			out.flush();
    			out.close();
    		}
    		catch (IOException ioe) {
    			
    		}
    	}
    }
    
    //always available
    @Override
    public final boolean isAvailable() {
    	return true;
    }
}
