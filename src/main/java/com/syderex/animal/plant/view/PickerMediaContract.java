/*
 * Builds a GET_CONTENT intent and turns the returned content URI into a file under cache/picked.
 * The result is either true with one absolute path, or false with an empty list. A cancel, a
 * missing URI or any copy error gives the false case.
 */
package com.syderex.animal.plant.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.activity.result.contract.ActivityResultContract;

import com.syderex.animal.plant.App;
import com.syderex.animal.plant.entity.MediaModel;
import com.syderex.animal.plant.entity.PickerMediaParameter;
import com.syderex.animal.plant.entity.PickerMediaResult;
import com.syderex.animal.plant.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Lets the user pick a picture (or any file) through the system picker. The picked content is
 * copied into the app's cache folder so that later screens can read it as a plain file.
 */
public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResult> {
    @Override
    public Intent createIntent(Context context, PickerMediaParameter input) {
        // A null parameter is treated as a request for any file.
        boolean picture = input != null && input.isPicture();
        return new Intent(Intent.ACTION_GET_CONTENT)
                .setType(picture ? "image/*" : "*/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
    }

    @Override
    public PickerMediaResult parseResult(int resultCode, Intent intent) {
        // A cancelled pick can come back with a null intent, so the intent is checked before
        // getData.
        Uri uri = intent == null ? null : intent.getData();
        if (resultCode != Activity.RESULT_OK || uri == null) {
            return new PickerMediaResult(false, Collections.emptyList());
        }
        Context ctx = App.getContext();
        File dir = new File(ctx.getCacheDir(), "picked");
        // The return value is ignored. If the folder cannot be made, opening the output file fails
        // and the catch reports that nothing was picked.
        dir.mkdirs();
        // The extension comes from the URI's MIME type, so image/png gives png. When the type maps
        // to no extension, jpg is used.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(ctx.getContentResolver().getType(uri));
        // The millisecond timestamp keeps picks made at different times from overwriting each
        // other.
        File file = new File(dir, "picked_" + System.currentTimeMillis() + "." + (ext != null ? ext : "jpg"));
        try (InputStream in = ctx.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null, and that case goes through the same failure path as
            // a copy error.
            if (in == null) {
                throw new IOException("No stream for " + uri);
            }
            FileUtils.copy(in, out);
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is removed, so a failed pick leaves nothing in the cache
            // folder.
            file.delete();
            return new PickerMediaResult(false, Collections.emptyList());
        }
        return new PickerMediaResult(true, Collections.singletonList(new MediaModel(file.getAbsolutePath())));
    }
}
