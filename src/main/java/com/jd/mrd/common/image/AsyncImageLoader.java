/*
 * loadDrawable checks a per-instance soft-reference cache and, on a miss, queues the download on a
 * pool shared by all loaders. The worker turns the stream into a Drawable through decode, caches
 * any result and posts it to the callback on the main thread. Subclasses change how bytes become a
 * Drawable by overriding decode.
 */
package com.jd.mrd.common.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.jd.mrd.common.util.JDLog;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images over HTTP off the main thread and keeps them in a memory cache.
 */
public class AsyncImageLoader {

    /**
     * Static, so at most three downloads run at once across every loader instance; further
     * requests wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    protected final Context context;
    /**
     * Soft references let the VM reclaim images under memory pressure, and a cleared reference
     * counts as a miss. Every access holds the map's lock because pool threads write to it.
     */
    private final Map<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable);
    }

    public AsyncImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns the cached drawable, or null after starting the download; the callback then gets the
     * drawable (null if it failed) on the main thread.
     */
    public Drawable loadDrawable(final String url, final ImageCallback callback) {
        synchronized (cache) {
            SoftReference<Drawable> cached = cache.get(url);
            // A cleared or missing entry falls through to a new download, whose result replaces
            // the entry.
            if (cached != null && cached.get() != null) {
                return cached.get();
            }
        }
        // Two calls for the same url before the first finishes each start a download, and the
        // later result overwrites the cache entry.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = null;
                try {
                    InputStream in = new URL(url).openStream();
                    drawable = decode(in);
                    in.close();
                } catch (Exception e) {
                    JDLog.e("AsyncImageLoader", url + ": " + e);
                }
                // A failed load is not cached, so the next call for that url tries again.
                if (drawable != null) {
                    synchronized (cache) {
                        cache.put(url, new SoftReference<Drawable>(drawable));
                    }
                }
                final Drawable loaded = drawable;
                // The callback runs on failure too, with null, so callers can show a fallback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoaded(loaded);
                    }
                });
            }
        });
        // Null on a miss tells the caller to wait for the callback; on a hit the callback is not
        // called at all.
        return null;
    }

    /**
     * Runs on a pool thread. The default lets Drawable pick a decoder from the stream, and a null
     * return counts as a failure.
     */
    protected Drawable decode(InputStream in) {
        return Drawable.createFromStream(in, "src");
    }

    /**
     * Drops the cached images.
     */
    public void free() {
        // Only empties the map: drawables already handed out are unaffected, and downloads still
        // running put their results back.
        synchronized (cache) {
            cache.clear();
        }
    }
}
