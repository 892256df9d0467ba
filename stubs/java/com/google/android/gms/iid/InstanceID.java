// Stand-in for com.google.android.gms.iid.InstanceID (play-services-iid, not served by any
// registry): getInstance(Context).getId() gives an id made once per installation and kept in the
// app's shared preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public synchronized String getId() {
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }
}
