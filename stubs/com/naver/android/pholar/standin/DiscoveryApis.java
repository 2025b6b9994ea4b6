// Part of the stand-in for the app's API server, which can't be had here: the calls of
// discovery (recommendations, friends, hot posts, tag and location galleries). Each reply is computed from the request and the state.
package com.naver.android.pholar.standin;

class DiscoveryApis {
    private final StandInState state;

    private DiscoveryApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        DiscoveryApis apis = new DiscoveryApis(server.state());
    }
}
