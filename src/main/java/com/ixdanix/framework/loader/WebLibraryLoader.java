package com.ixdanix.framework.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Class that downloads the library from the web
 *
 */
public class WebLibraryLoader {
    private final String LIB_TAG = "LIB_LOADER";

    public WebLibraryLoader() {
    }

    public void downloadLibrary(Context context, String path) {
        GetLibraryWorker libraryWorker = new GetLibraryWorker(context, path);
        libraryWorker.execute();
    }

    private class GetLibraryWorker extends AsyncTask<Void, Void, Void> {
        private Context context;
        private String urlPath;

        public GetLibraryWorker(Context context, String urlPath) {
            this.context = context;
            this.urlPath = urlPath;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                InputStream input = FileDownloader.retrieveFile( urlPath );
                byte[] buffer = new byte[4096];

                OutputStream output =
                        new FileOutputStream(new File(context.getDir(LibConstants.LIB_FOLDER,
                                Context.MODE_PRIVATE), LibConstants.LIB_NAME));

                int n = 0;
                while ((n = input.read(buffer)) != -1)
                {
                    output.write(buffer, 0, n);
                }
                output.close();
                
            } catch (Exception ex) {
                onError(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void arg) {
            Log.i(LIB_TAG, "Library downloaded successfully");
        }

        public void onError(Exception ex) {
            Log.e(LIB_TAG, "Error downloading the library");
            ex.printStackTrace();
        }
    }
}
