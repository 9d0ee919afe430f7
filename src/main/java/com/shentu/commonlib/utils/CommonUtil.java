/*
 * Static, stateless helpers over a Context: one streams an image file into the shared MediaStore
 * images collection, and the other two write and read plain text on the system clipboard.
 */
package com.shentu.commonlib.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/** Gallery and clipboard helpers. */
public class CommonUtil {

    /**
     * Copies the image file at path into the system gallery (MediaStore images). False when the
     * file does not exist or the insert or copy fails.
     */
    public static boolean saveImageToSystemMedia(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // The type is guessed from the extension alone, e.g. "shot.png" gives "image/png"; an
        // unknown extension gives null, and the column is left unset.
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        if (mimeType != null) {
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            // The row is inserted first because its Uri is the only place the bytes can go; a null
            // Uri means no row was made.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            // try-with-resources closes both streams even when a read or write throws; any such
            // exception, including one from a null output stream, is logged below and gives false.
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                int n;
                // Only the n bytes read on each pass are written, so a short last chunk adds no
                // stray bytes.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
            return false;
        }
    }

    public static void setPasteboardText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The primary clip's text, "" when the clipboard holds none. */
    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }
}
