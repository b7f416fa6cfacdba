/*
 * Turns a File into a file-scheme Uri through Uri.fromFile, for MediaPlayer to open.
 */
package app.ui.animation;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Gives the URI under which MediaPlayer opens a file.
 */
public class FileUris {

    public static Uri getUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
