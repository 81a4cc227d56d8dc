/*
 * FirebaseAppInvite backed by a Bundle; the invitation ID is read from a fixed extension key and
 * is null when the key is absent.
 */
package com.google.android.gms.d.c;

import android.os.Bundle;

import com.google.firebase.appinvite.FirebaseAppInvite;

public final class a extends FirebaseAppInvite {
    private final Bundle bie;

    public a(Bundle bundle) {
        this.bie = bundle;
    }

    @Override
    public final String getInvitationId() {
        return this.bie.getString("com.google.firebase.appinvite.fdl.extension.InvitationId", null);
    }
}
