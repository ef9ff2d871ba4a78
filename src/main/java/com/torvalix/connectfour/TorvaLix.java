package com.torvalix.connectfour;

public class TorvaLix {
    static {
        // Runs once on class initialization so the native methods below can link; if the library
        // is missing, loading the class throws UnsatisfiedLinkError.
        System.loadLibrary("torvalix");
    }

    /**
     * Initializes the NetEngine with a callback to be able to handle code in java
     * @param a_Callback Callback that handles NetEngine errors and commands
     */
    public native void init(INetEngineCallback a_Callback);

    /**
     * Adds in a host and port for NetEngine
     * to know where its sending to.
     * @param a_pHost The host
     * @param a_iPort The port
     */
    public native void addHost(String a_pHost, int a_iPort);

    /**
     * Releases the native resources of the NetEngine
     */
    public native void deinit();

    /**
     * Sends a message through the NetEngine
     * @param a_pMessage Message that needs to get sent
     */
    public native void send(String a_pMessage);
}
