package com.prirevik.promoter.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The AssetDownloader requires the following be set prior to starting:
 * <p>
 * downloadSite - String value corresponding the absolute name of the folder from which to download the file from. Note:
 * should end in a '/' character.
 * <p>
 * downloadFile - String value corresponding to the name of the file to download Note: should include any extension, for
 * example: "something.png" or "website.html" In the case of zipped content, this should be zipped, and will be unzipped
 * automatically as it in placed into ther assets folder
 * <p>
 * filesDir - the String representation of the location where to store the file, if external storage is not available.
 */
public class AssetDownloader extends IntentService {

    private static final Logger LOGGER = Logger.getLogger(AssetDownloader.class.getName());

    private static final String TAG = AssetDownloader.class.toString();

    public static String filesDir;    // localtion for local storage

    private static String downloadFile = "downloadFile";

    private static final String RESOURCE_FOLDER = "Prirevik Promoter";

    private static final String ASSETS_FOLDER = "Assets2";
    private static final String DOWNLOAD_FOLDER = "Downloads2";

    // old folders - only for removing
    private static final String OLD_ASSETS_FOLDER = "Assets";
    private static final String OLD_DOWNLOAD_FOLDER = "Downloads";

    public AssetDownloader() {
        super("AssetDownloader");
        LOGGER.info("init");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String receivedDownloadSite = intent.getStringExtra("downloadSite");
        String receivedFileNameToDownload = intent.getStringExtra(downloadFile);
        filesDir = intent.getStringExtra("filesDir");

        LOGGER.info("starting: " + receivedFileNameToDownload);

        doSyncDownload(receivedDownloadSite, receivedFileNameToDownload);

    }

