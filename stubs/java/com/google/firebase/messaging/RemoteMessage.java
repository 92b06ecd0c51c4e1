package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the FCM message (no Firebase here): it holds the message's data as FCM delivers it,
 * in the extras of the delivering intent.
 */
public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public Intent toIntent() {
        return new Intent().putExtras(bundle);
    }
}
