// Part of the stand-in for the app's API server, which can't be had here: the calls of
// the post page (post, paged post lists, delete, short URL, likers, comments). Each reply is computed from the request and the state.
package com.naver.android.pholar.standin;

class PostPageApis {
    private final StandInState state;

    private PostPageApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        PostPageApis apis = new PostPageApis(server.state());
    }
}
