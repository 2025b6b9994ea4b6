// Part of the stand-in for the app's API server, which can't be had here: the calls of
// the settings screens. Each reply is computed from the request and the state.
package com.naver.android.pholar.standin;

class SettingApis {
    private final StandInState state;

    private SettingApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        SettingApis apis = new SettingApis(server.state());
    }
}
