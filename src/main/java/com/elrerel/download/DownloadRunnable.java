package com.elrerel.download;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file on a thread of the DownloadHandler's pool. The file is written next to its
 * target under a temporary name and only renamed when it is complete, so a failed download never
 * replaces an earlier good file. Whatever happens, the download is taken out of the queue and the
 * listeners are told; they check isGelukt themselves.
 */
class DownloadRunnable implements Runnable {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final int MAX_REDIRECTS = 5;
    private static final int BUFFER_SIZE = 8192;

    private final Download download;

    DownloadRunnable(Download download) {
        this.download = download;
    }

    @Override
    public void run() {
        boolean gelukt = false;
        try {
            gelukt = downloadBestand();
        } catch (Throwable t) {
            // Nothing may escape into the pool's Future, where it would be lost silently.
            t.printStackTrace();
            gelukt = false;
        } finally {
            download.setGelukt(gelukt);
            DownloadHandler.downloadCompleted(download);
            DownloadHandler.broadcastDownloadedListenerEvent(download);
        }
    }

    private boolean downloadBestand() throws IOException {
        String url = download.getUrl();
        String fileNameAndDirectory = download.getFileNameAndDirectory();
        if (url == null || url.equals("") || fileNameAndDirectory == null) {
            return false;
        }

        File bestand = new File(fileNameAndDirectory);
        File map = bestand.getParentFile();
        if (map != null && !map.isDirectory() && !map.mkdirs() && !map.isDirectory()) {
            return false;
        }
        File tijdelijkBestand = new File(fileNameAndDirectory + ".download");

        HttpURLConnection connection = openConnection(url);
        if (connection == null) {
            return false;
        }
        InputStream input = null;
        OutputStream output = null;
        boolean compleet = false;
        try {
            long totaal = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(tijdelijkBestand);

            byte[] buffer = new byte[BUFFER_SIZE];
            long gelezen = 0;
            int vorigPercentage = -1;
            int aantal;
            while ((aantal = input.read(buffer)) != -1) {
                output.write(buffer, 0, aantal);
                gelezen += aantal;
                if (totaal > 0) {
                    int percentage = (int) Math.min(100, gelezen * 100 / totaal);
                    if (percentage != vorigPercentage) {
                        vorigPercentage = percentage;
                        DownloadHandler.broadcastDownloadListenerProgress(download, percentage);
                    }
                }
            }
            output.flush();
            output.close();
            output = null;

            // A shorter body than announced means the connection was cut off.
            if (totaal > 0 && gelezen < totaal) {
                return false;
            }
            if (vorigPercentage != 100) {
                DownloadHandler.broadcastDownloadListenerProgress(download, 100);
            }

            // rename replaces an existing file in one step; where it cannot, the old file goes
            // first.
            compleet = tijdelijkBestand.renameTo(bestand);
            if (!compleet && bestand.delete()) {
                compleet = tijdelijkBestand.renameTo(bestand);
            }
            return compleet;
        } finally {
            sluit(input);
            sluit(output);
            connection.disconnect();
            if (!compleet) {
                tijdelijkBestand.delete();
            }
        }
    }

    /**
     * Opens the URL and follows redirects, also between http and https, which HttpURLConnection
     * does not do itself. Returns null when the server does not answer with a 2xx code.
     */
    private HttpURLConnection openConnection(String url) throws IOException {
        URL huidigeUrl = new URL(url);
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection connection = (HttpURLConnection) huidigeUrl.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);

            int responseCode = connection.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                return connection;
            }
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            boolean isRedirect = responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                    || responseCode == 307 || responseCode == 308;
            if (!isRedirect || location == null) {
                return null;
            }
            huidigeUrl = new URL(huidigeUrl, location);
        }
        return null;
    }

    private static void sluit(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Already done with the stream.
            }
        }
    }
}
