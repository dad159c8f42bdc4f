/*
 * Ignores a click that comes within one second of the previous click and passes the other clicks
 * to onClicked.
 */
package utils.helper_classes;

import android.os.SystemClock;
import android.view.View;

/*
 * Avoids receiving multiple clicks from view.
 */

public abstract class SingleClickListener implements View.OnClickListener {

  private static final long THRESHOLD_MILLIS = 1000L;
  /**
   * Static, so all instances share one window: a click on one view can suppress a click on
   * another.
   */
  private static long lastClickMillis;

  @Override
  public void onClick(View v) {
    long clickTime = SystemClock.elapsedRealtime();
    if (clickTime - lastClickMillis > THRESHOLD_MILLIS) {
      onClicked(v);
    }
    // Updated even for ignored clicks, so repeated taps less than a second apart keep being
    // dropped.
    lastClickMillis = clickTime;
  }

  public abstract void onClicked(View v);
}