    /**
     * Download the specified file to the downloads directory.  If the file is a zip file, it will unzip the file
     * into the assets directory.
     *
     * @param site             url of site to download from.
     * @param fileNameToDownload name of file to dowload.
     */
    private void doSyncDownload(String site, String fileNameToDownload) {

        int percent = 0;
        int oldPercent = 0;
        int bytesDownloaded = 0;
        int bytesFileSize = 0;
        InputStream input = null;
        FileOutputStream output = null;

        LOGGER.info("Sync Downloading " + site + fileNameToDownload);

        try {
            URL url = new URL(site + fileNameToDownload);
            URLConnection connection = url.openConnection();
            bytesFileSize = connection.getContentLength();

            LOGGER.info("download file size: " + bytesFileSize);

            // failed to get file size
            if (bytesFileSize == -1) {
                LOGGER.severe("No file size, cancelling download");
                notifyFailure(site, fileNameToDownload);
                return;
            }

            input = connection.getInputStream();
            output = getDownloadForOutput(fileNameToDownload);

            // no output stream, failed to create file
            if (output == null) {
                LOGGER.severe("No output stream, cancelling download");
                notifyFailure(site, fileNameToDownload);
                return;
            }

            int bytesRead;
            byte[] buffer = new byte[1024 * 10];

            while ((bytesRead = input.read(buffer)) >= 0) {
                bytesDownloaded += bytesRead;

                /**
                 * Determine the percent of the file that has been downloaded.
                 * Log and announce this progress if it is new (we don't want to announce the same percentage twice).
                 * Never tell observers there is 100% download progress. You wouldn't believe us!
                 */
                if (bytesFileSize != 0) {
                    percent = (int) ((long) bytesDownloaded * 100 / bytesFileSize);
                    if (percent < 0) { // maybe an overflow, cap at 100
                        percent = 100;
                    }
                    if (percent != oldPercent) {
                        oldPercent = percent;
                        // don't notify 100%, only after finish
                        if (percent != 100) {
                            notifyProgress(site, fileNameToDownload, bytesDownloaded, bytesFileSize, percent);
                        }
                    }
                }

                // write the data to the file
                output.write(buffer, 0, bytesRead);
            }

            output.close();
            if (bytesDownloaded != bytesFileSize) {
                throw new IOException("Download cut short at " + bytesDownloaded + " of " + bytesFileSize + " bytes");
            }
            LOGGER.info("Done Downloading " + fileNameToDownload);

            if (fileNameToDownload.contains(".zip")) {
                unzipDownloadToAssets(site, fileNameToDownload, bytesFileSize);
            } else {
                // everything worked, let everyone know we finished
                notifyProgress(site, fileNameToDownload, bytesFileSize, bytesFileSize, 100);
            }

        } catch (MalformedURLException e) {
            Log.e(TAG, "Bad URL", e);
            notifyFailure(site, fileNameToDownload);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found on server", e);
            notifyFailure(site, fileNameToDownload);
        } catch (Exception e) {
            if (output != null) {
                // a file cut short must not pass for a downloaded one on the next start
                new File(getDownloadDirectory() + fileNameToDownload).delete();
            }
            notifyFailure(site, fileNameToDownload);
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    /**
     * Close the given stream, logging any error.
     *
     * @param closeable stream to close, may be null.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, "IO exception on close", e);
        }
    }

    /**
     * Broadcast an update on the status of the file download.
     *
     * @param site             url of site where file is located.
     * @param fileName         name of file to download.
     * @param bytesDownloaded  int number of bytes downloaded.
     * @param bytesFileSize    int total number of bytes to download (file size).
     * @param percent          int percentage of file downloaded.
     */
    private void notifyProgress(String site, String fileName, int bytesDownloaded, int bytesFileSize,
                                int percent) {

        LOGGER.info(fileName + " download progress: " + bytesDownloaded + " / " +
                bytesFileSize + " " + percent + "%");
        Intent intent = new Intent();
        intent.setAction("com.prirevik.promoter.intent.action.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("site", site);
        intent.putExtra("fileName", fileName);
        intent.putExtra("bytesDownloaded", bytesDownloaded);
        intent.putExtra("bytesFileSize", bytesFileSize);
        intent.putExtra("percent", percent);
        sendBroadcast(intent);
    }

    /**
     * Broadcasts that the file download failed.
     *
     * @param site           url of site from which to download file.
     * @param fileNameToDownload String name of the file to download.
     */
    private void notifyFailure(String site, String fileNameToDownload) {
        LOGGER.info("broadcasting failure intent");
        Intent intent = new Intent();
        intent.setAction("com.prirevik.promoter.intent.action.FAILURE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("site", site);
        intent.putExtra("fileName", fileNameToDownload);
        sendBroadcast(intent);
    }

    /**
     * Unzip file from downloads folder to assets folder.
     *
     * @param site         String url of website
     * @param fileName     String name of file to unzip.
     * @param bytesFileSize int size of file to download.
     */
    private void unzipDownloadToAssets(String site, String fileName, int bytesFileSize) {

        int filesExtracted = 0;

        // unzip the file to the assets directory
        String zipFileNameWithPath = getDownloadDirectory() + fileName;
        LOGGER.info("unzipping: " + zipFileNameWithPath);

        try {
            // Get the ZipInputStream
            ZipInputStream in =
                    new ZipInputStream(new FileInputStream(zipFileNameWithPath));

            byte[] buffer = new byte[1024];

            try {
                // Start reading the zip file
                int count;
                ZipEntry zipEntry;
                while ((zipEntry = in.getNextEntry()) != null) {
                    LOGGER.info("Extracting: " + zipEntry);

                    File entryFile = getAssetEntryFile(zipEntry.getName());
                    if (entryFile == null) {
                        LOGGER.severe("Skipping entry outside asset directory: " + zipEntry);
                        continue;
                    }

                    if (zipEntry.isDirectory()) {
                        // if it is a directory, create the directory structure

                        // Assume directories are stored parents first then children.
                        entryFile.mkdirs();

                    } else {  // if it is a file
                        FileOutputStream entryOutput;

                        entryOutput = new FileOutputStream(entryFile);
                        try {
                            // write the new file to the assets folder
                            while ((count = in.read(buffer, 0, buffer.length)) != -1) {
                                entryOutput.write(buffer, 0, count);
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "IO exception on unzip", e);
                            notifyFailure(site, fileName);
                            return;
                        } finally {
                            entryOutput.close();
                        }

                        filesExtracted++;

                        // close current input stream
                        in.closeEntry();

                    } // end of unzipping

                }

            } catch (IOException e) {
                Log.e(TAG, "IO exception on unzip", e);
            } finally {
                closeQuietly(in);
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found for unzip", e);
        }

        if (filesExtracted == 0) {
            LOGGER.severe("no files found in zip file.");
            notifyFailure(site, fileName);
        } else {
            // we got some files
            LOGGER.info("done unzipping: " + fileName);
            // done unzipping, let the world know!
            notifyProgress(site, fileName, bytesFileSize, bytesFileSize, 100);
        }

    }

    /**
     * Resolve a zip entry name against the assets directory.
     *
     * @param entryName String name of the zip entry.
     * @return File inside the assets directory, or null if the name points outside it.
     * @throws IOException
     */
    private static File getAssetEntryFile(String entryName) throws IOException {
        File base = new File(getAssetDirectory());
        File target = new File(base, entryName);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator)) {
            return target;
        }
        return null;
    }

    /**
     * Get an input stream from the file of the given name.
     *
     * @param fileName String name of the file to get the input stream from.
     * @return FileInputString  an input stream .
     * @throws FileNotFoundException
     */
    @SuppressWarnings("UnusedDeclaration")
    private FileInputStream getAssetForInput(String fileName) throws FileNotFoundException {
        // Create asset directory if it doesn't exist.
        File file = new File(getAssetDirectory());
        if (!file.exists()) {
            if (!file.mkdirs()) {
                LOGGER.severe("could not create asset directory " + getAssetDirectory());
            } else {
                LOGGER.info("created asset directory " + getAssetDirectory());
            }
        }
        return new FileInputStream(getAssetDirectory() + fileName);
    }

    /**
     * Get an output stream from the file of the given name.
     *
     * @param fileName String name of the file to get the output stream from.
     * @return FileOutputString  an output stream to the file.
     * @throws FileNotFoundException
     */
    private FileOutputStream getDownloadForOutput(String fileName) throws FileNotFoundException {
        // Create downloads directory if it doesn't exist.
        File file = new File(getDownloadDirectory());
        if (!file.exists()) {
            if (!file.mkdirs()) {
                LOGGER.severe("could not create download directory " + getDownloadDirectory());
            } else {
                LOGGER.info("created download directory " + getDownloadDirectory());
            }
        }
        return new FileOutputStream(getDownloadDirectory() + fileName);
    }

    /**
     * Get the name of the assets directory.
     *
     * @return String name of asset directory.
     */
    public static String getAssetDirectory() {
        return getResourceDirectory() + ASSETS_FOLDER + File.separator;
    }

    /**
     * Get the name of the Downloads directory.
     *
     * @return String Downloads directory name.
     */
    public static String getDownloadDirectory() {
        return getResourceDirectory() + DOWNLOAD_FOLDER + File.separator;
    }

    /**
     * Get the name of the Prirevik Promoter folder (and create if necessary)
     *
     * @return String Prirevik Promoter directory name.
     */
    private static String getResourceDirectory() {
        String resDir;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            resDir = Environment.getExternalStorageDirectory() + File.separator + RESOURCE_FOLDER +
                    File.separator;
        } else {
            LOGGER.info("no external storage, falling back to app storage");
            resDir = filesDir + File.separator;
        }

        File dir = new File(resDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                LOGGER.severe("could not create resource directory " + resDir);
            } else {
                LOGGER.info("created resource directory " + resDir);
            }
        }
        return resDir;
    }

    /**
     * This will delete older asset and download folders (named "Assets" and "Downloads")
     */
    public static void deleteOldDownloadedAssets() {
        LOGGER.info("clearing old downloaded assets");
        deleteRecursive(new File(getOldAssetDirectory()));
        deleteRecursive(new File(getOldDownloadDirectory()));
    }

    /**
     * Deletes the passed in folder and all it's contents.
     *
     * @param fileOrDirectory the directory to delete
     */
    private static void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                //noinspection ConstantConditions
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }

            LOGGER.warning("deleting: " + fileOrDirectory.getPath());
            //noinspection ResultOfMethodCallIgnored
            fileOrDirectory.delete();
        }
    }

    public static String getOldAssetDirectory() {
        return getResourceDirectory() + OLD_ASSETS_FOLDER + File.separator;
    }

    public static String getOldDownloadDirectory() {
        return getResourceDirectory() + OLD_DOWNLOAD_FOLDER + File.separator;
    }

}
