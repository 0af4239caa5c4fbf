/*
 * Manages the postcard files kept in the app's internal files directory and shows them in a list.
 * Static helpers find, name, delete and rename postcard files, and keep numbered undo copies
 * beside them: each copy is a file name plus a dot, an integer and .undo. moveToUndoFile creates
 * these copies, and findUndoFileBefore, findUndoFileAfter and contentsMatchUndo walk through them
 * by index. The activity reads showPremade and showSaved from its launch intent and fills the
 * shared postcards list from bundled premade assets and from saved files. It rebuilds that list on
 * every resume and after each purchase result.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.dorvatix.registration.android.RegistrationState;
import com.garrator.inapppurchasing.PurchaseStatus;
import com.garrator.inapppurchasing.PurchaseListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * Registered as a PurchaseListener so that each purchase result rebuilds the list and updates
 * which pack postcards show as locked.
 */
public class PostcardPickerActivity extends Activity implements PurchaseListener {

    /**
     * Set from the PostcardTemplateRequestExtra and SavedPostcardRequestExtra launch extras, both
     * defaulting to false; with neither set the list stays empty, and with both set premade items
     * are listed before saved ones.
     */
    boolean showPremade;
    private boolean showSaved;
        
    /**
     * Raw list of PostcardItem objects handed to each new PostcardListAdapter; refreshPostcards
     * clears and refills it in place.
     */
    ArrayList postcards = new ArrayList();

    /**
     * Returns the pixel width of the postcard icon drawable, decoding it only on the first call
     * and caching the value in the static iconWidth; if decoding yields null the value stays 0 and
     * the next call tries again.
     */
    static public int getIconWidth(Context ctx)
    {
        if ( iconWidth <= 0 )
        {
            Resources res = ctx.getResources();
            Bitmap icon = BitmapFactory.decodeResource(res, DrawableIds.postcardIcon);
            if ( icon != null )
            {
                iconWidth = icon.getWidth();
                // Only the width is kept, so the bitmap's pixel memory is released right after
                // measuring.
                icon.recycle();
            }
        }
        return iconWidth;
    }

    
    static public String getPremadeLabel(Context ctx)
    {
        return ctx.getString(StringIds.premadeLabel);
    }
    
    static public String getSavedLabel(Context ctx) {
        return ctx.getString(StringIds.savedLabel);
    }
    
    /**
     * Picks a name for a new postcard that doesn't clash with saved files. With
     * unnamed.videopostcard, unnamed-2.videopostcard and unnamed-5.videopostcard present it
     * returns unnamed-6. With only unnamed.videopostcard present it returns unnamed-1. If
     * unnamed.videopostcard is absent it returns unnamed, even when numbered files exist.
     */
    static public String nextUnnamedName(Context ctx) {
        String rv = null;
        boolean foundUnnamed = false;
        int highUnnamedNumber = 0;
        
        ContextWrapper contextWrapper = new ContextWrapper(ctx);
        File directory = contextWrapper.getFilesDir();
        String path = directory.getAbsolutePath();
        
        File dir = new File(path);
        
        final String unnamedStem = "unnamed";
        final String extnPrefix =".videopostcard";
        final String unnamedPrefix = unnamedStem + "-";

        // check if "unnamed.videopostcard" exists
        // if not, return "unnamed"
        // if so,  find the highest n from unnamed-<n>.videopostcard
        // and return "unnamed-" + (n+1)
        
        for ( File postcardFile : dir.listFiles() )
        {
            String fileName = postcardFile.getName();
            if ( fileName != null && fileName.equals(unnamedStem + extnPrefix)) {
                foundUnnamed = true;
            } else if ( fileName != null && fileName.startsWith(unnamedPrefix)) {
                // Takes the text between unnamed- and the trailing extension, so
                // unnamed-12.videopostcard gives 12.
                String highNumber = fileName.substring(unnamedPrefix.length(), fileName.length() - extnPrefix.length());
                try {
                    // Text that isn't an integer throws here and is skipped, so it never raises
                    // the highest number found.
                    int currentNumber = Integer.parseInt(highNumber);
                    if ( currentNumber > highUnnamedNumber )
                    {
                        highUnnamedNumber = currentNumber;
                    }
                } catch (Throwable t) {
                    // not a big deal, just treat as unnamed-0
                }
            }
        }
        
        if ( foundUnnamed == false )
        {
            rv = unnamedStem;
        }
        else
        {
            highUnnamedNumber++;
            rv = unnamedPrefix + highUnnamedNumber;
        }        
        return rv;
    }

