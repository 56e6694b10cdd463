/* Stand-in for Play Games' Player (the services can't run here): named after the account; no icon. */
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
    private final String displayName;

    Player(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getIconImageUri() {
        return Uri.EMPTY;
    }
}
