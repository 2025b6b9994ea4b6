// Part of the stand-in for the app's API server, which can't be had here: the calls of
// albums (create, modify, delete, order, move posts, gallery, guestbook). Each reply is computed from the request and the state.
package com.naver.android.pholar.standin;

class AlbumApis {
    private final StandInState state;

    private AlbumApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        AlbumApis apis = new AlbumApis(server.state());
    }
}