    /**
     * Deletes the first saved file whose name equals HermesActivity.toPostcardFileName(name), then
     * passes the postcard name, not the file name, to deleteUndoFiles. Returns false for a null
     * context or name, or when no file matches.
     */
    static public boolean deletePostcard(Context ctx, String name) {
        boolean rv = false;

        if ( ctx == null || name == null ) {
            return rv;
        }

        String fileName = HermesActivity.toPostcardFileName(name);
        
        ContextWrapper contextWrapper = new ContextWrapper(ctx);
        File directory = contextWrapper.getFilesDir();
        String path = directory.getAbsolutePath();
        
        File dir = new File(path);
        for ( File postcardFile : dir.listFiles() )
        {
            if ( postcardFile.getName().equals(fileName) )
            {
                try {
                    postcardFile.delete();
                    
                    // delete associated undo files
                    
                    deleteUndoFiles(ctx, name);
                    
                    // true means a match was found and nothing threw; the boolean results of
                    // delete and deleteUndoFiles are not consulted.
                    rv = true;
                } catch (Exception e) {
                    rv = false;
                }
                
                // Stops at the first match; names within one directory are unique, so at most one
                // file can match anyway.
                break;
            }
        }   
        return rv;
    }
    
    /**
     * Renames the saved file for name to the file name derived from newName, in the same
     * directory, then moves its undo files along. Returns false for a null context or name, when
     * no file matches, or when renameTo fails or throws.
     */
    static public boolean renamePostcard(Context ctx, String name, String newName) {
        boolean rv = false;

        if ( ctx == null || name == null ) {
            return rv;
        }

        // if the original file exists, rename it and return the result
        // otherwise, do nothing and return false
        
        String fileName = HermesActivity.toPostcardFileName(name);
        
        ContextWrapper contextWrapper = new ContextWrapper(ctx);
        File directory = contextWrapper.getFilesDir();
        String path = directory.getAbsolutePath();
        
        File dir = new File(path);
        File[] fileList = dir.listFiles();
        
        String newFileName = HermesActivity.toPostcardFileName(newName);
        String newFilePath = contextWrapper.getFilesDir().getAbsolutePath();
        File    newFile    = new File(newFilePath + "/" + newFileName);

        for ( File postcardFile : fileList )
        {
            if ( postcardFile.getName().equals(fileName) )
            {
                // process the rename
                try {
                    
                    // rv follows only the main file's rename; renameUndoFiles runs even when that
                    // rename returned false, and its own result is discarded.
                    rv = postcardFile.renameTo(newFile);
                    
                    // see if there are associated undo files and rename them too
                    renameUndoFiles(ctx, name, newName);
                    
                } catch (Exception e) {
                    rv = false;
                }
                
                break;
            }
        }   
        return rv;
    }
    
    /**
     * Deletes every file in the files directory that starts with name, ends with .undo and has an
     * integer where the index is expected. Files are collected in a first pass and deleted in a
     * second, so deleting never changes the array being scanned. Returns false if any delete fails
     * or anything throws, including the NullPointerException when listFiles returns null.
     */
    static private boolean deleteUndoFiles(Context ctx, String name) {
        boolean rv = true;
        final String undoExtension = ".undo";
        ArrayList undoFilesToDelete = new ArrayList();
        try {
            ContextWrapper contextWrapper = new ContextWrapper(ctx);
            File directory = contextWrapper.getFilesDir();
            String path = directory.getAbsolutePath();
    
            File dir = new File(path);
            
            // index all existing revisions
            
            File[] fileList = dir.listFiles();
            for ( int ifile = 0; ifile < fileList.length; ++ifile ) 
            {    
                File postcardFile = fileList[ifile];
                String fileName = postcardFile.getName();
                    
                if ( fileName.startsWith(name) && fileName.endsWith(undoExtension) ) {
                    // The index text starts 15 characters past the end of name and runs up to
                    // .undo; for the name trip (4 characters) it begins at offset 19. A matching
                    // file name too short for that makes substring throw outside the inner try,
                    // and the outer catch then ends the call before any delete.
                    String undoIndexString = fileName.substring(name.length() + 1 + 13 + 1, fileName.length() - undoExtension.length());
                    try {
                        // Parsed only to confirm that the index is an integer; the value itself is
                        // not used.
                        Integer.parseInt(undoIndexString);
                        undoFilesToDelete.add(postcardFile);
                    } catch (Throwable t) {
                        // keep going, ignore this undo file
                    }
                }                
            }
            
            for ( int i = 0; i < undoFilesToDelete.size(); ++i ) {
                File from = (File)undoFilesToDelete.get(i);
                // A failed delete doesn't stop the loop; the remaining files are still attempted.
                if ( !from.delete() ) {
                    rv = false;
                }
            }
            
        } catch (Throwable t) {
            rv = false;
        }
        return rv;
    }
    
