/*
 * A lazily built holder of the app's single RequestQueue and an ImageLoader backed by a memory
 * cache. The first getInstance call builds it from the application context. Later calls return the
 * same instance, whatever context they pass.
 */
package me.jalvator.thanks.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one request queue and image loader (with a small memory cache).
 */
public class VolleyRequest {

    private static VolleyRequest sVolleyRequest;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    public static VolleyRequest getInstance(Context context) {
        if (sVolleyRequest == null) {
            // Keeps the application context, so the long-lived queue holds no activity.
            sVolleyRequest = new VolleyRequest(context.getApplicationContext());
        }
        return sVolleyRequest;
    }

    private VolleyRequest(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        // LruCache counts entries by default, so this keeps at most 20 bitmaps, not 20 bytes.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
        // ImageLoader looks in getBitmap first. On a miss it fetches the image and then stores it
        // with putBitmap.
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
