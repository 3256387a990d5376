package com.dranonix.ilit.network.callservice;

/**
 * Callback of every CallWebAPI service method. obj is the response text (a String, never null),
 * or an error envelope when the call failed; it is called once, on the main thread.
 */
public interface DoWork {
    void PostdoWork(Object obj);
}
