package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small working replacement for Advanced Luban (not served by any registry reached here): scales a picture down
 * and re-encodes it as JPEG into the app's cache off the UI thread. The higher the gear, the smaller the result.
 */
public class Luban {
    private final Context context;
    private final File file;
    private int gear = 3;

    private Luban(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(context.getApplicationContext(), file);
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public void launch(final OnCompressListener listener) {
        listener.onStart();
        final Handler ui = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                File out = compress();
                ui.post(() -> listener.onSuccess(out));
            } catch (IOException | RuntimeException e) {
                ui.post(() -> listener.onError(e));
            }
        }).start();
    }

    private File compress() throws IOException {
        // Any gear here just divides 3840 and sets JPEG quality to 100 - 10 × gear, while the
        // library treats gear as a choice among its first, third and custom modes. For gear 3, a
        // 4000×3000 picture gets a 1280 cap, sample size 4 and quality 70.
        int maxSide = 3840 / gear;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture: " + file);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + file);
        }
        File out = new File(context.getCacheDir(), "luban_" + System.nanoTime() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100 - 10 * gear, stream);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
