package com.elrerel.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @description De DownloadHandler beheert alle downloads
 * en informeert de DownloadListeners over de status van de downloads
 */
public class DownloadHandler {

	/**
	 * Listeners are kept in a copy-on-write list, so each broadcast iterates a snapshot and a
	 * listener can be added or removed, even from inside a callback, while a broadcast is
	 * iterating.
	 */
	private static List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
	private static ExecutorService threadPool;
	private static List<Download> downloads = Collections.synchronizedList(new ArrayList<Download>());

	private static final Object downloadsLockObject = new Object();
	private static final Object listenersLockObject = new Object();
	
	public static void addDownloadListener(DownloadListener listener) {
		listeners.add(listener);
	}
	
	public static void broadcastDownloadListenerProgress(Download download, int progress) {
		synchronized (listenersLockObject) {
			Iterator<DownloadListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				DownloadListener listener = iterator.next();
				listener.downloadProgress(download, progress);
			}
		}
	}

	/**
	 * Hands a finished download to the listeners in registration order; only the first listener
	 * that returns true from fileDownloaded gets it. The instance is cleared once every listener
	 * has been told.
	 */
	public static void broadcastDownloadedListenerEvent(Download download) {
		
		//De eerste listener die de download afhandelt (fileDownloaded geeft true)
		//krijgt het bestand; alle volgende listeners krijgen alleen
		//fileDownloadedButAlreadyHandled
		synchronized (listenersLockObject) {
			boolean fileEventHasBeenHandled = false;
			Iterator<DownloadListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				DownloadListener listener = iterator.next();
				if (!fileEventHasBeenHandled) {
					fileEventHasBeenHandled = listener.fileDownloaded(download);
				} else {
					listener.fileDownloadedButAlreadyHandled(download);
				}
			}
			
		}
		download.setInstance(null);
	}
	
	/**
	 * Synchronized on the class, so the four-thread pool is created only once even when several
	 * threads start downloads at the same time. A null download is ignored.
	 */
	public static synchronized void downloadFile(Download download) {
		if (threadPool == null) {
			threadPool = Executors.newFixedThreadPool(4, new DownloadThreadFactory());
		}
		
		synchronized (downloadsLockObject) {
			if (downloads != null && download != null) {
				boolean isAlreadyInQueue = false;
				Iterator<Download> iterator = downloads.iterator();
				while (iterator.hasNext()) {
					Download downloadObjectInList = iterator.next();
					// A download whose identifier equals one already in the list is dropped and
					// its instance cleared, so each identifier is downloaded at most once at a
					// time.
					if (downloadObjectInList.getIdentifier() != null && 
						downloadObjectInList.getIdentifier().equals(download.getIdentifier())) {
						isAlreadyInQueue = true;
						break;
					}
				}
				
				if (!isAlreadyInQueue) {
					downloads.add(download);
					// Registration listeners are told only after the download is queued, so by
					// then isDownloadInQueueWithDownloadIdentifier already returns true for it.
					threadPool.submit(new DownloadRunnable(download));
					broadcastDownloadRegisterListenerEvent(download);
				} else {
					download.setInstance(null);
				}
			}
		}
	}
	
	public static void downloadCompleted(Download download) {
		synchronized (downloadsLockObject) {
			if (downloads != null) {
				downloads.remove(download);
			}
		}
	}
	
	/**
	 * Met deze functie wordt in de download queue gezocht naar een bepaalde
	 * download.
	 */
	public static boolean isDownloadInQueueWithDownloadIdentifier(Object downloadIdentifier) {
		synchronized (downloadsLockObject) {
			Iterator<Download> iterator = downloads.iterator();
			while (iterator.hasNext()) {
				Download download = iterator.next();
				if (download.getIdentifier() != null && download.getIdentifier().equals(downloadIdentifier)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * After shutdown the pool is set to null, so the next downloadFile call builds a fresh pool.
	 */
	public static void onAppClose() {
		if (threadPool != null) {
			threadPool.shutdown();
			threadPool = null;
		}
		if (listeners != null) {
			listeners.clear();
		}
		if (downloads != null) {
			downloads.clear();
		}
	}
	
	public static void removeDownloadListener(DownloadListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}
	
	private static void broadcastDownloadRegisterListenerEvent(Download download) {
		synchronized (listenersLockObject) {
			Iterator<DownloadListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				iterator.next().fileRegisterdToBeDownloaded(download);
			}		
		}
	}
	
}