    /**
     * Renames each undo file of name to the file name derived from newName, followed by a dot, the
     * same index and .undo. It matches files and finds the index at the same offset as
     * deleteUndoFiles. The two lists are filled in step, so entry i of undoFilesRenamed is the
     * target for entry i of undoFilesToRename.
     */
    static private boolean renameUndoFiles(Context ctx, String name, String newName) {
        boolean rv = true;
        final String undoExtension = ".undo";
        ArrayList undoFilesToRename = new ArrayList();
        ArrayList undoFilesRenamed  = new ArrayList();
        try {
            ContextWrapper contextWrapper = new ContextWrapper(ctx);
            File directory = contextWrapper.getFilesDir();
            String path = directory.getAbsolutePath();
    
            File dir = new File(path);
            
            // index all existing revisions
            
            File[] fileList = dir.listFiles();
            for ( int ifile = 0; ifile < fileList.length; ++ifile ) 
            {    
                File postcardFile = fileList[ifile];
                String fileName = postcardFile.getName();
                    
                if ( fileName.startsWith(name) && fileName.endsWith(undoExtension) ) {
                    String undoIndexString = fileName.substring(name.length() + 1 + 13 + 1, fileName.length() - undoExtension.length());
                    try {
                        int undoIndex = Integer.parseInt(undoIndexString);
                        undoFilesToRename.add(postcardFile);
                        
                        String newFileName = HermesActivity.toPostcardFileName(newName);
                        String newFilePath = contextWrapper.getFilesDir().getAbsolutePath();
                        // The index is re-rendered from the parsed int, so index text 007 becomes
                        // 7 in the new name.
                        File    newFile    = new File(newFilePath + "/" + newFileName + "." + undoIndex + undoExtension);
                        undoFilesRenamed.add(newFile);
                        
                    } catch (Throwable t) {
                        // keep going, ignore this undo file
                    }
                }                
            }
            
            // Renaming starts only after the whole scan, so renamed files can't be matched a
            // second time.
            for ( int i = 0; i < undoFilesToRename.size(); ++i ) {
                File from = (File)undoFilesToRename.get(i);
                File to   = (File)undoFilesRenamed.get(i);
                if ( from != null && to != null ) {
                    try {
                        if ( !from.renameTo(to) ) {
                            rv = false;
                        }
                    } catch (Exception e) {
                        // An exception ends the call at once and leaves any later files under
                        // their old names, whereas a plain false from renameTo only marks the
                        // result and the loop continues.
                        return false;
                    }
                }
            }
            
        } catch (Throwable t) {
            rv = false;
        }
        return rv;
    }
    
    /**
     * Returns the postcard name (the file name before .videopostcard) of the most recently
     * modified .videopostcard file, or null if there is none. The comparison is a strict
     * greater-than starting from 0, so a file reporting time 0 is never picked and on a tie the
     * first file listed wins. newModificationTime rises only for postcard files, so a newer file
     * of another kind doesn't hide older postcards.
     */
    public static String getLatestPostcardName(Context ctx) {
    	long newModificationTime = 0;
    	String newName = null;
        
        ContextWrapper contextWrapper = new ContextWrapper(ctx);
        File directory = contextWrapper.getFilesDir();
        String path = directory.getAbsolutePath();
        
        File dir = new File(path);
        for ( File postcardFile : dir.listFiles() )
        {
        	long modificationTime = postcardFile.lastModified();
        	if ( modificationTime > newModificationTime ) {
        		String fileName = postcardFile.getName();
        		if ( fileName.endsWith(".videopostcard") ) {
        			newModificationTime = modificationTime;
        			// indexOf finds the first occurrence, so a.videopostcard yields a.
        			int trimAt = fileName.indexOf(".videopostcard");
	        		newName = fileName.substring(0, trimAt);
        		}
        	}
        }	
    	return newName;
	}

    /**
     * Same search as getLatestPostcardName, but skips the postcard called name; a null name
     * excludes nothing. With postcards a (newest) and b, passing a returns b.
     */
    public static String getMostRecentPostcardExcept(Context ctx, String name) {
    	long newModificationTime = 0;
    	String newName = null;
        
        ContextWrapper contextWrapper = new ContextWrapper(ctx);
        File directory = contextWrapper.getFilesDir();
        String path = directory.getAbsolutePath();
        
        File dir = new File(path);
        for ( File postcardFile : dir.listFiles() )
        {
        	long modificationTime = postcardFile.lastModified();
        	if ( modificationTime > newModificationTime ) {
        		String fileName = postcardFile.getName();
        		if ( fileName.endsWith(".videopostcard") ) {
        			int trimAt = fileName.indexOf(".videopostcard");

                    String newPostcardName = fileName.substring(0, trimAt);
                    
                    if ( name == null || !newPostcardName.equals(name) )
                    {
                        newModificationTime = modificationTime;
                        newName = newPostcardName;
                    }
        		}
        	}
        }	
    	return newName;
	}

