/*
 * Shared steps for the post-page tests. logIn builds the feed activity signed in. openMemberPosts
 * fetches one page of a member's posts through that activity and opens the post pager over them
 * with the grid's arguments. currentPage, find and menuItem then wait for a shown page and pick
 * views out of it. Every wait goes through StandIn.idleUntil with a label, so a caller must open a
 * pager before asking for its page, and must have a page before searching its rows.
 */
package com.naver.android.pholar.endpage;

import android.os.Bundle;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** Steps the post-page tests share: log in, and open the pager over a member's posts as the profile grid does. */
final class PostPages {
    private PostPages() { }

    static BaseActivity logIn() {
        return Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup().get();
    }

    /** Loads the first page of the member's posts and taps the one at position, like the profile's post grid. */
    static EndViewPagerFragment openMemberPosts(BaseActivity activity, long memberNo, int size, int position) {
        // A one-slot array lets the lambda store the reply. The reply comes in a callback, which
        // is why the next line waits until it is non-null.
        final JSONObject[] reply = new JSONObject[1];
        activity.requestJson(PholarApiUrls.myPostsUrl(memberNo, 1, size), response -> reply[0] = response);
        StandIn.idleUntil("member posts", () -> reply[0] != null);
        ArrayList<Post> posts = new ArrayList<>();
        try {
            JSONObject result = reply[0].getJSONObject("result");
            JSONArray array = result.getJSONArray("posts");
            for (int i = 0; i < array.length(); i++) {
                posts.add(activity.getObjectMapper().readValue(array.get(i).toString(), Post.class));
            }
            // The bundle holds what the pager reads: size and position of the tapped post, page 2
            // as the page after the one just fetched, and hasNextPage from the reply, so the pager
            // knows whether it may ask for more.
            Bundle bundle = new Bundle();
            bundle.putInt("size", size);
            bundle.putInt("page", 2);
            bundle.putInt("position", position);
            bundle.putLong("memberNo", memberNo);
            bundle.putInt("from", 22);
            bundle.putBoolean("hasNextPage", result.getBoolean("hasNextPage"));
            bundle.putSerializable("endArgs", EndModelAdapter.makeEndListForPost(posts));
            EndViewPagerFragment pager = new EndViewPagerFragment();
            pager.setArguments(bundle);
            activity.setEndPageMode(true);
            activity.showFragment(pager);
            StandIn.idleUntil("pager shown", () -> pager.getView() != null);
            return pager;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The page of the pager on screen, once its post has loaded. */
    static EndFragment currentPage(EndViewPagerFragment pager) {
        android.support.v4.view.ViewPager viewPager = pager.getView().findViewById(com.naver.android.pholar.R.id.endViewPager);
        EndPagerAdapter adapter = (EndPagerAdapter) viewPager.getAdapter();
        // A page counts as loaded only when four things hold: its fragment exists, its End is set,
        // that End's profile is set, and its list has an adapter. find needs that adapter to count
        // rows.
        StandIn.idleUntil("page loaded", () -> adapter.getFragment(viewPager.getCurrentItem()) != null
                && adapter.getFragment(viewPager.getCurrentItem()).getEnd() != null
                && adapter.getFragment(viewPager.getCurrentItem()).getEnd().profile != null
                && ((android.support.v7.widget.RecyclerView) adapter.getFragment(viewPager.getCurrentItem()).getView()
                        .findViewById(com.naver.android.pholar.R.id.recyclerView)).getAdapter() != null);
        return adapter.getFragment(viewPager.getCurrentItem());
    }

    /** Scrolls the page's list until a row holds a view with that id, and returns the view. */
    static <T extends android.view.View> T find(EndFragment page, int id) {
        android.support.v7.widget.RecyclerView rv = page.getView().findViewById(com.naver.android.pholar.R.id.recyclerView);
        // Rows are brought on screen one at a time because a RecyclerView binds only the rows it
        // lays out. A row off screen has no holder, and the lookup below gives null for it.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            // The condition is always true, so this only idles under the label before the holder
            // is looked up.
            StandIn.idleUntil("row " + i, () -> true);
            android.support.v7.widget.RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            T view = holder == null ? null : holder.itemView.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        // None of the adapter's items held the id, so the error names the id's resource entry.
        throw new AssertionError("no row shows " + rv.getResources().getResourceEntryName(id));
    }

    /** Opens the post menu of the page and returns the menu item with that label. */
    static android.widget.TextView menuItem(EndFragment page, int label) {
        // The more button on the album-info row opens the menu as a dialog. The label is resolved
        // with that dialog's context.
        find(page, com.naver.android.pholar.R.id.item_album_info_btnMore).performClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String text = menu.getContext().getString(label);
        android.widget.TextView[] found = new android.widget.TextView[1];
        // The item may show up only after the dialog lays out, so the search runs inside the wait,
        // and the hit is kept in found.
        StandIn.idleUntil("menu item " + text, () -> (found[0] = itemWithText(menu.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals text exactly. It returns
     * the first match in child order, or null if there is none.
     */
    static android.widget.TextView itemWithText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return (android.widget.TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.TextView t = itemWithText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
