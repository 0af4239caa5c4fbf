/*
 * Uploads one named stream, reporting through a handle, and tells whether uploading is available.
 */
package com.garrator.hermes.transfer;

import java.io.InputStream;
import java.util.List;

public interface Uploader {
  public abstract List upload(String fileName, String contentType, InputStream input, long length, TransferHandle handle);
  
  public abstract boolean isAvailable();
}