    /**
     * Returns true when a file named HermesActivity.toPostcardFileName(name) is in the files
     * directory; a null context or name gives false.
     */
    public static boolean postcardExists(Context ctx, String name) 
    {
        boolean rv = false;
        if ( ctx == null || name == null ) {
            return rv;
        }
        
        String fileName = HermesActivity.toPostcardFileName(name);
        
        ContextWrapper contextWrapper = new ContextWrapper(ctx);
        File directory = contextWrapper.getFilesDir();
        String path = directory.getAbsolutePath();
        
        File dir = new File(path);
        for ( File postcardFile : dir.listFiles() )
        {    
            if ( postcardFile.getName().equals(fileName) )
            {
                return true;
            }
        }   
        
        return rv;
    }

    /**
     * Reports whether the file name still has the same contents as its newest undo copy. name goes
     * straight to openFileInput, so it must be a full file name in the files directory, not a
     * postcard name. Returns false if either file can't be opened.
     */
    public static boolean contentsMatchUndo(Context ctx, String name) {
        // Passing null as the current undo file makes findUndoFileBefore return the undo file with
        // the highest index, which is the latest revision.
        String undoFileName = findUndoFileBefore(ctx, name, null);
        boolean rv = false;
        
        FileInputStream file = null;
        FileInputStream undoFile = null;
        
        try {
            file = ctx.openFileInput(name);
        } catch ( java.io.FileNotFoundException e) {
            return rv; 
        }
        
        BufferedReader reader = new BufferedReader(new InputStreamReader(file));
        
        try {
            undoFile = ctx.openFileInput(undoFileName);
        } catch ( java.io.FileNotFoundException e) {
            try {file.close();} catch (java.io.IOException e1) {};
            return false; 
        } catch ( Exception ee ) {
            return rv;
        }

        BufferedReader undoReader = new BufferedReader(new InputStreamReader(undoFile));
        
        // Reads both files one line at a time; an IOException leaves that line null, so a read
        // error counts as end of file.
        for (;;)
        {
            String line = null;
            String undoLine = null;
            
            try {
                line = reader.readLine();
            } catch (java.io.IOException e) {
            }
    
            try {
                undoLine = undoReader.readLine();
            } catch (java.io.IOException e) {
            }
            
            // The files are equal only when every line pairs up and both end together; readLine
            // drops line terminators, so files that differ only in CRLF versus LF compare as
            // equal.
            if ( line == null && undoLine==null ) {
                rv = true;
                break;
            } else if ( line == null ) {
                rv = false;
                break;
            } else if ( undoLine == null ) {
                rv = false;
                break;
            } else if ( !line.equals(undoLine) ) {
                rv = false;
                break;
            }
        }
        
        try {reader.close();} catch (java.io.IOException e) {}
        try {undoReader.close();} catch (java.io.IOException e) {}
        
        return rv;
    }

    // renames the given file to "<file>.<n>.undo", n being one past the highest existing undo index
    public static String moveToUndoFile(Context ctx, String name) {
        // Here name is a full file name, and its undo files are that name plus a dot, n and .undo,
        // so the index starts one character past name. With trip.videopostcard.0.undo and
        // trip.videopostcard.2.undo present, trip.videopostcard becomes trip.videopostcard.3.undo,
        // and that absolute path is returned. With no undo files it becomes .0.undo, and index
        // text that isn't an integer is not counted. Returns null when no file is named exactly
        // name or when the rename fails.
        try {
            int nextUndoIndex = 0;
            File postcardFile = null;

            ContextWrapper contextWrapper = new ContextWrapper(ctx);
            File directory = contextWrapper.getFilesDir();
            String path = directory.getAbsolutePath();

            File dir = new File(path);

            for ( File file : dir.listFiles() )
            {
                String fileName = file.getName();
                if ( fileName.equals(name) ) {
                    postcardFile = file;
                } else if ( fileName.startsWith(name) && fileName.endsWith(".undo") ) {
                    String undoIndexString = fileName.substring(name.length() + 1, fileName.length() - ".undo".length());
                    try {
                        int undoIndex = Integer.parseInt(undoIndexString);
                        if ( undoIndex >= nextUndoIndex ) {
                            nextUndoIndex = undoIndex + 1;
                        }
                    } catch (Throwable t) {
                        // keep going, ignore this undo file
                    }
                }
            }

            if ( postcardFile != null ) {
                String undoFilePath = postcardFile.getAbsolutePath() + "." + nextUndoIndex + ".undo";
                if ( postcardFile.renameTo(new File(undoFilePath)) ) {
                    return undoFilePath;
                }
            }
        } catch (Throwable t) {
            // return null which indicates the rename failed
        }
        return null;
    }
    
    /**
     * Pulls out the integer between the last dot and .undo, so trip.videopostcard.4.undo gives 4.
     * Returns -1 for null, for a name not ending in .undo, when no dot comes before .undo, for an
     * empty index such as trip..undo, or for non-numeric text. Only the last segment is read, so
     * an absolute path works as well as a bare name.
     */
    private static int parseUndoIndex(String undoFileName) {
        int rv = -1;
        
        if ( undoFileName == null || !undoFileName.endsWith(".undo") ) {
            return rv;
        }
        String indexString = undoFileName.substring(0, undoFileName.length()-".undo".length() );
        int dotNdx = indexString.lastIndexOf(".");
        if ( dotNdx < 0 || dotNdx == indexString.length()-1 )
        {
            return rv;
        }
        String numString = indexString.substring(dotNdx+1,indexString.length());
        try {
            rv = Integer.parseInt(numString);
        } catch (Throwable t) {
            // don't really care about the cause
        }
        return rv;
    }

