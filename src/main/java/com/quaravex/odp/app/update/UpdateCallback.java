/*
 * Receives the outcome of the update check and the user's update choice.
 */
package com.quaravex.odp.app.update;

public interface UpdateCallback {

    void openAppStore();

    void openUpdateLink(String url);

    void onBinaryReady(String binaryUrl, boolean forceUpdate);

    void onNoUpdate();

    void exitApp();
}
