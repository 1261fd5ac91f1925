/*
 * Keeps a named remote file as a local copy in the shared directory, falls back to a bundled
 * asset, and passes its bytes to registered listeners. fetchIfStale decides from connectivity,
 * data saving, readiness and file age whether to fetch, sending stored ETag and Last-Modified
 * values. saveResponse writes a 200 body through a ".new" file and a rename, then stores the
 * response's validators in prefs. A delivered fetch hands the bytes to every listener, and
 * markReadyAndNotify emits on the changes subject. The ready flag wakes awaitReady waiters, and
 * failures retry through a single pending TimerTask.
 */
package flipboard.service;

import android.content.SharedPreferences;
import android.util.Pair;

import androidx.collection.ArrayMap;

import rx.NoOpObserver;
import rx.Subject;

import okhttp3.ResponseBody;
import okhttp3.Headers;

import flipboard.util.Logger;

import app.util.CollectionUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import io.reactivex.rxjava3.core.Observable;

import okio.Okio;
import okio.Sink;

import io.reactivex.rxjava3.functions.Predicate;

import retrofit2.Response;

/**
 * Remote file loaded by name, kept as a local copy and checked for updates.
 */
public class RemoteResource {
	static final Logger log = FlipboardManager.getInstance().getLogger();

	/**
	 * Files with bundled versions, mapped to their asset paths.
	 */
	private static final Map<String, String> bundledPaths = new ArrayMap<String, String>();

	static {
		// Keys are resource names and values are asset paths inside the app.
		bundledPaths.put("config.json", "config/config.json");
		bundledPaths.put("dynamicStrings.json", "config/dynamicStrings.json");
		bundledPaths.put("services.json", "config/services.json");

		// The v2 name is bundled under the original file name.
		bundledPaths.put("briefing-category-map-v2.json", "briefing-category-map.json");
	}

	/**
	 * Delivery that throws IOException from onContent is treated as a bad local copy, and that
	 * copy is deleted.
	 */
	public interface Listener {
		void onError(String url);
		void onContent(String name, byte[] payload, boolean contentChanged) throws IOException;
	}

	final String resourceName;
	final List<Listener> listeners = new ArrayList<Listener>();
	/**
	 * Pending retry task. While it is non-null, further scheduleRefresh calls do nothing.
	 */
	TimerTask refreshTask;

	private Subject<RemoteResource> changes = new Subject<>();
	private File localFile;
	/**
	 * True when a usable copy exists, either downloaded or bundled, or after a delivery. Changes
	 * go through setReady so that waiters are notified.
	 */
	boolean ready;

	RemoteResource(String resourceName) {
		this.resourceName = resourceName;
		// Picks the local file path and sets the initial ready state from it.
		updateFile();
	}

	private void removeLocalCopy(IOException e) {
		Logger.main.warning("Removing local copy of remote %s: exception=%E", resourceName, e);
		// Cleared before the delete so awaitReady callers keep waiting, and a retry follows after
		// 2 seconds.
		setReady(false);
		localFile.delete();
		scheduleRefresh(2000);
	}

	private void fetchIfStale(final boolean forceDeliver) {
		boolean enabled = FlipboardManager.getInstance().getNetworkManager().isConnected();
		boolean dataSavingActive = FlipboardManager.getInstance().getNetworkManager().isDataSavingActive();
		long refetchInterval = FlipboardManager.getInstance().getRefetchInterval();
		if (FlipboardManager.getInstance().getNetworkManager().isMetered()) {
			// On metered networks the interval is at least one day: 24*60*60*1000 = 86,400,000 ms.
			refetchInterval = Math.max(refetchInterval, 24 * 60 * 60 * 1000);
		}
		// With a 3,600,000 ms interval, a file modified two hours ago is stale. A missing file
		// reports lastModified 0, so it is always stale.
		boolean stale = System.currentTimeMillis() - localFile.lastModified() >= refetchInterval;
		// No request is made when offline, when data saving is on, or when ready and fresh. With
		// forceDeliver the current local bytes still go out, with contentChanged false.
		if (!enabled || dataSavingActive || (ready && !stale)) {
			if (forceDeliver) {
				log.debug("not fetching %s: ready=%s", resourceName, ready, Boolean.TRUE);
				deliverBytes(false);
				markReadyAndNotify();
			}
			return;
		}

		Pair<String, String> cacheHeaders = getCacheHeaders();
		String etag = cacheHeaders.first, lastModified = cacheHeaders.second;
		FlipboardManager.getInstance().getFlapClient().fetchResource(resourceName, etag, lastModified)
				.filter(new Predicate<Response<ResponseBody>>() {
					@Override
					public boolean test(Response<ResponseBody> response) {
						boolean saved = saveResponse(response.code(), response.body(), response.headers(), RemoteResource.this);
						if (!saved && response.code() != 304) {
							// The body could not be written to disk, so try again later.
							scheduleRefresh(ready ? 60000 : 5000);
						}
						// True when a 200 body was written to disk, or on a 304 when the current bytes must go out.
						return saved || (forceDeliver && response.code() == 304);
					}
				}).subscribe(new NoOpObserver<Response<ResponseBody>>() {
			@Override
			public void onNext(Response<ResponseBody> value) {
				log.info("%s: ready", resourceName);
				// A 304 goes out with contentChanged false and a saved 200 with true.
				deliverBytes(value.code() != 304);
				markReadyAndNotify();
			}
			@Override
			public void onError(Throwable e) {
				log.debug("failed to load %s: %s", resourceName, e.getMessage());
				// Retries after 5 s while nothing is ready and after 60 s once a copy exists.
				scheduleRefresh(ready ? 60000 : 5000);
			}
		});
	}