    /**
     * Returns the file name of the undo file for undoStem with the smallest index above that of
     * undoFileName. It returns null when there is no such file, when no undo files exist, when
     * undoFileName is null or unparsable, or when listing throws. With indexes 0, 2 and 5,
     * starting from a name ending .2.undo gives the index-5 file, and starting from .5.undo gives
     * null.
     */
    public static String findUndoFileAfter(Context ctx, String undoStem, String undoFileName) {
        TreeMap undoFileMap = new TreeMap();
        String result = null;
        
        try {
            ContextWrapper contextWrapper = new ContextWrapper(ctx);
            File directory = contextWrapper.getFilesDir();
            String path = directory.getAbsolutePath();
    
            File dir = new File(path);
            
            // index all existing revisions
            
            File[] fileList = dir.listFiles();
            for ( int ifile = 0; ifile < fileList.length; ++ifile ) 
            {    
                File postcardFile = fileList[ifile];
                String fileName = postcardFile.getName();
                    
                if ( fileName.startsWith(undoStem) && fileName.endsWith(".undo") ) {
                    // Unlike deleteUndoFiles, the index here starts one character past undoStem,
                    // so undoStem must be the full file name that the undo copies were made from,
                    // as in moveToUndoFile.
                    String undoIndexString = fileName.substring(undoStem.length() + 1, fileName.length() - ".undo".length());
                    try {
                        int undoIndex = Integer.parseInt(undoIndexString);
                        // TreeMap keys are sorted; if two files parse to the same index, such as 3
                        // and 03, the one listed later replaces the earlier one.
                        undoFileMap.put(undoIndex, fileName);
                    } catch (Throwable t) {
                        // keep going, ignore this undo file
                    }
                }                
            }
            
            // if empty. return null, which indicates "file not found"
            Set keysForLookup = undoFileMap.keySet();
            if ( keysForLookup == null || keysForLookup.size() == 0 ) {
                return result;
            }
            
            // find the lowest index above the current one
            int currentIndex = parseUndoIndex(undoFileName);
            if ( undoFileName != null && currentIndex != -1 ) {
                Iterator i = keysForLookup.iterator();
                int nextKey = -1;
                while ( i.hasNext() ) {
                    Integer key = (Integer) i.next();
                    // nextKey == -1 means nothing has been found yet; each key above currentIndex
                    // that is smaller than the current pick replaces it, which leaves the minimum.
                    if ( ( key.intValue() < nextKey || nextKey == -1 ) && key.intValue() > currentIndex ) {
                        nextKey = key.intValue();
                    }
                }
                if ( nextKey != -1 ) {
                    result = (String)undoFileMap.get(nextKey);
                }
            } else {
                result = null;
            }            
                    
        } catch (Throwable t) {
            // return null which indicates "file not found"
        }
        
        return result;
    }

    /**
     * Mirror of findUndoFileAfter: returns the undo file with the largest index below that of
     * undoFileName. With indexes 0, 2 and 5, starting from .5.undo gives the index-2 file and
     * starting from .0.undo gives null. A null or unparsable undoFileName selects the highest
     * index instead, which is how contentsMatchUndo gets the latest revision.
     */
    public static String findUndoFileBefore(Context ctx, String undoStem, String undoFileName) {
        TreeMap undoFileMap = new TreeMap();
        String result = null;
        
        try {
            ContextWrapper contextWrapper = new ContextWrapper(ctx);
            File directory = contextWrapper.getFilesDir();
            String path = directory.getAbsolutePath();
    
            File dir = new File(path);
            
            // index all existing revisions
            
            File[] fileList = dir.listFiles();
            for ( int ifile = 0; ifile < fileList.length; ++ifile ) 
            {    
                File postcardFile = fileList[ifile];
                String fileName = postcardFile.getName();
                    
                if ( fileName.startsWith(undoStem) && fileName.endsWith(".undo") ) {
                    String undoIndexString = fileName.substring(undoStem.length() + 1, fileName.length() - ".undo".length());
                    try {
                        int undoIndex = Integer.parseInt(undoIndexString);
                        undoFileMap.put(undoIndex, fileName);
                    } catch (Throwable t) {
                        // keep going, ignore this undo file
                    }
                }                
            }
            
            // if empty. return null, which indicates "file not found"
            Set keysForLookup = undoFileMap.keySet();
            if ( keysForLookup == null || keysForLookup.size() == 0 ) {
                return result;
            }
            
            int currentIndex = parseUndoIndex(undoFileName);
            if ( undoFileName != null && currentIndex != -1 ) {
                Iterator i = keysForLookup.iterator();
                int nextKey = -1;
                while ( i.hasNext() ) {
                    Integer key = (Integer) i.next();
                    // Starting nextKey at -1 lets index 0 qualify, since 0 > -1.
                    if ( key.intValue() > nextKey && key.intValue() < currentIndex ) {
                        nextKey = key.intValue();
                    }
                }
                if ( nextKey != -1 ) {
                    result = (String)undoFileMap.get(nextKey);
                }
            } else {
                // if file name not specified, or cannot parse name (is this even possible?)
                // take highest revision (keys are sorted, so the last one)
                Iterator i = keysForLookup.iterator();
                int lastKey = -1;
                while ( i.hasNext() ) {
                    Integer key = (Integer) i.next();
                    lastKey = key.intValue();
                }
                // The loop leaves lastKey on the largest key because a TreeMap iterates in
                // ascending order; the map is known to be non-empty here, so lastKey is a real
                // key.
                result = (String)undoFileMap.get(lastKey);
            }            
                    
        } catch (Throwable t) {
            // return null which indicates "file not found"
        }
        
        return result;
    }

