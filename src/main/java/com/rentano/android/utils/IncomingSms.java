/*
 * Listens for incoming SMS broadcasts, decodes each PDU, and for messages whose sender part after
 * the first hyphen is one of two fixed codes, takes the first run of digits in the body and hands
 * it to AppObservable as an OTP.
 */
package com.rentano.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IncomingSms extends BroadcastReceiver {

    /**
     * This broadcast receiver is used to read all incoming sms from device and filter.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();

        if(bundle != null){
            try {
                // A missing pdus extra leaves this null, and the resulting NullPointerException is
                // swallowed by the outer catch.
                final Object[] objectPDU = (Object[]) bundle.get("pdus");

                for (int index = 0; index < objectPDU.length; index++){
                    // Fetch incoming SMS
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) objectPDU[index]);
                    // Sender address
                    String phoneNumber = smsMessage.getDisplayOriginatingAddress();
                    // Message body
                    String message = smsMessage.getDisplayMessageBody();

                    try{
                        // A sender like "AB-TANTST" yields "TANTST"; with no hyphen, code[1]
                        // throws and the inner catch skips just that message while later PDUs are
                        // still read.
                        String[] code = phoneNumber.split("-");
                        final String address = code[1];

                        if(address.toUpperCase().equals("TANTST") || address.toUpperCase().equals("MILION")){
                            Pattern pattern = Pattern.compile("-?\\d+");
                            Matcher matcher = pattern.matcher(message);
                            // For a body "Your code is 4821" the OTP is "4821"; with no digits,
                            // null is still passed to setOtp.
                            String otp = null;
                            if (matcher.find()) {
                                otp = matcher.group();
                            }

                            AppObservable.getInstance().setOtp(otp);
                        }
                    } catch (Exception e){}
                } // end for loop
            } catch (Exception e) {}
        }
    }
}
