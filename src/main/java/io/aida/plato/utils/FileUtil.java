package io.aida.plato.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import io.aida.plato.components.base.AppComponent;

/** The files of the media that the user takes or picks, per scope. */
public final class FileUtil {
    private FileUtil() {
    }

    public static File getMediaDir(Context context, AppComponent appComponent) {
        File dir = new File(context.getFilesDir(), "media/" + appComponent.getScope());
        dir.mkdirs();
        return dir;
    }

    /** A new empty file with the extension (".m4a") in the media folder. */
    public static File createMediaFile(Context context, AppComponent appComponent, String extension) throws IOException {
        File file = new File(getMediaDir(context, appComponent), UUID.randomUUID() + extension);
        file.createNewFile();
        return file;
    }

    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
