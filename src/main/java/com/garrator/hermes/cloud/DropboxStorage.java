/*
 * Uploads files to a Dropbox app folder and keeps the account link across runs. A single shared
 * instance builds the API session the first time isAvailable runs, using the app key and secret
 * string resources. If that session is not linked, it loads a key and secret pair saved in the
 * private file DBL. startAuthentication and finishAuthentication bracket the sign-in through the
 * connecting flag, and a successful sign-in writes the new token pair to DBL. upload returns links
 * to the stored file, and it reuses an existing entry at the same path instead of sending the
 * bytes again.
 */
package com.garrator.hermes.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.DropboxLink;
import com.dropbox.client2.android.AndroidAuthSession;
import com.garrator.hermes.DropBoxConnectionActivity;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.transfer.ConnectionState;
import com.garrator.hermes.transfer.TransferHandle;
import com.garrator.hermes.transfer.Uploader;
import com.garrator.hermes.element.DropBoxSharedSource;
import com.garrator.hermes.element.WebSource;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage class manages the connection to the Dropbox API.  This class will manage the authentication and persist the tokens so the user only needs to auth the app the first time.
 */
public final class DropboxStorage implements Uploader {

	/**
	 * Null until the first isAvailable call builds it; startAuthentication and
	 * finishAuthentication dereference it, so isAvailable or getConnectionState must run first.
	 */
	private DropboxAPI api;
	
	/**
	 * Restricts the session to this app's own folder, so the paths built in upload are relative to
	 * that folder.
	 */
	private final static AccessType accessType = AccessType.APP_FOLDER;
	/**
	 * Shared instance; it keeps the Context passed to the first getInstance call and ignores the
	 * contexts passed later.
	 */
	private static DropboxStorage instance = null;
	
	/**
	 * True from startAuthentication until finishAuthentication, and during that time
	 * getConnectionState reports IN_PROCESS without touching the session.
	 */
	private boolean connecting = false;
	private Context context;
	
	private DropboxStorage(Context _context) {
		context = _context;
	}
	
	public static DropboxStorage getInstance(Context context) {
		if (instance == null) {
			instance = new DropboxStorage(context);
		}
		return instance;
	}
    
	/**
	 * Writes the key, a newline, then the secret to the app-private file DBL, replacing what was
	 * there, which is the two-line layout loadTokens reads back; any IO failure just returns
	 * false.
	 */
	private static boolean saveTokens(Context context, String key, String secret) {
		boolean success = false;
		
		try {
		    FileOutputStream fos = context.openFileOutput("DBL",Context.MODE_PRIVATE);
		    fos.write(key.getBytes());
		    fos.write("\n".getBytes());
		    fos.write(secret.getBytes());
		    fos.close();
		    success = true;
		}
		catch (FileNotFoundException fnf) {
			//do nothing
		}
		catch (IOException ioe) {
			//do nothing
		}
		
		return success;
	}
	
	/**
	 * Returns null when DBL is missing or unreadable, or when either line is absent or empty, so
	 * isAvailable then stays unlinked.
	 */
	private static AccessTokenPair loadTokens(Context context) {
		AccessTokenPair tokens = null;
		
		try {
			FileInputStream fis = context.openFileInput("DBL");
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			String key = reader.readLine();
			String secret = reader.readLine();
			if (key != null && secret != null && key.length() != 0 && secret.length() != 0) {
				tokens = new AccessTokenPair(key, secret);
				
				try {
				    reader.close();
				    fis.close();
				}
				catch (FileNotFoundException fnf) {
					//do nothing
				}
				catch (IOException ioe) {
					//do nothing
				}
			}
		}
		catch (FileNotFoundException fnf) {
			//do nothing
		}
		catch (IOException ioe) {
			//do nothing;
		}
		
		return tokens;
	}
	
	/**
	 * Unlike getInstance this never creates the instance, so it returns null until getInstance has
	 * run.
	 */
	public static DropboxStorage getCachedInstance() {
		return instance;
	}
	
