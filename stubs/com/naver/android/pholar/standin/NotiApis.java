// Part of the stand-in for the app's API server, which can't be had here: the calls of
// notifications and push. Each reply is computed from the request and the state.
package com.naver.android.pholar.standin;

class NotiApis {
    private final StandInState state;

    private NotiApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        NotiApis apis = new NotiApis(server.state());
    }
}
