/*
 * Carries an error code; equality is identity, getDescription returns null, and toString shows
 * both codes formatted from 0, whatever errorCode holds.
 */
package com.solsatra.signin;

public class SignInFailureReason {
    public int errorCode;

    public String getDescription() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public final String toString() {
        return "SignInFailureReason(serviceErrorCode:" + ExitDialogHolder.serviceErrorToString(0) + ",activityResultCode:" + ExitDialogHolder.activityResultToString(0) + ")";
    }
}
