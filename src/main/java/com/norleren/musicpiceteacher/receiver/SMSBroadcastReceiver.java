package com.norleren.musicpiceteacher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads incoming SMS and hands the verification code, the first run of 4 to 8 digits (a longer run
 * such as a phone number does not count), to the listener.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	/**
	 * The digit run must not have a digit on either side, so part of a longer number never
	 * matches. For example, "13800138000 code 4821" gives "4821".
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

	private SmsListener smsListener;

	public void setSmsListener(SmsListener smsListener) {
		this.smsListener = smsListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Raw message parts; the broadcast is ignored when they are missing or no listener is set.
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		if (pdus == null || smsListener == null) {
			return;
		}
		// A long message arrives in several parts.
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			// From API 23 on, the extra "format" tells how the PDU is encoded.
			SmsMessage message = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					? SmsMessage.createFromPdu((byte[]) pdu, intent.getStringExtra("format"))
					: SmsMessage.createFromPdu((byte[]) pdu);
			body.append(message.getMessageBody());
		}
		Matcher matcher = CODE.matcher(body);
		if (matcher.find()) {
			// Only the first matching run is passed on.
			smsListener.onCodeReceived(matcher.group());
		}
	}

	public interface SmsListener {
		void onCodeReceived(String code);
	}
}
