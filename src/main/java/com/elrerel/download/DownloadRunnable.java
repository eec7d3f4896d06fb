/*
 * Fetches one URL over HTTP into the download's local file and reports percentage progress while
 * it copies. run() wraps downloadBestand so that on every path the result is stored on the
 * Download first. The handler is then told to remove the download from its queue, and after that
 * the listeners are notified.
 */
package com.elrerel.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file on a thread of the DownloadHandler's pool. Whatever happens, the download is
 * taken out of the queue and the listeners are told; they check isGelukt themselves.
 */
class DownloadRunnable implements Runnable {

    private final Download download;

    DownloadRunnable(Download download) {
        this.download = download;
    }

    @Override
    public void run() {
        boolean gelukt = false;
        try {
            gelukt = downloadBestand();
        } catch (Exception e) {
            // Nothing may escape into the pool's Future, where it would be lost silently.
            e.printStackTrace();
        } finally {
            // The result is stored before the handler and the listeners run, so they always read
            // the final value of isGelukt.
            download.setGelukt(gelukt);
            DownloadHandler.downloadCompleted(download);
            DownloadHandler.broadcastDownloadedListenerEvent(download);
        }
    }

    private boolean downloadBestand() throws Exception {
        if (download.getUrl() == null || download.getUrl().equals("") || download.getFileNameAndDirectory() == null) {
            return false;
        }
        File bestand = new File(download.getFileNameAndDirectory());
        // Creates any missing parent directories; if that fails, the error only shows when the
        // FileOutputStream cannot be opened.
        bestand.getParentFile().mkdirs();

        HttpURLConnection connection = (HttpURLConnection) new URL(download.getUrl()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            // Any status outside 200–299 is a failure, and the local file is then not opened or
            // truncated.
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            // Is -1 when the server sends no length; no progress is reported then.
            long totaal = connection.getContentLength();
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(bestand)) {
                byte[] buffer = new byte[8192];
                long gelezen = 0;
                int aantal;
                while ((aantal = input.read(buffer)) != -1) {
                    output.write(buffer, 0, aantal);
                    gelezen += aantal;
                    if (totaal > 0) {
                        // Example: 4096 of 16384 bytes gives 25. Multiplying in long before
                        // dividing avoids int overflow. An event is sent for every chunk, even
                        // when the percentage has not changed.
                        DownloadHandler.broadcastDownloadListenerProgress(download, (int) (gelezen * 100 / totaal));
                    }
                }
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }
}
