/*
 * Exercises `RunTimePermissions`, which requests a permission group and reports back to one
 * listener with two flags: all granted, and never ask again. The start methods ask only for the
 * permissions still missing, or report at once when none are missing. `requestedPermissionsResult`
 * turns the request code and grant results into the report. Each report is stored as
 * "granted,neverAsk" in `results`, so the order of calls can be checked in one assertion.
 */
package utils.helper_classes;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.rennoria.nowtv.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RunTimePermissionsTest extends AppHarness {
    /**
     * The order here is the order in which the SMS group is requested.
     */
    private static final String[] SMS = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};
    private Activity activity;
    private RunTimePermissions permissions;
    /**
     * Reset for each test, because JUnit creates a new instance of the class for every test
     * method.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void listen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        permissions = new RunTimePermissions(activity);
        permissions.setRunTimePermissionsListener((granted, neverAsk) -> results.add(granted + "," + neverAsk));
    }

    @Test
    public void groups_askOnlyForWhatIsMissing_orReportAtOnce() {
        // No SMS permission is held yet, so all three are requested and nothing is reported.
        permissions.startSMSPermissionProcess();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(SMS, request.requestedPermissions);

        // With `READ_PHONE_STATE` already granted, the other group requests only the four location
        // and storage permissions still missing.
        grantPermissions(Manifest.permission.READ_PHONE_STATE);
        permissions.startUltronPermissionsProcess();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // Once all three SMS permissions are held, starting the process reports "true,false" at
        // once with no request. This is the only entry, since the two earlier starts only
        // requested.
        grantPermissions(SMS);
        permissions.startSMSPermissionProcess();
        assertEquals(Arrays.asList("true,false"), results);
    }

    @Test
    public void results_grantedDeniedNeverAskAndEmpty() {
        int denied = PackageManager.PERMISSION_DENIED;
        int granted = PackageManager.PERMISSION_GRANTED;
        // With a rationale available for `SEND_SMS`, its denial under code 8 reads as
        // "false,false".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, true);
        permissions.requestedPermissionsResult(8, new String[]{Manifest.permission.SEND_SMS}, new int[]{denied});
        // No rationale to show for a denied permission reads as "never ask again".
        permissions.requestedPermissionsResult(8, SMS, new int[]{granted, denied, denied});
        // Code 1 with empty arrays reports "false,false". Code 77 reports nothing, so five calls
        // leave four results.
        permissions.requestedPermissionsResult(1, new String[0], new int[0]);
        grantPermissions(SMS);
        permissions.requestedPermissionsResult(8, SMS, new int[]{granted, granted, granted});
        permissions.requestedPermissionsResult(77, SMS, new int[]{granted, granted, granted});
        assertEquals(Arrays.asList("false,false", "false,true", "false,false", "true,false"), results);
    }
}
