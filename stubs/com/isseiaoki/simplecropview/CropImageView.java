// Stand-in for SimpleCropView's CropImageView (com.isseiaoki.simplecropview), which no registry here serves:
// an ImageView that loads an image from a content uri; its crop frame covers the whole loaded image.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {
    private Bitmap sourceBitmap;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        // this stand-in saves nothing itself: the app compresses the cropped bitmap
    }

    public Bitmap getCroppedBitmap() {
        if (sourceBitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public class LoadRequest {
        private final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public void execute(LoadCallback callback) {
            Bitmap bitmap;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("Can't decode " + uri);
                }
            } catch (Exception e) {
                callback.onError(e);
                return;
            }
            sourceBitmap = bitmap;
            setImageBitmap(bitmap);
            callback.onSuccess();
        }
    }
}
