package com.google.firebase.appinvite;

/**
 * Stand-in: the Firebase app-invite result, which is not in the tree and cannot be had; its
 * subclass answers the invitation id.
 */
public abstract class FirebaseAppInvite {
    public abstract String getInvitationId();
}
