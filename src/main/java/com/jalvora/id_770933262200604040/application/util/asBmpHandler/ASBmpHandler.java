package com.jalvora.id_770933262200604040.application.util.asBmpHandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.jalvora.id_770933262200604040.application.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okio.ByteString;

/**
 * Loads an image from a URL into an ImageView. The image is downloaded once into the app's folder
 * (Util.getFile(context, appID, fileNameForUrl(url))); later loads of the same URL read that file.
 * Download and decoding run off the main thread; the ImageView and the listener are served on the
 * main thread.
 */
public class ASBmpHandler {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * The URL last requested for each ImageView, so that a slow load does not overwrite the image
     * of a view that has since been given another URL (recycled list cells). Used on the main
     * thread only.
     */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<>();

    private final Context context;
    private final String appID;
    private final String url;
    private final ImageView imageView;
    private final ASBMP scaling;
    private final int width;
    private final int height;
    private final int imageViewVisibility;
    private final OnDownloadCompletedListener listener;

    private ASBmpHandler(Builder builder) {
        context = builder.context.getApplicationContext();
        appID = builder.appID;
        url = builder.url;
        imageView = builder.imageView;
        scaling = builder.scaling;
        width = builder.width;
        height = builder.height;
        imageViewVisibility = builder.imageViewVisibility;
        listener = builder.listener;
    }

    /**
     * The cached image of the URL, decoded at full size, or null when it has not been downloaded.
     */
    public static Bitmap getBitmapLocallyFromFile(Context context, String url, String appID) {
        File file = Util.getFile(context, appID, fileNameForUrl(url));
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * The cache file name of a URL: the hex MD5 of the URL text.
     */
    static String fileNameForUrl(String url) {
        return "img_" + ByteString.encodeUtf8(url).md5().hex();
    }

    private void start() {
        if (imageView != null) {
            PENDING.put(imageView, url);
            imageView.setVisibility(imageViewVisibility);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final File file = Util.getFile(context, appID, fileNameForUrl(url));
                if (!file.exists() || file.length() == 0) {
                    try {
                        download(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                final Bitmap bitmap = imageView == null ? null : decodeScaled(file);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(file, bitmap);
                    }
                });
            }
        });
    }

    /**
     * Downloads the URL into a temporary file that is renamed to the cache file once complete,
     * so an interrupted download never looks cached.
     */
    private void download(File file) throws IOException {
        // A temporary file of its own, as the same URL may be loading for another view too.
        File tmp = File.createTempFile(file.getName(), ".part", file.getParentFile());
        HttpURLConnection con = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            int code = con.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("Image download failed with HTTP " + code + ": " + url);
            }
            in = new BufferedInputStream(con.getInputStream());
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                throw new IOException("Could not store " + file.getPath());
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            tmp.delete();
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Decodes the file scaled as asked: FIT_WIDTH gives the given width and the matching height,
     * FILL_WIDTH_HEIGHT exactly width x height. Without dimensions the image keeps its size.
     * Returns null when the file is not an image.
     */
    private Bitmap decodeScaled(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int targetWidth = bounds.outWidth;
        int targetHeight = bounds.outHeight;
        if (width > 0) {
            targetWidth = width;
            if (scaling == ASBMP.FILL_WIDTH_HEIGHT && height > 0) {
                targetHeight = height;
            } else {
                targetHeight = Math.max(1, Math.round((float) bounds.outHeight * width / bounds.outWidth));
            }
        }
        // Decode at the smallest power-of-two reduction that still covers the target size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= targetWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= targetHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(file.getPath(), options);
        if (decoded == null) {
            return null;
        }
        if (decoded.getWidth() == targetWidth && decoded.getHeight() == targetHeight) {
            return decoded;
        }
        return Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
    }

    private void deliver(File file, Bitmap bitmap) {
        if (imageView != null && bitmap != null && url.equals(PENDING.get(imageView))) {
            PENDING.remove(imageView);
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.downloadComplete(file);
        }
    }

    /**
     * Told on the main thread when the image file is on disk.
     */
    public interface OnDownloadCompletedListener {
        void downloadComplete(File file);
    }

    /**
     * Collects the URL, the target view, the scaling and the size; build() starts the load.
     */
    public static class Builder {

        private final Context context;
        private final String appID;
        private String url;
        private ImageView imageView;
        private ASBMP scaling = ASBMP.FIT_WIDTH;
        private int width;
        private int height;
        private int imageViewVisibility = View.VISIBLE;
        private OnDownloadCompletedListener listener;

        /**
         * @param appID the app whose folder keeps the downloaded file
         */
        public Builder(Context context, String appID) {
            this.context = context;
            this.appID = appID;
        }

        public Builder withUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder intoImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder setImageScaling(ASBMP scaling) {
            this.scaling = scaling;
            return this;
        }

        /**
         * One size for both width and height (FIT_WIDTH uses it as the width).
         */
        public Builder withDimensions(int size) {
            return withDimensions(size, size);
        }

        public Builder withDimensions(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The visibility the ImageView has while the image loads; it becomes VISIBLE when the
         * image is set. Default: VISIBLE.
         */
        public Builder setImageViewVisibility(int visibility) {
            this.imageViewVisibility = visibility;
            return this;
        }

        public Builder setOnDownloadCompleteListener(OnDownloadCompletedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Starts loading and returns the running handler.
         */
        public ASBmpHandler build() {
            ASBmpHandler handler = new ASBmpHandler(this);
            handler.start();
            return handler;
        }
    }
}
