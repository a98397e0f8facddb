/*
 * Drives SMS number verification from end to end. The test asks the backend for a code and stores
 * it as the verification screen would. It then broadcasts hand-built SMS deliveries and reads back
 * both the local verified flag and the server's user record. AsyncTasks run inline, so each
 * broadcast's work is finished before the next step.
 */
package com.welnerio.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.internal.telephony.GsmAlphabet;
import com.welnerio.preferences.PrefEntity;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.Server;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SimpleSmsReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The device's part: an SMS arrives (a GSM deliver PDU from an alphanumeric sender). */
	private void sms(String from, String body) throws Exception {
		byte[] sender = GsmAlphabet.stringToGsm7BitPacked(from), text = GsmAlphabet.stringToGsm7BitPacked(body);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The address length is counted in semi-octets of packed 7-bit text, and sender[0] holds
		// the septet count. For example, "VM-VELFIE" has 9 septets, which is 63 bits, and (63 + 3)
		// / 4 = 16.
		pdu.write(new byte[] { 0, 4, (byte) ((sender[0] * 7 + 3) / 4), (byte) 0xD0 });
		// Starts at index 1 to skip the septet count, so only the packed characters of the address
		// are written.
		pdu.write(sender, 1, sender.length - 1);
		pdu.write(new byte[] { 0, 0, 0x62, 0x21, 0x41, 0x21, 0, 0, 0 });
		// The body keeps its leading septet count, which the PDU carries as the user data length.
		pdu.write(text);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").setPackage(app.getPackageName())
				.putExtra("pdus", new Object[] { pdu.toByteArray() }));
		// Advances the main looper so the receiver has handled the message before sms returns.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
	}

	/**
	 * Joins the local flag, the server's verified value and the server's mobile with spaces, so
	 * that one assertion checks all three.
	 */
	private String verified(String email) throws Exception {
		JSONObject me = Server.user(email);
		return Preferences.getPreference(app, PrefEntity.MOBILE_NUM_VARIFIED) + " " + me.getString("verified") + " " + me.getString("Mobile");
	}

	@Test
	public void theVelfieSmsWithTheSentCodeVerifiesTheNumberAndOthersDoNot() throws Exception {
		// Runs AsyncTasks on the calling thread so the receiver's background work completes within
		// each sms call.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String user = Server.login(app);
		String email = Preferences.getPreference(app, "user_email");
		// As SMSVarificationActivity stores the smsverf reply
		String code = Server.post("smsverf", "userId", user, "Mobile", "9876543210", "Country", "India")
				.getJSONObject("mobile_info").getString("sms_code");
		Preferences.setPreference(app, "random_number", code);
		Preferences.setPreference(app, "user_mobile", "9876543210");

		// First the right code comes from another sender, then the right sender sends a wrong
		// code. Neither message sets the local flag or reaches the server's user record.
		sms("VM-FRIEND", "Hi, your verification code for Velfie is: " + code + ".");
		sms("VM-VELFIE", "Hi, your verification code for Velfie is: 0000.");
		assertEquals(" 0 ", verified(email));

		// Only the expected sender with the stored code verifies the number. It sets the local
		// flag, marks the server user verified with the mobile, and keeps the code locally.
		sms("VM-VELFIE", "Hi, your verification code for Velfie is: " + code + ".");
		assertEquals("1 1 9876543210", verified(email));
		assertEquals(code, Preferences.getPreference(app, PrefEntity.SMS_VARIFICATION_CODE));
	}
}
