/*
 * Picks a directory for files that need a fixed number of bytes, set at construction. External
 * storage is chosen when the app holds write permission, the media is available and it has room;
 * otherwise it falls back to the internal files directory. Each call rechecks permission and space
 * through ContextCompat and AvailableSpaceChecker, so results follow the device's current state.
 */
package com.selnedor.game.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;

public class StorageHelper {
    private final long necessary_space;
    private final Context context;

    public StorageHelper(final Context ctx, final long necessary_space_) {
        context = ctx;
        necessary_space = necessary_space_;
    }

    public final long getNecessarySpace() {
        return necessary_space;
    }

    /**
     * Returns null without write permission or available external media. On Froyo and later it
     * uses the platform's external cache directory, which can itself be null; older versions get
     * the Android/data/<package>/cache path built by hand.
     */
    public final String getPathOnExternalStorage() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            return null;

        if (!AvailableSpaceChecker.isExternalStorageAvailable())
            return null;

        String res = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            File ext_cache = context.getExternalCacheDir();
            if (null != ext_cache) {
                res = ext_cache.getAbsolutePath();
            }
        } else {
            res = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                    "Android" + File.separator +
                    "data" + File.separator +
                    context.getPackageName() + File.separator + "cache";
        }

        return res;
    }

    public final String getPathOnInternalStorage() {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * External storage is used only when it both has room and yields a path. Otherwise internal
     * storage is used if it has room, and null means neither fits.
     */
    public final String getPathOnStorage() {
        String candidate = null;

        if (isEnoughSpaceOnExternalStorage()) {
            candidate = getPathOnExternalStorage();
            if (null != candidate) {
                return candidate;
            } else {
                if (isEnoughSpaceOnInternalStorage()) {
                    return getPathOnInternalStorage();
                } else {
                    return null;
                }
            }
        } else {
            if (isEnoughSpaceOnInternalStorage()) {
                return getPathOnInternalStorage();
            } else {
                return null;
            }
        }
    }

    /**
     * Compares case-insensitively against both candidate paths; a null path, or one matching
     * neither, gives null.
     */
    public final AvailableSpaceChecker.StorageType getStorageTypeByPath(final String path) {
        if (null == path)
            return null;

        if (path.equalsIgnoreCase(getPathOnExternalStorage())) {
            return AvailableSpaceChecker.StorageType.External;
        }

        if (path.equalsIgnoreCase(getPathOnInternalStorage())) {
            return AvailableSpaceChecker.StorageType.Internal;
        }

        return null;
    }

    public final boolean isEnoughSpaceOnExternalStorage() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            return false;

        // The comparison is strict: needing 100 bytes with exactly 100 free counts as not enough.
        return AvailableSpaceChecker.isExternalStorageAvailable() &&
                necessary_space < AvailableSpaceChecker.getAvailableSpaceInBytes(AvailableSpaceChecker.StorageType.External);
    }

    public final boolean isEnoughSpaceOnInternalStorage() {
        return necessary_space < AvailableSpaceChecker.getAvailableSpaceInBytes(AvailableSpaceChecker.StorageType.Internal);
    }

    public final boolean isNecessarySpaceAvailable() {
        return isEnoughSpaceOnInternalStorage() || isEnoughSpaceOnExternalStorage();
    }
}
