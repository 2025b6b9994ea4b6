// Part of the stand-in for the app's API server, which can't be had here: the calls of
// the home feed and its row actions (feed, like, scrap, follow, alarms). Each reply is computed from the request and the state.
package com.naver.android.pholar.standin;

class FeedApis {
    private final StandInState state;

    private FeedApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        FeedApis apis = new FeedApis(server.state());
    }
}
