/*
 * Checks each permission against the fragment's context, then registers a one-off launcher with
 * the activity's result registry to ask for the rest. If any requested permission is denied,
 * nothing is called.
 */
package com.syderex.animal.plant.util;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks for the permissions not yet granted; calls back once all of them are.
 */
public class PermissionHelper {
    /**
     * Gives each registration its own key, so requests made one after another do not share a
     * registry entry.
     */
    private static int requestCount;

    public interface Callback {
        void onGranted();
    }

    @SuppressWarnings("unchecked")
    public static void request(Fragment fragment, Callback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        // The one-element array lets the result lambda reach its own launcher, because the lambda
        // is created before register returns.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = fragment.requireActivity().getActivityResultRegistry().register("permissions#" + requestCount++,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    // Unregisters first, so the registry does not keep this one-off entry after
                    // its single result.
                    launcher[0].unregister();
                    if (!result.containsValue(false)) {
                        callback.onGranted();
                    }
                });
        // Only the permissions still missing are requested.
        launcher[0].launch(missing.toArray(new String[0]));
    }
}
