/*
 * Decides whether a newer library exists by comparing the SHA-1 of the file at a given address
 * with the SHA-1 of the local jar. checkServerVersion starts a background task that downloads and
 * hashes the remote file. The local hash is then taken on the main thread in onPostExecute, from
 * the private lib copy or, when that file is absent, from the bundled asset. A differing hash
 * triggers the listener, while a failed download does not.
 */
package com.ixdanix.framework.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class that is in charge of verifying the integrity of the local library (Spil lib.jar) and
 * check if this version is the same as the most recent one
 *
 */
public class VersionLibraryChecker {
    private final String LIB_TAG = "LIB_VERSION";
    
    LibUpdateListener mListener;

    private Context context;

    public interface LibUpdateListener {
        void onNewVersion();
    }

    /**
     * The listener is called on the main thread and must not be null once a mismatch is seen.
     */
    public VersionLibraryChecker(Context context, LibUpdateListener listener) {
        mListener = listener;
        this.context = context;
    }

    public void checkServerVersion(String path) {
        GetServerVersionWorker libraryWorker = new GetServerVersionWorker(path);
        libraryWorker.execute();
    }

    /**
     * Hashes the same file DexLibraryLoader loads, and falls back to the asset just as that loader
     * seeds its copy from it.
     */
    private String getCurrentCheckSum() throws NoSuchAlgorithmException, IOException {
        String shaChecksum;

        try {
            File localDir = context.getDir(LibConstants.LIB_FOLDER, Context.MODE_PRIVATE);
            FileInputStream inputFile = new FileInputStream(new File(localDir, LibConstants.LIB_NAME));
            shaChecksum = getCheckSum(inputFile);
            inputFile.close();
        } catch (FileNotFoundException e) {
            InputStream assetStream =
                    context.getAssets().open(LibConstants.LIB_NAME);
            shaChecksum = getCheckSum(assetStream);
            assetStream.close();
        }
        return shaChecksum;
    }

    /**
     * The stream is read to its end but not closed; callers close it.
     */
    public static String getCheckSum(InputStream input)
            throws NoSuchAlgorithmException, IOException {
        MessageDigest md = MessageDigest.getInstance("SHA1");

        byte[] dataBytes = new byte[1024];

        int nread = 0;
        while ((nread = input.read(dataBytes)) != -1) {
            md.update(dataBytes, 0, nread);
        }
        byte[] mdbytes = md.digest();

        // convert the bytes to hex format
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < mdbytes.length; i++) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero: byte
            // 0x0a gives 0x10a, then "10a", then "0a"; byte -1 masks to 255, giving "1ff" and then
            // "ff". The 20-byte digest yields 40 characters.
            sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }
    
    private class GetServerVersionWorker extends AsyncTask<Void, Void, String> {
        private String urlPath;

        public GetServerVersionWorker(String urlPath) {
            this.urlPath = urlPath;
        }

        @Override
        protected String doInBackground(Void... params) {
            String checkSum;
            try (InputStream input = FileDownloader.retrieveFile( urlPath )) {
                checkSum = getCheckSum(input);
            } catch (Exception ex) {
                onError(ex);
                // The empty string tells onPostExecute to skip the comparison.
                checkSum = "";
            }
            return checkSum;
        }

        @Override
        protected void onPostExecute(String serverFileCheckSum) {
            Log.i(LIB_TAG, "Lib server version " + serverFileCheckSum);
            
            String localFileCheckSum = null;
            try {
                localFileCheckSum = getCurrentCheckSum();
            } catch (NoSuchAlgorithmException e) {
                onError(e);
            } catch (IOException e) {
                onError(e);
            }

            Log.i(LIB_TAG, "Lib local version " + localFileCheckSum);

            // If the remote file is not the same as the local one we have a newer version
            if(serverFileCheckSum != "" &&  !serverFileCheckSum.equals(localFileCheckSum)) {
                mListener.onNewVersion();
            }
        }

        public void onError(Exception ex) {
            Log.e(LIB_TAG, "Error checking the version");
            ex.printStackTrace();
        }
    }
}
