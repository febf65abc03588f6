/*
 * Downloads an image url on a new thread, decodes it with ImageDecoder and sets the drawable on
 * the main thread, starting it if it animates. pause() and resume() stop and start an Animatable
 * drawable; they do nothing for a still image or before an image is set. A failed download or
 * decode is only logged, and the view keeps what it showed.
 */
package com.fenreria.sdk.nativead;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.fenreria.sdk.core.SdkLogger;
import com.fenreria.sdk.media.ImageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Shows an ad's image, loaded from its url off the main thread. An image that animates plays
 * between resume() and pause().
 */
public class AdImageView extends ImageView {
    private static final String TAG = "AdImageView";

    public AdImageView(Context context) {
        super(context);
    }

    /**
     * Each call starts its own thread, so when calls overlap, whichever finishes last sets the
     * drawable.
     */
    public void setImage(ImageInfo image) {
        new Thread(() -> {
            try (InputStream in = new URL(image.getUrl()).openStream()) {
                Drawable drawable = ImageDecoder.decodeDrawable(
                        ImageDecoder.createSource(ByteBuffer.wrap(in.readAllBytes())));
                // Android views may only be changed on the main thread, hence the post.
                new Handler(Looper.getMainLooper()).post(() -> {
                    setImageDrawable(drawable);
                    resume();
                });
            } catch (IOException e) {
                SdkLogger.log(TAG, "image " + image.getUrl() + " failed: " + e);
            }
        }).start();
    }

    public void pause() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).stop();
        }
    }

    public void resume() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }
}
