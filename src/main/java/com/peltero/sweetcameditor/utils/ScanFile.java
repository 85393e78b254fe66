/*
 * Keeps the device's media index in step with image files on external storage, using the Context
 * given to the constructor for scanner calls, broadcasts and content-resolver access. Deletion
 * walks a directory tree and, for each file with an accepted image extension, deletes it and
 * removes its MediaStore row; if no row matches the path, the file is deleted directly and a
 * rescan is requested. saveImage writes a bitmap as a JPEG to one fixed file and returns its path,
 * or null on failure.
 */
package com.peltero.sweetcameditor.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScanFile
{
	private Context mContext;
	
	public ScanFile(Context context)
	{
		mContext = context;
	}
	
	//refresh images in phone
	public void refreshGallery(String filePath,int currentApiVersion)
	{
		File tempPath = new File(filePath);
		// A path that does not exist causes no scan or broadcast at all.
		if (tempPath.exists()) 
		{
			// Above API 18 (JELLY_BEAN_MR2) the single file is rescanned twice: once through a
			// direct scanner request whose completion callback does nothing, and once through a
			// scan-file broadcast.
			if (currentApiVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) 
			{
				MediaScannerConnection.scanFile(mContext, 
						new String[] { tempPath.toString() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
							}
						});

				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(tempPath);
				mediaScanIntent.setData(contentUri);
				mContext.sendBroadcast(mediaScanIntent);
			}

			// At API 18 or lower, a media-mounted broadcast for the whole external storage root is
			// sent, which asks for a full rescan.
			if (currentApiVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				mContext.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment.getExternalStorageDirectory())));
			}
		}
	}
	
	//delete image files recursively and remove them from the gallery
	public void deleteRecursiveFile(File fileOrDirectory) 
	{

        // Subdirectories are recursed into, and of the other children only those whose absolute
        // path ends in an accepted image extension are visited. Directories themselves are never
        // deleted.
        if (fileOrDirectory.isDirectory())
        {
            for (File child : fileOrDirectory.listFiles()) {
                if (child.isDirectory())
                    deleteRecursiveFile(child);
                else if(accept(child.getAbsolutePath()))
                {
                    deleteRecursiveFile(child);
                    deleteFromGallery(child.getPath());
                }
            }
        }
        else
        {
            if(accept(fileOrDirectory.getAbsolutePath()))
            {
                fileOrDirectory.delete();
                deleteFromGallery(fileOrDirectory.getPath());
                MediaScannerConnection.scanFile(mContext,
                        new String[] { fileOrDirectory.getPath() }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            }
        }
    }
	
	/**
	 * The suffix test is case-sensitive and covers only all-lower or all-upper forms, so "a.jpg"
	 * and "a.PNG" pass but "a.Jpg" does not.
	 */
	private boolean accept(String filePath)
	{
		if(filePath.endsWith(".jpeg") || filePath.endsWith(".jpg") || filePath.endsWith(".JPEG")
				|| filePath.endsWith(".JPG") || filePath.endsWith(".BMP")
				 || filePath.endsWith(".bmp") || filePath.endsWith(".png")
				 || filePath.endsWith(".PNG"))
			return true;
		return false;
	}
	
	//remove an image from the media store, or delete the file if it is not indexed
	public void deleteFromGallery(final String filePath)
	{
	    final String[] projection = { MediaStore.Images.Media._ID };

	    // Match on the file path
	    final String selection = MediaStore.Images.Media.DATA + " = ?";
	    final String[] selectionArgs = { filePath };

	    // Query for the ID of the media matching the file path
	    final Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	    final ContentResolver contentResolver = mContext.getContentResolver();
	    // DATA holds the stored absolute path, so a row matches only if filePath is spelled
	    // exactly the same.
	    final Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
	    // Only the first matching row is used.
	    if (c.moveToFirst()) 
	    {
	        // We found the ID. Deleting the item via the content provider will also remove the file
	        long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
	        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	        contentResolver.delete(deleteUri, null, null);
	    } 
	    else 
	    {
	        // File not found in media store DB
	    	new File(filePath).delete();
	    	refreshGallery(filePath,Build.VERSION.SDK_INT);
	    }
	    // The cursor is closed after either branch.
	    c.close();
	}
	
	public String saveImage(Bitmap bitmap)
	{
		String name = "temp";
	    // Every call writes to the same "temp.jpg" under this folder, so each save overwrites the
	    // previous one.
	    String root = Environment.getExternalStorageDirectory() + File.separator + "selfie camera"+ File.separator ;
	    File myDir = new File(root);    
	    myDir.mkdirs();
	    String tempimagepath = null;
		try 
		{
			tempimagepath = root+name+".jpg";
			FileOutputStream fileOutputStream = new FileOutputStream(new File(tempimagepath));
			BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
	        try
	        {
	        	// Quality 100 is the highest JPEG setting.
	        	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		        bos.flush();
		    }
	        catch(NullPointerException e)
	        {
	        	// A null bitmap lands here; the finally block still closes the stream, and null is
	        	// returned.
	        	tempimagepath = null;
	        }
	        finally
	        {
	        	// Closing the buffered stream also closes the file stream it wraps.
	        	bos.close();
	        }
		} 
		catch (FileNotFoundException e) 
		{
			tempimagepath = null;
		}
		catch(IOException e)
		{
			tempimagepath = null;
		}
		// A null return means the image was not written.
		return tempimagepath;
	}
}
