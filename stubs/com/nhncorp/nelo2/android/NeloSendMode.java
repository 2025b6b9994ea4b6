// Stand-in for the NELO2 crash-reporting SDK's NeloSendMode (not served by any registry).
// Only the value that the app's @NeloConfig names.
package com.nhncorp.nelo2.android;

public enum NeloSendMode {
    ALL
}
