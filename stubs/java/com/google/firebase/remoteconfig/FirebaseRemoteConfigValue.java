// Stand-in for Firebase Remote Config (not served by any registry): one config value and where it
// came from (FirebaseRemoteConfig.VALUE_SOURCE_*).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();

    boolean asBoolean();

    long asLong();

    double asDouble();

    int getSource();
}
