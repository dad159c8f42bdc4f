/*
 * Handles incoming SMS broadcasts: unpacks each raw PDU in the intent into an SmsMessage and reads
 * its sender address and message body.
 */
package utils.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

/**
 * Class for handling an incoming SMS: {@link android.content.BroadcastReceiver}.
 * This BroadcastReceiver listens for incoming SMS and reads their sender and body.
 */
public class SMSReceiver extends BroadcastReceiver
{
	final SmsManager sms = SmsManager.getDefault();
	private static String TAG = "utils.sms.SMSReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// With no extras there are no PDUs to read, so the whole try block is skipped.
		if(extras != null)
		try {
			// The "pdus" extra holds an array whose entries are each a byte[] for one message
			// part.
			Object[] object = (Object[]) extras.get("pdus");

			if(object != null) {
				for (Object aPdu : object) {
					SmsMessage smsMsg = SmsMessage.createFromPdu((byte[]) aPdu);

					String phoneNum = smsMsg.getDisplayOriginatingAddress();
					String smsMsgBody = smsMsg.getDisplayMessageBody();
				}
			}
		} catch (Exception e) {
			// Any failure, such as an extra of an unexpected type, is logged here and not
			// rethrown.
			Log.e("SmsReceiver", "Exception smsReceiver" + e);
		}
	}
}
