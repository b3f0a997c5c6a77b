package com.rentano.android.utils;

import java.util.Observable;

/**
 * Carries the OTP read from an incoming SMS (IncomingSms) to the screen waiting for it; observers
 * receive the OTP as update()'s argument.
 */
public class AppObservable extends Observable {

    private static AppObservable instance;
    private String otp;

    public static AppObservable getInstance() {
        if (instance == null)
            instance = new AppObservable();
        return instance;
    }

    public void setOtp(String otp) {
        this.otp = otp;
        setChanged();
        notifyObservers(otp);
    }

    public String getOtp() {
        return otp;
    }
}
