/*
 * Sends a text as one SMS through the default SmsManager, split into as many parts as its length
 * needs.
 */
package org.sms;

import android.telephony.SmsManager;

public final class SmsSender {
	private static SmsSender instance = new SmsSender();

	private SmsSender() {
	}

	public static SmsSender getInstance() {
		return instance;
	}

	public final void send(String text, String phone) {
		SmsManager sms = SmsManager.getDefault();
		sms.sendMultipartTextMessage(phone, null, sms.divideMessage(text), null, null);
	}
}
