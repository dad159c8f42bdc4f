/*
 * Requests Android runtime permissions in groups (location, phone, SMS, storage, or one combined
 * batch of phone, location and storage) and reports each outcome through one listener callback.
 * Each start method first checks every permission of its group with checkSelfPermission. If all
 * are held, it calls the listener at once with (true, false); otherwise it asks the system through
 * ActivityCompat.requestPermissions with a request code for that group. The system delivers the
 * answer to the Activity, so the activity has to pass it on to onRequestPermissionsResult or
 * requestedPermissionsResult. Those methods dispatch by request code, check every grant result
 * and, on denial, work out whether asking again is blocked.
 */
package utils.helper_classes;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.rennoria.nowtv.activity.home.HomeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RunTimePermissions implements ActivityCompat.OnRequestPermissionsResultCallback {

  /**
   * Called once per finished request: the first flag is true only when every permission of the
   * request is held, and the second can be true only when the first is false.
   */
  public interface RunTimePermissionsListener {

    void requestFinishedSuccessfully(boolean allPermissionsGranted, boolean isNeverAskingAgainClicked);
  }

  public static final String TAG = "RunTimePermissions";
  /**
   * Results are matched to their group only by these codes, so they must stay distinct from each
   * other and from any other request code the hosting activity uses.
   */
  private static final int 
    REQUEST_LOCATION = 4,
    REQUEST_PHONE = 6,
    REQUEST_SMS  = 8, REQUEST_STORAGE = 9, REQUEST_ULTRON = 1;

  private static String[] PERMISSIONS_LOCATION = {
      android.Manifest.permission.ACCESS_FINE_LOCATION,
      android.Manifest.permission.ACCESS_COARSE_LOCATION};

  private static String[] PERMISSIONS_PHONE = {android.Manifest.permission.READ_PHONE_STATE};
  private static String[] PERMISSIONS_SMS = {
      android.Manifest.permission.SEND_SMS,
      android.Manifest.permission.RECEIVE_SMS,
      android.Manifest.permission.READ_SMS};
  private static String[] PERMISSIONS_STORAGE = {
      android.Manifest.permission.READ_EXTERNAL_STORAGE,
      android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /**
   * Static, so every instance shares one listener, and setting it through any instance replaces it
   * for all of them; the single-group start methods and the result handler call it without a null
   * check, so it must be set first.
   */
  private static RunTimePermissionsListener runTimePermissionsListener;
  /**
   * Every request path and the never-ask check cast this to Activity, so it must be an Activity
   * there; the plain status checks accept any Context.
   */
  private Context context;

  public void setRunTimePermissionsListener(RunTimePermissionsListener runTimePermissionsListener) {
    RunTimePermissions.runTimePermissionsListener = runTimePermissionsListener;
  }

  /**
   * When the context is a HomeActivity, this instance is handed to it, giving that activity an
   * object to which it can forward permission results.
   */
  public RunTimePermissions(Context context) {
    this.context = context;
    if (context instanceof HomeActivity) {
      ((HomeActivity) context).setRunTimePermissions(this);
    }
  }

  // ULTRON function
  public void startUltronPermissionsProcess() {
    Log.i(TAG, "Checking ULTRON permissions.");
    List<String> stringList = new ArrayList<>();
    if (!checkingPhonePermissionStatus()) {
      Collections.addAll(stringList, PERMISSIONS_PHONE);
    }

    if(!checkingLocationPermissionStatus()) {
      Collections.addAll(stringList, PERMISSIONS_LOCATION);
    }

    if(!checkingStoragePermissionStatus()) {
      Collections.addAll(stringList, PERMISSIONS_STORAGE);
    }

    // Nothing is missing, so no system request is made and the listener, if set, hears success
    // straight away; this is the only path that null-checks the listener.
    if (stringList.isEmpty()) {
      if(runTimePermissionsListener != null) {
        runTimePermissionsListener.requestFinishedSuccessfully(true, false);
      }
    }else{
      ActivityCompat.requestPermissions((Activity)context, stringList.toArray
          (new String[stringList.size()]),REQUEST_ULTRON);
    }
  }

  // LOCATION functions
  private boolean checkingLocationPermissionStatus() {
    Log.i(TAG, "Checking LOCATION permission.");
    if (ActivityCompat.checkSelfPermission(context,
        android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(
        context,
        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      Log.i(TAG, "LOCATION permissions have already been GRANTED.");
      return true;
    }
    Log.i(TAG, "LOCATION permissions have NOT been GRANTED.");
    return false;
  }

  /**
   * Repeats the location check inline; when already granted, the listener is called synchronously,
   * otherwise it is called later, through requestedPermissionsResult, once the user answers.
   */
  public void startLocationPermissionProcess() {
    Log.i(TAG, "Checking LOCATION permission.");
    if (ActivityCompat.checkSelfPermission(context,
        android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(
        context,
        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      Log.i(TAG, "LOCATION permissions have already been GRANTED.");
      runTimePermissionsListener.requestFinishedSuccessfully(true, false);
    } else {
      Log.i(TAG, "LOCATION permissions have NOT been GRANTED. Requesting permissions.");
      requestLocationPermissions();
    }
  }

  private void requestLocationPermissions() {
    Log.i(TAG, "Requesting for LOCATION permissions.");
    ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_LOCATION, REQUEST_LOCATION);
  }

  // PHONE functions
  public boolean checkingPhonePermissionStatus() {
    Log.i(TAG, "Checking PHONE permission.");
    if (ActivityCompat.checkSelfPermission(
        context,
        android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
      Log.i(TAG, "PHONE permissions have NOT been GRANTED.");
      return false;
    } else {
      Log.i(TAG, "PHONE permissions have already been GRANTED.");
      return true;
    }
  }

  /**
   * Same pattern as the location start method: an immediate callback when granted, or a
   * REQUEST_PHONE request whose answer arrives through the result handler.
   */
  public void startPhonePermissionProcess() {
    Log.i(TAG, "Checking PHONE permission.");
    if (ActivityCompat.checkSelfPermission(
        context,
        android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
      Log.i(TAG, "PHONE permissions have NOT been GRANTED. Requesting permissions.");
      requestPhonePermissions();
    } else {
      Log.i(TAG, "PHONE permissions have already been GRANTED.");
      runTimePermissionsListener.requestFinishedSuccessfully(true, false);
    }
  }

  private void requestPhonePermissions() {
    Log.i(TAG, "Requesting for PHONE permissions.");
    ActivityCompat.requestPermissions((Activity) this.context, PERMISSIONS_PHONE, REQUEST_PHONE);
  }

  // SMS functions
  public boolean checkingSMSPermissionStatus() {
    Log.i(TAG, "Checking SMS permission.");
    if (ActivityCompat.checkSelfPermission(context,
        android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(
        context,
        android.Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(
        context,
        android.Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
      Log.i(TAG, "SMS permissions have already been GRANTED.");
      return true;
    }
    Log.i(TAG, "SMS permissions have NOT been GRANTED.");
    return false;
  }

  /**
   * Sends all three SMS permissions in one request if any of them is missing, even if some are
   * already held.
   */
  public void startSMSPermissionProcess() {
    Log.i(TAG, "Checking SMS permission.");
    if (ActivityCompat.checkSelfPermission(context,
        android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(
        context,
        android.Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(
        context,
        android.Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
      Log.i(TAG, "SMS permissions have already been GRANTED.");
      runTimePermissionsListener.requestFinishedSuccessfully(true, false);
    } else {
      Log.i(TAG, "SMS permissions have NOT been GRANTED. Requesting permissions.");
      requestSMSPermissions();
    }
  }

  private void requestSMSPermissions() {
    Log.i(TAG, "Requesting for SMS permissions.");
    ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_SMS, REQUEST_SMS);
  }

  // STORAGE functions
  private boolean checkingStoragePermissionStatus() {
    Log.i(TAG, "Checking STORAGE permission.");
    if (ActivityCompat.checkSelfPermission(context,
        android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(
        context,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      Log.i(TAG, "STORAGE permissions have already been GRANTED.");
      return true;
    }
    Log.i(TAG, "STORAGE permissions have NOT been GRANTED.");
    return false;
  }

  /**
   * Like the other start methods: the listener hears success now, or hears the outcome of a
   * REQUEST_STORAGE request later.
   */
  public void startStoragePermissionProcess() {
    Log.i(TAG, "Checking STORAGE permission.");
    if (ActivityCompat.checkSelfPermission(context,
        android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(
        context,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      Log.i(TAG, "STORAGE permissions have already been GRANTED.");
      runTimePermissionsListener.requestFinishedSuccessfully(true, false);
    } else {
      Log.i(TAG, "STORAGE permissions have NOT been GRANTED. Requesting permissions.");
      requestStoragePermissions();
    }
  }

  private void requestStoragePermissions() {
    Log.i(TAG, "Requesting for STORAGE permissions.");
    ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_STORAGE, REQUEST_STORAGE);
  }

  // All functions
  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    requestedPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * A request code not listed here is ignored, and the listener is not called. Every branch
   * follows the same rule: success only if every grant result is granted, otherwise report failure
   * with the never-ask flag.
   */
  public void requestedPermissionsResult(int requestCode,
      @NonNull String[] permissions, @NonNull int[] grantResults) {
    if(requestCode == REQUEST_ULTRON){
      Log.i(TAG, "Received response for ULTRON permissions request.");
      if (verifyPermissions(grantResults)) {
        Log.i(TAG, "ULTRON permissions have now been GRANTED.");
        runTimePermissionsListener.requestFinishedSuccessfully(true, false);
      } else {
        Log.i(TAG, "ULTRON permissions were NOT GRANTED.");
        // The never-ask flag is computed from the permissions named in this response, so in a
        // batch request any still-denied permission can set it.
        runTimePermissionsListener.requestFinishedSuccessfully(false, checkNeverAskClicked(permissions));
      }
    }else if (requestCode == REQUEST_LOCATION) {
      Log.i(TAG, "Received response for LOCATION permissions request.");
      if (verifyPermissions(grantResults)) {
        Log.i(TAG, "LOCATION permissions have now been GRANTED.");
        runTimePermissionsListener.requestFinishedSuccessfully(true, false);
      } else {
        Log.i(TAG, "LOCATION permissions were NOT GRANTED.");
        runTimePermissionsListener.requestFinishedSuccessfully(false, checkNeverAskClicked(permissions));
      }
    } else if (requestCode == REQUEST_PHONE) {
      Log.i(TAG, "Received response for PHONE permissions request.");
      if (verifyPermissions(grantResults)) {
        Log.i(TAG, "PHONE permissions have now been GRANTED.");
        runTimePermissionsListener.requestFinishedSuccessfully(true, false);
      } else {
        Log.i(TAG, "PHONE permissions were NOT GRANTED.");
        runTimePermissionsListener.requestFinishedSuccessfully(false, checkNeverAskClicked(permissions));
      }
    } else if (requestCode == REQUEST_SMS) {
      Log.i(TAG, "Received response for SMS permissions request.");
      if (verifyPermissions(grantResults)) {
        Log.i(TAG, "SMS permissions have now been GRANTED.");
        runTimePermissionsListener.requestFinishedSuccessfully(true, false);
      } else {
        Log.i(TAG, "SMS permissions were NOT GRANTED.");
        runTimePermissionsListener.requestFinishedSuccessfully(false, checkNeverAskClicked(permissions));
      }
    } else if (requestCode == REQUEST_STORAGE) {
      Log.i(TAG, "Received response for STORAGE permissions request.");
      if (verifyPermissions(grantResults)) {
        Log.i(TAG, "STORAGE permissions have now been GRANTED.");
        runTimePermissionsListener.requestFinishedSuccessfully(true, false);
      } else {
        Log.i(TAG, "STORAGE permissions were NOT GRANTED.");
        runTimePermissionsListener.requestFinishedSuccessfully(false, checkNeverAskClicked(permissions));
      }
    }
  }

  /**
   * An empty result array counts as not granted; Android returns empty arrays when the permission
   * dialog is interrupted. For example, {GRANTED, DENIED} returns false at the second element, and
   * {GRANTED, GRANTED} returns true.
   */
  private static boolean verifyPermissions(int[] grantResults) {
    // At least one result must be checked.
    if (grantResults.length < 1) {
      return false;
    }

    // Verify that each required permission has been granted, otherwise return false.
    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns true at the first permission that is still denied and for which no rationale should be
   * shown, which after a denial means the user chose not to be asked again. For example, with fine
   * location blocked and coarse location denied normally, the result is true; it is false when
   * every denied permission can still be asked for, or when all are granted.
   */
  private boolean checkNeverAskClicked(String[] permissions) {
    for (String permission : permissions) {
      // Check if permission is not granted
      if (ActivityCompat.checkSelfPermission(context,
          permission) != PackageManager.PERMISSION_GRANTED) {
        // If permission is not granted, check if it should be shown asking rationale
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity)
            context, permission);
        if (!showRationale) {
          // If rationale should not be shown, then user denied with 'never ask again' clicked.
          return true;
        }
      }
    }
    return false;
  }
}
