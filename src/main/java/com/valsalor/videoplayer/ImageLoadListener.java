package com.valsalor.videoplayer;

import android.net.Uri;
import android.util.Log;

import com.squareup.picasso.Picasso;

/**
 * Logs each image Picasso fails to load; the view keeps its placeholder.
 */
public class ImageLoadListener implements Picasso.Listener {

    @Override
    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
        // Logged as a warning with the stack trace; nothing retries the load.
        Log.w("ImageLoadListener", "Image load failed: " + uri, exception);
    }
}
