// Stand-in for Firebase's instance id result: the device's push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
