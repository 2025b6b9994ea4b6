/*
 * Downloads a zip archive over HTTP on a background thread, extracts it under the app's files
 * directory, and reports progress and outcome to a DownloadCallback on the main thread. Callers
 * set the source and listener before execute; doInBackground calls download, which saves the
 * response body to targetFile, unzips it and deletes the archive. Progress runs from 0 to 90 while
 * bytes arrive and jumps to 100 after extraction. Failures from either step are never thrown to
 * the caller but kept in the error field, which onPostExecute checks to choose between onError and
 * onSuccess.
 */
package com.naver.android.pholar.download;

import android.os.AsyncTask;

import com.naver.android.pholar.MainApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class FileDownloadTask<T> extends AsyncTask<Void, Integer, File> {

    /**
     * May be null; every notify method checks it first, so the task can run without a listener.
     */
    private DownloadCallback<T> listener;

    private String url;
    private String extractDir;
    private File targetFile;
    /**
     * Written on the background thread by doInBackground or unzip and read in onPostExecute; holds
     * the first failure.
     */
    private Exception error;


    /**
     * Must be called before execute. extractDir is only cleared before extraction, while entries
     * are written under the app files directory.
     */
    public FileDownloadTask<T> setSource(String url, String extractDir, File targetFile) {
        this.url = url;
        this.extractDir = extractDir;
        this.targetFile = targetFile;
        return this;
    }


    public FileDownloadTask<T> setListener(DownloadCallback<T> listener) {
        this.listener = listener;
        return this;
    }


    @Override
    protected File doInBackground(Void... params) {
        try {
            return download(url, targetFile);
        } catch (Exception e) {
            error = e;
        }
        return null;
    }


    @Override
    protected void onPreExecute() {
        onStart();
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        notifyProgress(values);
    }


    @Override
    protected void onPostExecute(File result) {
        onSuccess(result);
    }

    protected void notifyProgress(Integer... values) {
        if (listener != null) listener.onProgress(values[0]);
    }

    /**
     * The stored error decides the outcome, so a null result without an error, such as an archive
     * with no directory entries, still reaches onSuccess.
     */
    protected void onSuccess(File t) {
        if (isCancelled()) onStart();
        if (hasError()) notifyError();
        else notifySuccess(t);
    }

    private void onStart() {
        if (listener != null) listener.onStart();
    }

    private boolean hasError() {
        return error != null;
    }

    private void notifyError() {
        if (listener != null) {
            listener.onError(error);
        }
    }

    private void notifySuccess(File t) {
        if (listener != null) listener.onSuccess(t);
    }






    /**
     * A new client with the PHOLAR user agent is built per call and closed in finally, whether the
     * request succeeds or fails.
     */
    public File download(String url, File targetFile) throws IOException {
        CloseableHttpClient client = HttpClients.custom().setUserAgent("PHOLAR").build();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            checkStatus(response);
            // Saving must complete before unzip, which reads the saved archive from disk.
            return unzip(saveContent(response.getEntity(), targetFile));

        } catch (IOException e) {
            // Aborting releases the request's connection before the exception is rethrown to
            // doInBackground.
            get.abort();
            throw e;
        } finally {
            client.close();
        }

    }

    private void checkStatus(HttpResponse response) throws IOException {
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode!=HttpStatus.SC_OK) {
            throw new IOException("invalid response code: "+statusCode);
        }
    }

    /**
     * Streams the body to targetFile in 4096-byte chunks, publishing progress after each chunk.
     */
    private File saveContent(HttpEntity entity, File targetFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = entity.getContent();
            output = new BufferedOutputStream(new FileOutputStream(targetFile));
            byte buffer[] = new byte[4096];
            int read;
            long total = 0;
            long contentLength = entity.getContentLength();
            while ((read = input.read(buffer))!=-1) {
                total += read;
                // Download is scaled to 0..90, leaving the rest for extraction; e.g. 1000 of 2000
                // bytes gives 45. A zero or unknown length reports 0 rather than dividing by zero.
                Integer percent = (contentLength<=0) ? 0 : (int)((total * 90) / contentLength);
                publishProgress(percent);
                output.write(buffer, 0, read);
            }
            return targetFile;
        } finally {
            if (input!=null) input.close();
            if (output!=null) output.close();
            // Drains whatever remains of the entity after both streams are closed.
            entity.consumeContent();
        }
    }

    /**
     * Returns the first directory entry's file as the extraction root, or null if the archive has
     * none; any exception is stored in error instead of propagating.
     */
    private File unzip(File zipFile) {
        try {
            final String FILE_ROOT = MainApplication.getAppContext().getFilesDir().getAbsolutePath();
            ZipInputStream input = new ZipInputStream(new FileInputStream(zipFile));
            try {
                // The configured extract directory is removed before any entry is written.
                clearDirectory();
                ZipEntry entry;
                File root = null;
                while ((entry=input.getNextEntry())!=null) {
                    // Each entry name is resolved against the app files directory and rejected if
                    // it would land outside it.
                    String filename = resolveEntryPath(FILE_ROOT, entry.getName());
                    if (entry.isDirectory()) {
                        final File directory = new File(filename);
                        if (root==null) root = directory;
                        // An existing directory's files and one level of subdirectory contents are
                        // deleted before it is recreated.
                        if (directory.exists()) {
                            String[] files = directory.list();
                            for (String file : files) {
                                File child = new File(directory, file);
                                if (child.isDirectory()) {
                                    String[] subfiles = child.list();
                                    for (String subfile:subfiles) {
                                        new File(child, subfile).delete();
                                    }
                                }
                                child.delete();
                            }
                            directory.delete();
                        }
                        if (!directory.isDirectory()) directory.mkdirs();
                    } else {
                        // Opened with append false, so an existing file is overwritten.
                        FileOutputStream output = new FileOutputStream(filename, false);
                        try {
                            int read;
                            byte[] buffer = new byte[4096];
                            while ((read=input.read(buffer))!=-1) {
                                output.write(buffer, 0, read);
                            }
                            input.closeEntry();
                        } finally {
                            output.close();
                        }
                    }
                }
                // Reached only after every entry was written.
                publishProgress(100);
                return root;
            } finally {
                input.close();
                // The downloaded archive is deleted whether extraction succeeded or failed.
                zipFile.delete();
            }
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    /**
     * Canonicalizes both paths so that ".." and symbolic links are resolved; for example, an entry
     * named "../x" resolves beside the root rather than under it and raises IOException, which
     * unzip then stores as the error.
     */
    private static String resolveEntryPath(String rootPath, String entryName) throws IOException {
        File base = new File(rootPath).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();
        String basePath = base.getPath();
        String targetPath = target.getPath();
        // Appending the separator stops a sibling such as "/data/files2" from matching the root
        // "/data/files".
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("zip entry outside of target directory: " + entryName);
        }
        return targetPath;
    }

    /**
     * A null extractDir skips clearing; otherwise files, their subdirectories' contents and the
     * directory itself are deleted.
     */
    private void clearDirectory() {
        if (extractDir == null) return;
        File directory = new File(this.extractDir);
        if (directory.isDirectory()) {
            String[] files = directory.list();
            for (String file : files) {
                File child = new File(directory, file);
                if (child.isDirectory()) {
                    String[] subfiles = child.list();
                    for (String subfile:subfiles) {
                        new File(child, subfile).delete();
                    }
                }
                child.delete();
            }
            directory.delete();
        }
    }
}