    /**
     * Set in onCreate, which the lifecycle runs before onResume calls refreshPostcards.
     */
    private ListView listView = null;
    private PostcardListAdapter adapter = null;
    
    private Typeface iconTypeface = null;
    
    /**
     * Loads the icon font named by the iconFont string resource from assets, once per activity
     * instance. Any failure, or a null result, falls back to the normal sans-serif face instead of
     * raising an error.
     */
    public final Typeface getIconTypeface() {
    	if ( iconTypeface == null ) {
            try
            {
        		String assetName = getResources().getString(StringIds.iconFont);
                iconTypeface = Typeface.createFromAsset(this.getAssets(),assetName);
            } catch ( Throwable t ) {
            	// fall back to the default below
            }
            if ( iconTypeface == null ) {
            	iconTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            }
    	}
    	return iconTypeface;
    }

    /**
     * Shared by all instances; 0 means the icon has not been measured yet.
     */
    static private int iconWidth = 0;
    
	/**
	 * The parameters are ignored; any purchase result rebuilds the whole list, so the lock flags
	 * are re-read from HermesActivity.isPurchased.
	 */
	@Override
	public final void onPurchaseResult(PurchaseStatus billing, String sku, long purchaseTime,
			String developerPayload) {
		refreshPostcards();
	}

