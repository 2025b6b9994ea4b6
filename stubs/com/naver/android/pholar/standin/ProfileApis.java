// Part of the stand-in for the app's API server, which can't be had here: the calls of
// profiles (member info, tabs, follow lists, profile icon, block and report). Each reply is computed from the request and the state.
package com.naver.android.pholar.standin;

class ProfileApis {
    private final StandInState state;

    private ProfileApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        ProfileApis apis = new ProfileApis(server.state());
    }
}
