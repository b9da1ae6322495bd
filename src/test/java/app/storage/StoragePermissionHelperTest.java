/*
 * Robolectric tests check that StoragePermissionHelper, given one shared activity, attaches a
 * fragment tagged "Fragment_TAG" and sends a write-storage permission request through the
 * activity's started-for-result queue. assertRequestSent pops the next queued request and checks
 * its action, permission names and request code, so each call uses up one request.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoragePermissionHelperTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own fresh, set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private IntentForResult assertRequestSent() {
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.intent.getAction());
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        assertEquals(12121, request.requestCode);
        return request;
    }

    @Test
    public void requestStoragePermissionAttachesFragmentAndAsks() {
        // API 23 has only the deferred commit()
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        new StoragePermissionHelper(activity).requestStoragePermission();

        assertNotNull(activity.getFragmentManager().findFragmentByTag("Fragment_TAG"));
        assertRequestSent();
    }

    @Test
    public void secondHelperReusesTaggedFragmentAndNullActivityAsksNothing() {
        new StoragePermissionHelper(activity).requestStoragePermission();
        // answer the first request so that the activity lets another one out
        shadowOf(activity).receiveResult(assertRequestSent().intent, Activity.RESULT_OK, new Intent());

        new StoragePermissionHelper(activity).requestStoragePermission();

        // Two helpers leave one fragment, showing that the second found the tagged fragment
        // instead of adding another.
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        assertRequestSent();

        // A helper with a null activity must neither throw nor queue anything, so the queue comes
        // back empty.
        new StoragePermissionHelper(null).requestStoragePermission();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
