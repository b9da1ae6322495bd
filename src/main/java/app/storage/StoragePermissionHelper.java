/*
 * Asks for write access to external storage through a UI-less fragment attached to the given
 * activity under a fixed tag. The first call adds that fragment, commits it synchronously and has
 * it issue the request. Later calls find the tagged fragment and reuse it. The request is only
 * sent on API level 23 and above.
 */
package app.storage;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;

public final class StoragePermissionHelper {

    private final Activity activity;
    // Fragment without UI that is attached only to issue the permission request
    private final Fragment headlessFragment;
    /**
     * Adding and looking up use this same tag, so a later call finds the fragment an earlier call
     * attached.
     */
    private final String fragmentTag = "Fragment_TAG";

    public StoragePermissionHelper(Activity activity) {
        this.activity=activity;

        headlessFragment = new Fragment();
    }

    /**
     * Returns the fragment registered under the tag, or null when the activity, its fragment
     * manager or a fragment with that tag is missing.
     */
    private final Fragment findRequestFragment() {
        String tag = fragmentTag;
        Activity currentActivity = activity;
        Fragment fragment;
        if (currentActivity != null) {
            FragmentManager fragmentManager = currentActivity.getFragmentManager();
            if (fragmentManager != null) {
                fragment = fragmentManager.findFragmentByTag(tag);

                return fragment;
            }
        }
        fragment = null;
        return fragment;
    }

    public final void requestStoragePermission() {
        // A fragment already attached under the tag is reused instead of adding another one.
        if (this.findRequestFragment() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Fragment fragment = this.findRequestFragment();
                if (fragment != null) {
                    // The request code 12121 identifies this request when its result is delivered.
                    fragment.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 12121);
                }
            }

        } else {
            // With a null activity nothing is attached and no request is made.
            if (activity != null) {
                FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
                fragmentTransaction.add(this.headlessFragment, this.fragmentTag);
                // commitNow() attaches the fragment before returning, so it is in place for the
                // permission request below. Older releases only have commit(), so the scheduled add
                // is run at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fragmentTransaction.commitNow();
                } else {
                    fragmentTransaction.commit();
                    activity.getFragmentManager().executePendingTransactions();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.headlessFragment.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 12121);
                }

            }
        }

    }
}