    @Override
    public final List upload(String localFileName, String remoteFileName, InputStream inputStream, long length, TransferHandle listener) {
    	DropboxLink dropBoxSource = null;
    	DropboxLink dropBoxSharedSource = null;

    	// Checking availability also restores saved tokens, so an unlinked session fails here
    	// before any network call.
    	if (!isAvailable()) {
    		if (listener != null) { 
    			listener.fail();
    		}
    		return null;
    	}
    	if (localFileName == null || localFileName.length() == 0) {
    		if (listener != null) { 
    			listener.fail();
    		}
    		return null;
    	}
    	
    	// Flattens the local name into one entry at the folder root: slashes become fs and colons
    	// become c, so a/b:c maps to /afsbcc.
    	String path = "/" + localFileName.replace("/", "fs").replace(":", "c");
    	// A media link for the path means the file is already stored; a missing file throws, which
    	// is caught and treated as not existing.
    	try {
		    dropBoxSource = api.media(path);
    	}
    	catch (Throwable t) {
    		//we don't care this is good because the file doesn't exist.
    	}
    	if (dropBoxSource != null && dropBoxSource.url != null && dropBoxSource.url.length() > 0) { 
    		// File already exists.
    		if (listener != null) { 
    			listener.complete();
    		}
            
            // The media link always comes first; the shared link is added only when share
            // succeeds, and a failed share still returns the one-entry list.
            ArrayList list = new ArrayList();
            list.add(new WebSource(dropBoxSource.url));
            try {
            	dropBoxSharedSource = api.share(path);
            	if (dropBoxSharedSource != null && dropBoxSharedSource.url != null && dropBoxSharedSource.url.length() > 0) { 
            		list.add(new DropBoxSharedSource(dropBoxSharedSource.url, remoteFileName));
            	}
            }
            catch (Throwable t) {
            	
            }
            return list;
    	}
    	else {
    		// Upload to a new file
    		ProgressForwarder progressForwarder = new ProgressForwarder(listener);
    		try {
	            // Overwrites any file at the path, then fetches a media link to confirm the upload
	            // and build the result.
	            api.putFileOverwrite(path, inputStream, length, progressForwarder);

				dropBoxSource = api.media(path);
		    	if (dropBoxSource != null && dropBoxSource.url != null && dropBoxSource.url.length() > 0) { 
		    		if (listener != null) { 
		    			listener.complete();
		    		}
		            ArrayList list = new ArrayList();
		            list.add(new WebSource(dropBoxSource.url));
		            try {
		            	dropBoxSharedSource = api.share(path);
		            	if (dropBoxSharedSource != null && dropBoxSharedSource.url != null && dropBoxSharedSource.url.length() > 0) { 
		            		list.add(new DropBoxSharedSource(dropBoxSharedSource.url, remoteFileName));
		            	}
		            }
		            catch (Throwable t) {
		            	
		            }
		            return list;
		    	}
    		}
    		catch (com.dropbox.client2.exception.DropboxException ae) {
    		}
    	}

		// Reached when the upload throws a DropboxException or the new file yields no media link.
		if (listener != null) { 
			listener.fail();
		}
		return null;   	
    }
    
    @Override
    public final boolean isAvailable() {
    	if (api == null) {
			Resources res = context.getResources();
			String key = res.getString(StringIds.dropboxAppKey);
			String secret = res.getString(StringIds.dropboxAppSecret);
    		AppKeyPair appKeys = new AppKeyPair(key, secret);
			AndroidAuthSession session = new AndroidAuthSession(appKeys, accessType);	
			api = new DropboxAPI(session);
    	}
		
		if (api.getSession().isLinked()) {
			return true;
		}
		
		// Only tried while unlinked, so a linked session is never replaced by the stored pair.
		AccessTokenPair savedTokens = loadTokens(context);
		if (savedTokens != null) {
			api.getSession().setAccessTokenPair(savedTokens);
		}
		
		return api.getSession().isLinked();
    }
    
    public final void startAuthentication() {
    	// Ignored while a sign-in is pending, so repeated calls start the sign-in only once.
    	if (!connecting) {
    		connecting = true;
    		api.getSession().startAuthentication(context);
    	}
    }
    
    public final void finishAuthentication() {
    	// Does nothing unless startAuthentication ran first; the flag is cleared before success is
    	// checked, so a cancelled sign-in also ends the IN_PROCESS state.
    	if (connecting) {
			connecting = false;
			api.getSession();
			if (AndroidAuthSession.authenticationSuccessful()) {
	    		if (!api.getSession().isLinked()) {
			    	try {
			    		api.getSession().finishAuthentication();
						AccessTokenPair savedTokens = api.getSession().getAccessTokenPair();
						// Persists the new pair so that a later isAvailable on a fresh session can
						// relink without another sign-in; an IllegalStateException from the
						// session skips the save.
						saveTokens(context, savedTokens.key, savedTokens.secret);
		            } catch (IllegalStateException e) {
		                //we really don't care do we?
		            }
	    		}
			}
    	}
    }
    
    public final ConnectionState getConnectionState() {
    	if (connecting) {
    		return ConnectionState.IN_PROCESS;
    	}
    	if (isAvailable()) {
    		return ConnectionState.CONNECTED;
    	}
    	else {
			// When the session is unlinked, opens DropBoxConnectionActivity to drive the sign-in
			// and reports IN_PROCESS; connecting stays false here.
			Intent intent = new Intent();
			intent.setClass(context, DropBoxConnectionActivity.class);
			context.startActivity(intent);

			return ConnectionState.IN_PROCESS;
    	}
    }
}