	/**
	 * Returns true only for a 200 whose body was written and renamed into place. A 418 or other
	 * unexpected status throws Error, which the IOException catch does not take, so it propagates
	 * to the caller.
	 */
	public static boolean saveResponse(int statusCode, ResponseBody response, Headers headers, RemoteResource resource) {
		boolean needsUpdate = false;
		File file = resource.getFile();
		File newFile = new File(file.toString() + ".new");

		try {
			if (statusCode == 304) {
				// Touching the timestamp restarts the staleness clock, so the copy counts as fresh
				// for another refetch interval.
				file.setLastModified(System.currentTimeMillis());
			} else if (statusCode == 418) {
				String message = headers.get("X-Flipboard-Reason");
				throw new Error(message != null ? message : "service down for maintenance");
			} else if (statusCode != 200 || response == null) {
				StringBuilder message = new StringBuilder();
				if (response != null) {
					message.append("unexpected http response: ").append(response.toString());
				} else {
					message.append("unexpected http response");
				}
				throw new Error(message.toString());
			} else {
				// The body goes to the ".new" file first, so a failed read never damages the
				// existing copy. The old file is deleted only after the full read.
				Sink out = Okio.sink(newFile);
				try {
					response.source().readAll(out);
				} finally {
					out.close();
				}
				if (file.exists()) {
					file.delete();
				}
				if (!newFile.renameTo(file)) {
					throw new Error("couldn't rename " + newFile + " to " + file);
				}
				// Validators are stored per resource name. A missing header removes the stored
				// one, so the next request does not send an outdated value.
				SharedPreferences.Editor prefsEdit = FlipboardManager.getInstance().getPrefs().edit();
				String lastMod = headers.get("Last-Modified");
				if (lastMod != null) {
					prefsEdit.putString(resource.getLastModifiedKey(), lastMod);
				} else {
					prefsEdit.remove(resource.getLastModifiedKey());
				}
				String ETag = headers.get("Etag");
				if (ETag != null) {
					prefsEdit.putString(resource.getEtagKey(), ETag);
				} else {
					prefsEdit.remove(resource.getEtagKey());
				}
				prefsEdit.apply();
				needsUpdate = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The body is closed on every path, including the thrown Errors.
			if (response != null) {
				response.close();
			}
		}
		return needsUpdate;
	}

	private void deliverLocalFile(Listener listener, boolean deliverEvenIfUnchanged) {
		try {
			byte[] b = readLocalBytes();
			if (b != null) {
				setReady(true);
				listener.onContent(resourceName, b, deliverEvenIfUnchanged);
			} else {
				listener.onError("missing local file for: " + resourceName);
			}
		} catch (IOException e) {
			// An IOException from the listener counts as a bad local copy.
			removeLocalCopy(e);
		}
	}

	/**
	 * Only a real change notifies, which wakes threads blocked in awaitReady.
	 */
	private synchronized void setReady(boolean ready) {
		if (this.ready != ready) {
			this.ready = ready;
			notifyAll();
		}
	}

	/**
	 * Adding the same listener twice does not duplicate it, but when ready it still receives the
	 * local bytes again at once, with contentChanged false.
	 */
	void addListener(Listener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		if (ready) {
			deliverLocalFile(listener, false);
		}
	}

	public void refresh() {
		fetchIfStale(false);
	}

	public void forceFetch() {
		// Clearing ready gets past the fresh check in fetchIfStale. A request is then made unless
		// the device is offline or data saving is on.
		setReady(false);
		fetchIfStale(true);
	}

	public void reload() {
		// Recomputes the path, because the file name comes from the accounts holder's cache key.
		updateFile();
		fetchIfStale(true);
	}

	public String getLastModifiedKey() {
		return "LastModified-" + resourceName;
	}

	public File getFile() {
		return localFile;
	}

	public Observable<RemoteResource> getChanges() {
		return changes.asObservable();
	}

	public Pair<String, String> getCacheHeaders() {
		String etag = null;
		String lastModified = null;
		String etagKey = getEtagKey();
		String lastModifiedKey = getLastModifiedKey();
		// Without a local file no validators are sent, so the server returns a full body.
		if (getFile().exists()) {
			etag = FlipboardManager.getInstance().getPrefs().getString(etagKey, null);
			lastModified = FlipboardManager.getInstance().getPrefs().getString(lastModifiedKey, null);
		}
		return new Pair<>(etag, lastModified);
	}

	public String getEtagKey() {
		return "ETag-" + resourceName;
	}

	boolean isBundled() {
		return bundledPaths.containsKey(resourceName);
	}

	public boolean isReady() {
		return ready;
	}

	public byte[] readLocalBytes() {
		try {
			InputStream in = null;
			// A downloaded copy takes priority over the bundled asset.
			if (localFile.exists()) {
				log.debug("Reading from downloaded version for " + resourceName);
				in = new FileInputStream(localFile);
			} else if (bundledPaths.containsKey(resourceName)) {
				log.debug("Reading bundled version for " + resourceName);
				in = FlipboardManager.getInstance().getAssets().open(bundledPaths.get(resourceName));
			}
			if (in != null) {
				// The buffer is sized by available(), and readFully fills exactly that many bytes.
				byte[] b = new byte[in.available()];
				DataInputStream stream = new DataInputStream(in);
				try {
					stream.readFully(b);
				} finally {
					in.close();
				}
				return b;
			} else {
				// Null when there is neither a downloaded file nor a bundled asset.
				log.warning("failed to load %s", resourceName);
				return null;
			}
		} catch (IOException e) {
			log.warning("failed to load %s", resourceName);
			return null;
		}
	}

	void deliverBytes(boolean contentChanged) {
		byte[] b = readLocalBytes();
		String deferredError = null;
		if (b == null) {
			// Without bytes, every listener gets onError instead of content.
			deferredError = "failed to load file: " + resourceName;
		}
		try {
			// Ready is set even when the bytes are missing and listeners only receive onError.
			setReady(true);
			// Iterates from the end, so a listener that removes itself in its callback does not
			// shift the ones not yet visited.
			for (int i = listeners.size(); i > 0; ) {
				Listener listener = listeners.get(--i);
				if (deferredError != null) {
					listener.onError(deferredError);
				} else {
					listener.onContent(resourceName, b, contentChanged);
				}
			}
		} catch (IOException e) {
			removeLocalCopy(e);
		}
	}

	void markReadyAndNotify() {
		setReady(true);
		// Subscribers to getChanges receive this instance after each delivery.
		changes.emit(this);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	synchronized void scheduleRefresh(long delay) {
		// No retries are scheduled while data saving is active.
		if (FlipboardManager.getInstance().getNetworkManager().isDataSavingActive()) {
			return;
		}
		if (refreshTask == null) {
			refreshTask = new TimerTask() {
				public void run() {
					refresh();
					synchronized (RemoteResource.this) {
						// Cleared after refresh returns, so a later scheduleRefresh can queue a
						// new task.
						refreshTask = null;
					}
				}
			};
			FlipboardManager.getInstance().getTimer().schedule(refreshTask, delay);
		}
	}

	void updateFile() {
		FlipboardManager flipboard = FlipboardManager.getInstance();
		String profileId = flipboard.getAccountsHolder().buildCacheKey(resourceName);
		// The file name is derived from the per-account cache key plus a "_1" suffix.
		localFile = new File(flipboard.getSharedDir(), CollectionUtils.toFileName(profileId) + "_1");
		setReady(localFile.exists() || isBundled());
	}

	public synchronized void awaitReady(long deadline) throws InterruptedException {
		// The deadline is in epoch milliseconds. Each wait is bounded by the time left, and the
		// loop re-checks ready after every wakeup. On timeout it returns without error, so callers
		// must check isReady.
		for (long now = System.currentTimeMillis(); now < deadline; now = System.currentTimeMillis()) {
			if (ready) {
				return;
			} else {
				wait(deadline - now);
			}
		}
	}
}
