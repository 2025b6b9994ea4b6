// Part of the stand-in for the app's API server, which can't be had here: the calls of
// search (posts, albums, members, tags, suggestions). Each reply is computed from the request and the state.
package com.naver.android.pholar.standin;

class SearchApis {
    private final StandInState state;

    private SearchApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        SearchApis apis = new SearchApis(server.state());
    }
}