	/**
	 * Rebuilds postcards from scratch and installs a new adapter. Premade items come from the
	 * .videopostcard entries under premade/postcards in assets. Saved items follow, one per
	 * .videopostcard file in the files directory, each with no product id and all flags false.
	 */
	private void refreshPostcards()
    {
    	File[] list = null;
    	
        ContextWrapper contextWrapper = new ContextWrapper(this);
        File directory = contextWrapper.getFilesDir();
        String path = directory.getAbsolutePath();
        
        list = (new File(path)).listFiles();
    
        Resources resources = getResources();
        AssetManager assets = resources.getAssets();
        
        // Cleared first so that a resume or a purchase result never duplicates items.
        postcards.clear();
    	
        // process only if premade is requested
    	if ( showPremade )
    	{
	        try
	    	{
	    		// Names returned here are asset entries relative to premade/postcards; entries not
	    		// ending in .videopostcard are skipped.
	    		String[] postcardsInAssets = assets.list("premade/postcards");
	    		String[] list2 = resources.getStringArray(ArrayIds.packPostcards);
	    		String[] themList = resources.getStringArray(ArrayIds.packProductIds);
	    		String[] fourthList = resources.getStringArray(ArrayIds.registrationPostcards);
	    		ArrayList otherList = new ArrayList();
	    		
	    		ArrayList registration = new ArrayList();
	    		ArrayList packs = new ArrayList();

	    		// Sorts each premade name into one group: a match in packPostcards wins over a
	    		// match in registrationPostcards, so a name in both lists goes with the packs, and
	    		// a name in neither is plain.
	    		for ( String postcardNameWithExn : postcardsInAssets )
	    		{
	    			if ( postcardNameWithExn == null || postcardNameWithExn.endsWith(".videopostcard") == false )
	    			{
	    				continue;
	    			}
	    			
	    			// trim ".videopostcard"
	    			int trimAt = postcardNameWithExn.length() - ".videopostcard".length();
					String postcardName = postcardNameWithExn.substring(0, trimAt);
	    			boolean found = false;
	    			for ( String packPostcard : list2 )
	    			{
	    				if ( packPostcard != null && packPostcard.equals(postcardName))
	    				{
	    					// OK, found a pack postcard
	    					packs.add(postcardName);
	    					
	    					found = true;
	    					break;
	    				}
	    			}

	    			if ( found== false )
	    			{
	    				for ( String fl : fourthList )
	    				{
	    					if ( fl != null && fl.equals(postcardName))
	    					{
	    						registration.add(postcardName);
	    							
	    						found = true;
	    						break;
	    					}	    					
	    				}
	    			}

	    			if ( found == false )
	    			{
	    				otherList.add(postcardName);
	    			}
	    			
	    		}
	    		        	  

	    		// Display order is plain, then registration, then pack postcards; within each
	    		// group the order of the asset listing is kept.
	    		ArrayList finalList = new ArrayList();
	    		finalList.addAll(otherList);
	    		finalList.addAll(registration);
	    		finalList.addAll(packs);
	    		
	    		for ( String postcardName :  (ArrayList<String>) finalList )
	    		{
			        if ( postcardName != null )
			        {
				    	String productId = null;
				    	int ndx = -1;
				    	boolean isPack = false;
				    	boolean isLocked = false;
				    	
				    	boolean isRegistrable = false;
				    	boolean isRegistrationNeeded = false;

				    	
				    	// packPostcards and packProductIds are parallel arrays, so the product id
				    	// for the i-th pack name sits at index i. If the id array is shorter, the
				    	// out-of-range read lands in the catch below, which logs it and stops
				    	// adding premade items, including the title. A pack is locked while
				    	// HermesActivity.isPurchased reports false for its product.
				    	for ( String tl : list2 )
			    		{
			    			++ndx;
			    			if ( tl != null && tl.equals(postcardName))
			    			{
			    				//OK, found one
			    				productId = themList[ndx];
			    				isPack = true;
			    				isLocked = !HermesActivity.isPurchased(productId);
			    			}
			    		}
				    	
			    		for ( String fl : fourthList )
			    		{
			    			if ( fl != null && fl.equals(postcardName))
			    			{
			    				isRegistrable = true;
			    				
			    				// In this method a registrable postcard needs registration
			    				// whenever HermesActivity.isRegistered is false, with no
			    				// hasRegistrationData check.
			    				if ( !HermesActivity.isRegistered(this)) {
			    					isRegistrationNeeded = true;
			    				}
			    			}
			    		}
				    	
				    	PostcardItem pcItem = new PostcardItem(postcardName, productId, isPack, isLocked, isRegistrable, isRegistrationNeeded);
				    	postcards.add(pcItem);
			        }
	    		}

	    		setTitle(resources.getString(StringIds.premadeTitle));
	    	} 
	    	catch (IOException e)
	    	{
	        	Log.e("PPA", "IOException listing pre made postcards, e: " + e);
	    	}
	    	catch (Exception e )
	    	{
	        	Log.e("PPA", "Exception listing pre made postcards, e: " + e);
	    	}
    	}

    	// process only if saved cards requested
    	if ( showSaved )
    	{
	        // Saved entries are not checked against premade names, so with both flags set a name
	        // can appear twice, once in each section.
	        int n = list.length;
	        for(int i =0; i < n; i++ )
	        {
	        	File file = list[i];
	        	String name = file.getName();
	        	if ( name.endsWith(".videopostcard") )
	        	{
	        		// Trims at the first .videopostcard occurrence, the same way
	        		// getLatestPostcardName does.
	        		String postcardName = name.substring(0, name.indexOf(".videopostcard"));
	        		
			    	PostcardItem pcItem = new PostcardItem(postcardName, null, false, false, false, false);
			    	postcards.add(pcItem);
	        	}
	        }
    	}
    	
    	RegistrationState.load(this);
    	
    	// A fresh adapter replaces the old one each time; notifyDataSetChanged and invalidate then
    	// force the list to redraw.
    	adapter = new PostcardListAdapter(this, postcards);
    	listView.setAdapter(adapter);
    	adapter.notifyDataSetChanged();
    	listView.invalidate();
    	
		// The framework requires onResume to call through to its superclass, and onResume only
		// delegates to this method, so that call sits here; it also runs when onPurchaseResult
		// triggers a refresh.
		super.onResume();
    }
    
