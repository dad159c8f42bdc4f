/*
 * Sends a text SMS once the runtime SMS permission is granted, and shows a toast for the send and
 * delivery results. The constructor builds two pending intents and two receivers: one pair for the
 * SENT action and one for the DELIVERED action. sendSMS starts the permission flow. On a grant it
 * calls sending, which sends the message and registers both receivers. Each receiver shows its
 * result and then unregisters itself. On a denial a retry dialog appears, plus a settings dialog
 * when further asking is blocked.
 */
package utils.sms;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;

import utils.common.Utils;
import utils.helper_classes.RunTimePermissions;

/**
 * Class for sending SMS.
 *
 * sendSMS(phoneNumber, message)
 * API level 23(6.0): SMS runtime permissions are handled.
 */

public class SMSSend
{
	private Context context;
	private Utils utils;

	/**
	 * These action strings tie each pending intent to the receiver filter that is registered for
	 * it in sending.
	 */
	private String SENT = "SMS_SENT";
	private String DELIVERED = "SMS_DELIVERED";
	private PendingIntent pendingIntentSENT;
	private PendingIntent pendingIntentDELIVERED;

	private BroadcastReceiver broadcastReceiverSENT;
	private BroadcastReceiver broadcastReceiverDELIVERED;

	public SMSSend(Context context)
	{
		this.context = context;
		utils = new Utils(context);
		intializePendingIntent();
		intializeBroadcastReceiver();
	}

	private void intializePendingIntent()
	{
		// Each pending intent broadcasts a bare Intent carrying only the SENT or DELIVERED action,
		// with request code 0 and no flags.
		pendingIntentSENT = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);
		pendingIntentDELIVERED = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);
	}

	private void intializeBroadcastReceiver()
	{
		/*******  BroadcastReceiver when SMS are sent  ******/
		broadcastReceiverSENT = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The result code is the status set by the SMS system for the sent pending intent.
				// Codes not listed here show no toast but still reach the unregister calls below.
				switch (getResultCode())
				{
					case Activity.RESULT_OK:
						Toast.makeText(SMSSend.this.context, "SMS has been sent", Toast.LENGTH_SHORT).show();
						break;

					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Toast.makeText(SMSSend.this.context, "Generic Failure", Toast.LENGTH_SHORT).show();
						break;

					case SmsManager.RESULT_ERROR_NO_SERVICE:
						Toast.makeText(SMSSend.this.context, "No Service", Toast.LENGTH_SHORT).show();
						break;

					case SmsManager.RESULT_ERROR_NULL_PDU:
						Toast.makeText(SMSSend.this.context, "Null PDU", Toast.LENGTH_SHORT).show();
						break;

					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Toast.makeText(SMSSend.this.context, "Radio Off", Toast.LENGTH_SHORT).show();
						break;
				}
				// The receiver removes itself after its first result, so each send needs a fresh
				// registration. A failed send gets no delivery report, so that receiver goes too.
				SMSSend.this.context.unregisterReceiver(broadcastReceiverSENT);
				if (getResultCode() != Activity.RESULT_OK)
					SMSSend.this.context.unregisterReceiver(broadcastReceiverDELIVERED);
			}
		};


		/*******  BroadcastReceiver when SMS are delivered  ******/
		broadcastReceiverDELIVERED = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Only OK and CANCELED get a toast. Any other code just unregisters.
				switch (getResultCode())
				{
					case Activity.RESULT_OK:
						Toast.makeText(SMSSend.this.context, "SMS Delivered", Toast.LENGTH_SHORT).show();
						break;

					case Activity.RESULT_CANCELED:
						Toast.makeText(SMSSend.this.context, "SMS not delivered", Toast.LENGTH_SHORT).show();
						break;
				}
				// The delivered receiver unregisters after one report, so the next sendSMS call
				// must register it again through sending.
				SMSSend.this.context.unregisterReceiver(broadcastReceiverDELIVERED);
			}
		};
	}

	public void sendSMS(final String sendTo, final String msg)
	{
		// A new RunTimePermissions is made on each call, so its listener keeps this call's number
		// and text for a grant that arrives later.
		final RunTimePermissions runTimePermissions = new RunTimePermissions(context);
		runTimePermissions.setRunTimePermissionsListener(new RunTimePermissions.RunTimePermissionsListener()
		{
			@Override
			public void requestFinishedSuccessfully(boolean allPermissionsGranted, boolean isNeverAskingAgainClicked)
			{

				if(allPermissionsGranted)
				{
					Log.i("RunTimePermissions", "SMS permission granted.");
					sending(sendTo,msg);
				}
				else if(!allPermissionsGranted)
				{
					Log.i("RunTimePermissions", "SMS permission not granted.");
					// The context must be a BaseActivity here, or this cast throws. The message
					// text comes from that activity's getStaticString.
					final Dialog dialog = utils.showAlertDialog_TryAgain(((BaseActivity) context).getStaticString(R.string.key_SMSPermissionDenied));
					dialog.findViewById(R.id.txt_CustomAlert_Yes).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Yes asks for the SMS permission again. The same listener stays set, so
							// a later grant still sends this message.
							runTimePermissions.startSMSPermissionProcess();
							dialog.dismiss();
						}
					});
					dialog.findViewById(R.id.txt_CustomAlert_No).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});

					// When isNeverAskingAgainClicked is set, a second dialog is shown on top of the retry dialog.
					if(isNeverAskingAgainClicked)
					{
						// The OK button on this dialog sends the user to system settings, where
						// the permission can still be granted by hand.
						final Dialog settingsDialog = utils.showAlertDialogOK(((BaseActivity) context).getStaticString(R.string.key_SMSPermissionDeniedPermanently));
						settingsDialog.findViewById(R.id.txt_CustomAlert_OK).setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Opens this app's details page in system settings. The package:
								// URI built from the context's package name selects the app.
								Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.fromParts("package", context.getPackageName(), null));
								utils.gotoNextActivity(intent, false);
								settingsDialog.dismiss();
							}
						});
					}
				}
			}
		});
		// The listener above is set before this call because the permission result is reported
		// through that listener.
		runTimePermissions.startSMSPermissionProcess();
	}

	/*******  Sending SMS  ******/
	private void sending(String phoneNumber, String text)
	{
		SmsManager smsManager = SmsManager.getDefault();
		// The SENT and DELIVERED pending intents passed here fire the broadcasts that the
		// receivers below handle.
		smsManager.sendTextMessage(phoneNumber, null, text, pendingIntentSENT, pendingIntentDELIVERED);

		// Both receivers are registered on every send. They are removed again by their own
		// onReceive, not here.
		context.registerReceiver(broadcastReceiverSENT, new IntentFilter(SENT));
		context.registerReceiver(broadcastReceiverDELIVERED, new IntentFilter(DELIVERED));
	}
}
