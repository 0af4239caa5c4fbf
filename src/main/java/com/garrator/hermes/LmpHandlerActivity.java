package com.garrator.hermes;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Defers the processing of opened files to the main Hermes activity, providing
 * the contents of the file as a string
 */
public class LmpHandlerActivity extends Activity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Intent i = getIntent();
    if ( i == null )
      finish();
    else
    {
      Uri uri = i.getData();
      if ( uri == null )
        finish();
      else
      {
        String path = uri.getPath();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        
        // Open up an associated file and read it if possible
        if ( uri.getScheme().equalsIgnoreCase("file") )
        {
          FileInputStream fis = null;
          try
          {
            File f = new File(path);
            fis = new FileInputStream(f);
            // Reads in 100-byte chunks; the bytes are decoded together, with the platform default
            // charset, once all are read.
            byte[] buffer = new byte[100];
            while (true)
            {
              int len = fis.read(buffer);
              // read returns -1 at end of stream; 0 is treated as the end too.
              if (len <= 0)
                  break;
              buf.write(buffer, 0, len);
            }
          }
          catch (FileNotFoundException fnfe)
          { /* Fall through */ }
          catch (IOException ex)
          { /* Fall through */ }
          finally 
          {
            try
            {
                if (fis != null)
                    fis.close();
            }
            catch (IOException ex) { }
          }
        }
        else if ( uri.getScheme().equalsIgnoreCase("content") )
        {
          // Read the content through the content resolver
          ContentResolver cr = getContentResolver();
          InputStream inputStream = null;
          try
          {
            inputStream = cr.openInputStream(uri);
            byte[] buffer = new byte[100];
            while (true)
            {
              int len = inputStream.read(buffer);
              if (len <= 0)
                  break;
              buf.write(buffer, 0, len);
            }
          }
          catch (Throwable e) 
          {  /* fall through */  }
          finally 
          {
            try
            {
                if (inputStream != null)
                    inputStream.close();
            }
            catch (IOException ex) { }
          }
        }
        
        // If we were able to read anything, start the hermes main activity with it
        String xmlText = buf.toString(); 
        // Only non-empty content starts the main activity; otherwise this activity just closes.
        if ( xmlText != null && xmlText.length() > 0 )
        {
          Intent hermesIntent = new Intent();
          hermesIntent.setClass(this, HermesActivity.class);
          // The whole file content goes in as the StateExtra string, with playback requested.
          hermesIntent.putExtra("StateExtra", xmlText);
          hermesIntent.putExtra("PlaybackExtra", true);
          startActivity(hermesIntent);
        }
        // Always finishes; this activity sets no layout of its own.
        finish();
      }
    }
  }
}