    /**
     * Inflates the picker layout, reads the two show flags from the launch intent and builds the
     * same list as refreshPostcards. Because onResume follows onCreate and refreshPostcards clears
     * postcards first, this first list is replaced straight away. The item click listener,
     * however, is attached only here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(LayoutIds.postcardPicker);
        listView = (ListView)this.findViewById(ViewIds.postcardList);
        
        final View root = this.findViewById(ViewIds.pickerRoot);

        Intent intent = getIntent();
        if ( intent != null )
        {
        	showPremade = intent.getBooleanExtra("PostcardTemplateRequestExtra", false);
        	showSaved = intent.getBooleanExtra("SavedPostcardRequestExtra", false);
        }
        
        ContextWrapper contextWrapper = new ContextWrapper(this);
        File directory = contextWrapper.getFilesDir();
        String path = directory.getAbsolutePath();
        
        File[] list = (new File(path)).listFiles();
        
        Resources resources = getResources();
        // The background colour comes from the pickerBackground colour resource and is applied to
        // the layout root.
        root.setBackgroundColor(resources.getColor(ColorIds.pickerBackground));
        
        AssetManager assets = resources.getAssets();
        
    	if ( showPremade ) 
    	{
	        try
	    	{
	    		String[] postcardsInAssets = assets.list("premade/postcards");
	    		String[] list2 = resources.getStringArray(ArrayIds.packPostcards);
	    		String[] themList = resources.getStringArray(ArrayIds.packProductIds);
	
	    		
	    		String[] fourthList = resources.getStringArray(ArrayIds.registrationPostcards);
	    		ArrayList otherList = new ArrayList();
	    		
	    		ArrayList registration = new ArrayList();
	    		ArrayList packs = new ArrayList();

	    		for ( String postcardNameWithExn : postcardsInAssets )
	    		{
	    			if ( postcardNameWithExn == null || postcardNameWithExn.endsWith(".videopostcard") == false )
	    			{
	    				continue;
	    			}
	    			
	    			// trim ".videopostcard"
	    			int trimAt = postcardNameWithExn.length() - ".videopostcard".length();
					String postcardName = postcardNameWithExn.substring(0, trimAt);
	    			boolean found = false;
	    			for ( String packPostcard : list2 )
	    			{
	    				if ( packPostcard != null && packPostcard.equals(postcardName))
	    				{
	    					// OK, found a pack postcard
	    					packs.add(postcardName);
	    					
	    					found = true;
	    					break;
	    				}
	    			}

	    			if ( found== false )
	    			{
	    				for ( String fl : fourthList )
	    				{
	    					if ( fl != null && fl.equals(postcardName))
	    					{
	    						registration.add(postcardName);					    		
	    								    		
	    						found = true;
	    						break;
	    					}	    					
	    				}
	    			}

	    			if ( found == false )
	    			{
	    				otherList.add(postcardName);
	    			}
	    			
	    		}
	    		        	  

	    		ArrayList finalList = new ArrayList();
	    		finalList.addAll(otherList);
	    		finalList.addAll(registration);
	    		finalList.addAll(packs);
	    		
	    		for ( String postcardName :  (ArrayList<String>) finalList )
	    		{
			        if ( postcardName != null )
			        {
				    	String productId = null;
				    	int ndx = -1;
				    	boolean isPack = false;
				    	boolean isLocked = false;
				    	
				    	boolean isRegistrable = false;
				    	boolean isRegistrationNeeded = false;

				    	
				    	for ( String tl : list2 )
			    		{
			    			++ndx;
			    			if ( tl != null && tl.equals(postcardName))
			    			{
			    				//OK, found one
			    				productId = themList[ndx];
			    				isPack = true;
			    				isLocked = !HermesActivity.isPurchased(productId);
			    			}
			    		}
				    	
			    		for ( String fl : fourthList )
			    		{
			    			if ( fl != null && fl.equals(postcardName))
			    			{
			    				isRegistrable = true;
			    				
			    				// Here registration is marked as needed only when both
			    				// hasRegistrationData and isRegistered are false.
			    				if ( !HermesActivity.hasRegistrationData(this) && !HermesActivity.isRegistered(this)) {
			    					isRegistrationNeeded = true;
			    				}
			    			}
			    		}
				    	
				    	PostcardItem pcItem = new PostcardItem(postcardName, productId, isPack, isLocked, isRegistrable, isRegistrationNeeded);
				    	postcards.add(pcItem);
			        }
	    		}

	    		setTitle(resources.getString(StringIds.premadeTitle));
	    	} 
	    	catch (IOException e)
	    	{
	        	Log.e("PPA", "IOException listing pre made postcards, e: " + e);
	    	}
	    	catch (Exception e )
	    	{
	        	Log.e("PPA", "Exception listing pre made postcards, e: " + e);
	    	}
    	}
        
    	if ( showSaved )
    	{
	        int n = list.length;
	        for(int i =0; i < n; i++ )
	        {
	        	File file = list[i];
	        	String name = file.getName();
	        	if ( name.endsWith(".videopostcard") )
	        	{
	        		String postcardName = name.substring(0, name.indexOf(".videopostcard"));
	        		
			    	PostcardItem pcItem = new PostcardItem(postcardName, null, false, false, false,false);
			    	postcards.add(pcItem);
	        	}
	        }
    	}
        
    	adapter = new PostcardListAdapter(this, postcards);
    	listView.setAdapter(adapter);
        
        // Item taps go to PostcardItemClickListener, which is given this activity.
        listView.setOnItemClickListener(new PostcardItemClickListener(this));
    }
    
	/**
	 * Delegates entirely to refreshPostcards, which also makes the required super.onResume call.
	 */
	@Override
	protected void onResume()
    {
		refreshPostcards();
    }
	
}
