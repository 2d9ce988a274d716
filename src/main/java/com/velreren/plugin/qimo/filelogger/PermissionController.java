/*
 * Checks whether this process holds write access to external storage and, from Android M on, asks
 * for it by adding a headless RequestFragment: its onCreate fires the system request, and its
 * result handler reports to the caller and removes the fragment. Each getInstance call builds a
 * new controller bound to one Activity. The only state that outlives a request is the callback
 * field on the fragment. Below M, or when the permission is already held, the callback gets the
 * current grant at once and no fragment is added.
 */
package com.velreren.plugin.qimo.filelogger;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * Storage permission for the debug log file: checks it, and requests it through a headless
 * fragment that receives the answer.
 */
public class PermissionController {
    /**
     * The same constant is checked, requested and passed back as the permission name in
     * onRequestPermissionsResult.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The tag lets a new request find and remove a fragment left over from an earlier one before
     * adding its own.
     */
    private static final String FRAGMENT_TAG = "qimo_permission_request";
    /**
     * Sent with requestPermissions and compared on the result, so answers to other requests
     * reaching the fragment are ignored.
     */
    private static final int REQUEST_CODE = 0x51;
    private final Activity mActivity;

    private PermissionController(Activity activity) {
        mActivity = activity;
    }

    /**
     * Nothing is cached: every call makes a fresh controller holding only the given Activity.
     */
    public static PermissionController getInstance(Activity activity) {
        return new PermissionController(activity);
    }

    /**
     * Reports the current state without asking the user; the callback must not be null.
     */
    public void initStoragePermission(IPermissionAuthorizeCallback callback) {
        if (isGranted()) {
            callback.authorized();
        } else {
            callback.notAuthorized();
        }
    }

    public void requestStoragePermission(IPermissionCallback callback) {
        // Before M, storage permission is granted at install, so the check result goes straight
        // back; the same early return keeps an already granted permission from prompting again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isGranted()) {
            callback.onRequestPermissionsResult(STORAGE, isGranted());
            return;
        }
        FragmentManager manager = mActivity.getFragmentManager();
        Fragment old = manager.findFragmentByTag(FRAGMENT_TAG);
        if (old != null) {
            manager.beginTransaction().remove(old).commitAllowingStateLoss();
        }
        RequestFragment fragment = new RequestFragment();
        // Set before the fragment is added so onCreate finds a waiting caller; a fragment the
        // system recreates has this field null and removes itself.
        fragment.callback = callback;
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private boolean isGranted() {
        return mActivity.checkPermission(STORAGE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The fragment has to be a public static class so the framework can recreate it on its own.
     */
    public static class RequestFragment extends Fragment {
        /**
         * Not saved in the fragment's state, so it is null after the system recreates the
         * fragment.
         */
        IPermissionCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // recreated by the system without a waiting caller
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(new String[]{STORAGE}, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            // An empty grantResults array, which the system sends when the request is interrupted,
            // counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // A denial with no rationale to show means the user asked not to be prompted again.
            // For example, granted false and rationale false reaches onNeverAskAgainChecked
            // instead of onRequestPermissionsResult.
            if (!granted && !shouldShowRequestPermissionRationale(STORAGE)) {
                callback.onNeverAskAgainChecked();
            } else {
                callback.onRequestPermissionsResult(STORAGE, granted);
            }
            // Cleared before removal, so a second delivery to this fragment returns early instead
            // of reporting twice.
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
