/*
 * Replaces the stored library with one fetched from the web, on a background task. The bytes are
 * first written to a sibling file with a .download suffix and checked to be signed with the app's
 * own certificate. Only then is that file renamed onto the library name, so the jar
 * DexLibraryLoader loads is never a partial or unverified download. Any failure deletes the
 * temporary file and is only logged.
 */
package com.ixdanix.framework.loader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.CodeSigner;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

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
        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes the write
         * visible there.
         */
        private boolean downloaded;

        public GetLibraryWorker(Context context, String urlPath) {
            this.context = context;
            this.urlPath = urlPath;
        }

        @Override
        protected Void doInBackground(Void... params) {
            File libFolder = context.getDir(LibConstants.LIB_FOLDER, Context.MODE_PRIVATE);
            File download = new File(libFolder, LibConstants.LIB_NAME + ".download");
            try {
                try (InputStream input = FileDownloader.retrieveFile( urlPath );
                        OutputStream output = new FileOutputStream(download)) {
                    byte[] buffer = new byte[4096];

                    int n = 0;
                    while ((n = input.read(buffer)) != -1)
                    {
                        output.write(buffer, 0, n);
                    }
                }
                // The downloaded code replaces the library only when it is signed with the app's certificate
                if (!isSignedByApp(context, download))
                    throw new SecurityException("The library is not signed with the app's certificate");
                // renameTo reports failure by returning false rather than throwing, hence the
                // explicit check.
                if (!download.renameTo(new File(libFolder, LibConstants.LIB_NAME)))
                    throw new IOException("The library could not be replaced");
                downloaded = true;
            } catch (Exception ex) {
                // Removes the partial or rejected download and leaves the existing library
                // untouched.
                download.delete();
                onError(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void arg) {
            if (downloaded)
                Log.i(LIB_TAG, "Library downloaded successfully");
        }

        public void onError(Exception ex) {
            Log.e(LIB_TAG, "Error downloading the library");
            ex.printStackTrace();
        }
    }

    // Every entry must be intact (reading it checks its digest) and signed with a certificate of the app
    private static boolean isSignedByApp(Context context, File library) throws Exception {
        Signature[] appSignatures = context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        // signed starts false, so a jar with no checkable entries is rejected, and one unsigned or
        // foreign-signed entry returns false at once.
        boolean signed = false;
        // Opening with verification on makes the jar check each entry's digest against its
        // signature files as the entry is read.
        try (JarFile jar = new JarFile(library, true)) {
            byte[] buffer = new byte[4096];
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                JarEntry entry = entries.nextElement();
                // Directories and META-INF files, which hold the signature data itself, are not
                // checked.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/"))
                    continue;
                try (InputStream input = jar.getInputStream(entry)) {
                    // Code signers are only available once the entry has been read to its end, so
                    // the bytes are drained and discarded.
                    while (input.read(buffer) != -1) {
                    }
                }
                if (!isSignedBy(entry.getCodeSigners(), appSignatures))
                    return false;
                signed = true;
            }
        }
        return signed;
    }

    /**
     * Matches when the first certificate in any signer's path, in encoded form, equals byte for
     * byte any of the app's signatures. An unsigned entry has null signers and fails.
     */
    private static boolean isSignedBy(CodeSigner[] signers, Signature[] appSignatures) throws Exception {
        if (signers == null || appSignatures == null)
            return false;
        for (CodeSigner signer : signers) {
            byte[] certificate = signer.getSignerCertPath().getCertificates().get(0).getEncoded();
            for (Signature appSignature : appSignatures) {
                if (Arrays.equals(certificate, appSignature.toByteArray()))
                    return true;
            }
        }
        return false;
    }
}
