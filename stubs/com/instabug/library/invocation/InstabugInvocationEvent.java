// Stand-in for Instabug's InstabugInvocationEvent (the Instabug SDK is not served): the gesture that opens Instabug.
package com.instabug.library.invocation;

public enum InstabugInvocationEvent {
    NONE
}
