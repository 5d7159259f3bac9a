package com.caldador.wallpaper.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AsyncBitmapLoader {
    private static final String TAG = AsyncBitmapLoader.class.getName();

    private final LoadTask task = new LoadTask();
    private final ArrayList<LoadRequest> queue;
    private final Handler handler = new Handler();
    final BitmapCache cache;
    /**
     * Held weakly so the loader does not keep the context alive; once it is collected, queued
     * requests are dropped.
     */
    private WeakReference<Context> contextRef = null;

    private Thread thread;

    private AsyncBitmapLoader(BitmapCache cache, Context context) {
        thread = new Thread(task);
        this.cache = cache;
        this.queue = new ArrayList<LoadRequest>();
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Tries to load the given bitmap resources from either cache or file.
     * Loading proceeds asynchronously and when it finishes, the provided
     * callback is notified on the UI thread. For convenience, this method
     * will return bitmap immediately if it is found from cache.
     * There is no guarantee that the same bitmap instance is returned
     * every time this method is called for the same resource; rather the
     * bitmaps are cached with soft references for possible memory optimization.
     * @param path path to the bitmap resource in assets
     * @param c callback to be called when the asynchronous load request
     * finishes; may be null
     * @return the loaded bitmap, when found from cache, otherwise null
     */
    public final BitmapDrawable load(final String path, LoadCallback c) {

        // An entry can exist while its soft reference is cleared, so a null bitmap falls through
        // and the path is queued to load again.
        if (cache.contains(path)) {
            Bitmap b = cache.get(path);
            if (b != null) {
                return new BitmapDrawable(b);
            }
        }

        LoadRequest r = new LoadRequest(path, c);

        // The queue and the worker are shared with the worker thread, so both sides lock the queue.
        synchronized (queue) {
            queue.add(r);

            // A thread can be started only once, so a finished worker is replaced with a new one. A
            // running worker picks up the request before its loop ends: it leaves its loop only
            // under this lock, with the queue empty, and puts a new thread in its place.
            if (thread.getState() == Thread.State.NEW) {
                thread.start();
            } else if (thread.getState() == Thread.State.TERMINATED) {
                thread = new Thread(task);
                thread.start();
            }
        }

        return null;
    }

    final class LoadRequest {
        final String path;
        final LoadCallback callback;

        public LoadRequest(String path, LoadCallback callback) {
            this.path = path;
            this.callback = callback;
        }
    }

    /**
     * A simple interface for classes wishing to get notified about
     * async bitmap load process.
     */
    public interface LoadCallback {
        /**
         * Called on the UI thread for successful bitmap load requests.
         * @param drawable the bitmap that was loaded. The underlying bitmap
         * is shared &amp; also stored in the cache for later reuse.
         */
        void onLoaded(BitmapDrawable drawable);
    }


    final class LoadTask implements Runnable {
        @Override
        public void run() {
            // Locking on the shared task keeps a replacement worker from draining the queue at the
            // same time as an old one.
            synchronized (this) {
                while (true) {
                    final LoadRequest request;
                    synchronized (queue) {
                        if (queue.size() == 0) {
                            thread = new Thread(task);
                            return;
                        }
                        request = queue.remove(0);
                    }

                    if (request == null) {
                        return;
                    }

                    if (cache.contains(request.path)) {
                        Bitmap b = cache.get(request.path);
                        if (b != null) {
                            // Posted through the handler so the callback runs on the thread that
                            // created the loader. The bitmap is read again there and the callback
                            // is skipped if it has been cleared since.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (request.callback != null) {
                                        Bitmap b = cache.get(request.path);
                                        if (b != null) {
                                            request.callback.onLoaded(new BitmapDrawable(b));
                                        }
                                    }
                                }
                            });
                            continue;
                        }
                    }
                    Context context = null;
                    if (contextRef != null) {
                        context = contextRef.get();
                    }

                    // Without a context the assets cannot be opened, so the request is dropped and
                    // its callback never runs.
                    if (context == null) {
                        continue;
                    }

                    // An IOException from opening or decoding is ignored and that request gets no
                    // callback.
                    try {
                        InputStream in = context.getResources().getAssets().open(request.path);
                        try {

                            // Decoder limits are set once, from the GL maximum texture size, so
                            // bitmaps fit in a texture. A non-positive size leaves the limits
                            // unchanged.
                            if (!BitmapDecoder.isMaxSizeSet()) {
                                int maxImageSize = GlCapabilities.getMaxTextureSize();
                                if(maxImageSize > 0) {
                                    BitmapDecoder.maxHeight = maxImageSize;
                                    BitmapDecoder.maxWidth = maxImageSize;
                                }
                            }

                            Bitmap b = BitmapDecoder.decode(in, BitmapDecoder.getRequestedWidth(), BitmapDecoder.getRequestedHeight());
                            if (b != null) {
                                // Cached before the callback is posted, so a later load of the
                                // same path can return at once.
                                cache.put(request.path, b);
                                final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), b);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (request.callback != null) {
                                            request.callback.onLoaded(drawable);
                                        }
                                    }
                                });
                            }
                        } finally {
                            // Closed in finally so the asset stream is released even when decoding
                            // throws.
                            in.close();
                        }
                    } catch(IOException ex) {

                    }

                }
            }
        }
    }

    protected interface BitmapCache
    {
        void put(String key, Bitmap b);
        boolean contains(String key);
        Bitmap get(String key);
    }

    /**
     * Bitmaps are held by soft references and may be cleared under memory pressure. Callers check
     * contains before get.
     */
    protected final static class SoftBitmapCache implements BitmapCache
    {
        private final HashMap<String, SoftReference<Bitmap>> cache;

        public SoftBitmapCache() {
            this.cache = new HashMap<String, SoftReference<Bitmap>>();
        }

        public final Bitmap get(String key) {
            SoftReference<Bitmap> ref = cache.get(key);
            return ref.get();
        }

        public final void put(String key, Bitmap b) {
            cache.put(key, new SoftReference<Bitmap>(b));
        }

        public final boolean contains(String key) {
          return cache.containsKey(key);
        }

    }

    /**
     * Creates and returns a new instance of the async loader by using the soft bitmap cache.
     * @return new instance of the loader ready for use
     */
    public static AsyncBitmapLoader create(Context context) {
        return new AsyncBitmapLoader(new SoftBitmapCache(),context);
    }
}
