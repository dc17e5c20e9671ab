/*
 * Loads the library class from a jar kept in the app's private lib folder, first copying that jar
 * from the bundled asset when no copy exists yet. The static classLoader is shared state, so
 * loadDexFromInternalFolder must run before loadSpilClass, which looks the class up through it.
 * When the stored jar cannot yield an instance, the asset copy is written over it and the load is
 * tried once more. If that also fails, the caller gets null.
 */
package com.ixdanix.framework.loader;

import android.content.Context;
import android.util.Log;

import com.ixdanix.framework.SpilInterface;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Handles the loading of the spil library inside the assets
 *
 */
public class DexLibraryLoader {
  private final static String DEX_LIBRARY_TAG = "DEX_LOADER";
  static private final String OUT_DEX_LIB = "outdex";
  static private DexClassLoader classLoader;

  /**
   * An existing file is loaded as it is, so a jar that WebLibraryLoader has renamed into place is
   * preferred over the asset.
   */
  public static SpilInterface loadDexLibrary(Context context) {
    SpilInterface res = null;
    
    File dexInternalStoragePath = new File(context.getDir(LibConstants.LIB_FOLDER, Context.MODE_PRIVATE), LibConstants.LIB_NAME);
    
    if ( !dexInternalStoragePath.exists() ) {
      DexLibraryLoader.copyFromAssets( context, dexInternalStoragePath );
    }
    
    DexLibraryLoader.loadDexFromInternalFolder( context, dexInternalStoragePath );
    
    try {
      res = DexLibraryLoader.loadSpilClass();
    } catch (Exception ex) {
      Log.e( DEX_LIBRARY_TAG, "Error loading library. Using Backup" );
      ex.printStackTrace();
      res = DexLibraryLoader.loadDexFromAssets( context, dexInternalStoragePath );
    }
    
    return res;
  }
  
  private static SpilInterface loadDexFromAssets( Context context, File dexInternalStoragePath ) {
    SpilInterface res = null;
    
    DexLibraryLoader.copyFromAssets( context, dexInternalStoragePath );
    DexLibraryLoader.loadDexFromInternalFolder( context, dexInternalStoragePath );
    
    try {
      res = DexLibraryLoader.loadSpilClass();
    } catch (Exception e) {
      Log.e( DEX_LIBRARY_TAG, "Error loading backup library." );
      e.printStackTrace();
    } 
    
    return res;
  }
  
  private static SpilInterface loadSpilClass()
      throws ClassNotFoundException, InstantiationException,
      IllegalAccessException {
    Class<?> loadedClass = classLoader.loadClass( LibConstants.LIB_CLASS );
    return (SpilInterface) loadedClass.newInstance();
  }

  private static void loadDexFromInternalFolder( Context context, File dexInternalStoragePath ) {
    File optimizedDexOutputPath = context.getDir( OUT_DEX_LIB, Context.MODE_PRIVATE);
    // The parent is the app's own loader, so SpilInterface resolves to the same type on both sides
    // and the cast in loadSpilClass can succeed.
    classLoader = new DexClassLoader( dexInternalStoragePath.getAbsolutePath(),
                                      optimizedDexOutputPath.getAbsolutePath(),
                                      null,
                                      context.getClass().getClassLoader() );
  }
  
  private static void copyFromAssets( Context context, File dexInternalStoragePath ) {
    final int BUF_SIZE = 8 * 1024;

    try (BufferedInputStream bis = new BufferedInputStream(context
          .getAssets().open( LibConstants.LIB_NAME ));

      OutputStream dexWriter = new BufferedOutputStream(
          new FileOutputStream(dexInternalStoragePath))) {

      byte[] buf = new byte[BUF_SIZE];
      int len;

      // Reads the asset in 8 KiB chunks until read returns -1 at its end.
      while ((len = bis.read(buf, 0, BUF_SIZE)) > 0) {
        dexWriter.write(buf, 0, len);
      }

    } catch (Exception e) {
      // A partial copy is not left behind to be loaded on the next start
      dexInternalStoragePath.delete();
      e.printStackTrace();
    }
  }
}
