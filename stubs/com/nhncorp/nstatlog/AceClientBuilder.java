// Stand-in for the ACE statistics SDK's AceClientBuilder (not served by any registry).
// Builds a client that sends nothing.
package com.nhncorp.nstatlog;

import android.content.Context;

import com.nhncorp.nstatlog.ace.AceClient;

public class AceClientBuilder {
    private final String serviceName;

    public AceClientBuilder(Context context, String serviceName) {
        this.serviceName = serviceName;
    }

    /** The collector URL is kept only for the local log line; nothing is sent to it. */
    public AceClient build(String collectorUrl) {
        return new AceClient(serviceName, collectorUrl);
    }
}
