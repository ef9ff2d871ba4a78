package com.torvalix.connectfour;

/**
 * Callback interface for JNI; handles communication from native library to Java code
 *
 */

public interface INetEngineCallback {

    //Error code handling
    void onErrorThatIsBecauseOfYou(int a_iErrorCode, String a_pHost, String a_pMessage);

    //Handles when a connection is established in NetEngine
    void onConnect(String a_pHost);

    //Handles commands passed from NetEngine
    void onCommand(String a_pCommand);

}
