/*
 * Supplies the two pages of the tag gallery pager: an album list at position 0 and a post grid at
 * position 1. Each page is given the tag, the host fragment and the logging values when it is
 * created. The adapter keeps the last fragment it created for each position, so the host can fade
 * pages in and out, scroll them to the top, refresh them or pass on visibility changes. Every such
 * method except refreshTab does nothing while the matching fragment is still null.
 */
package com.naver.android.pholar.taggallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.taggallery.album.AlbumFragment;
import com.naver.android.pholar.taggallery.post.TagGalleryPostFragment;

public class TagGalleryPagerAdapter extends FragmentStatePagerAdapter {

    private BaseActivity activity;
    private TagGalleryFragment fragment;

    private String tag;

    private String fromLog;

    private String referrerLog;

    /**
     * Both page fields stay null until the pager first requests that position; if the pager
     * requests a position again, getItem replaces the field with the new instance.
     */
    private TagGalleryPostFragment postFragment = null;

    private AlbumFragment albumFragment = null;

    public TagGalleryPagerAdapter(BaseActivity activity, TagGalleryFragment fragment, FragmentManager fm, String tag, String fromLog, String referrerLog) {
        super(fm);

        this.activity = activity;
        this.fragment = fragment;
        this.tag = tag;
        this.fromLog = fromLog;
        this.referrerLog = referrerLog;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // The album page gets the host fragment as its presenter, and setUrl receives the
                // tag itself.
                albumFragment = new AlbumFragment();
                albumFragment.setPresenter(fragment);

                // title 설정과 데이터 로딩
                albumFragment.setUrl(tag);

                // 로그를 위한 설정
                albumFragment.onPayloadChanged(fromLog, referrerLog);
                return albumFragment;
            case 1:
                // The post page gets the host fragment as its header view holder, along with the
                // tag name.
                postFragment = new TagGalleryPostFragment();
                postFragment.setHeaderView(fragment);
                postFragment.setTagName(tag);

                // 로그를 위한 기록
                postFragment.onTagChanged(fromLog, referrerLog);
                return postFragment;
        }
        // Only positions 0 and 1 are built, which matches the count of 2 returned by getCount.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Starts a 200 fade animation on the page's view, then sets its visibility. This expects the
     * page's view to exist once its fragment has been created.
     */
    public void setPostTabVisible(boolean visible) {
        if (postFragment == null) return;

        if (visible) {
            postFragment.getView().startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tab_fade_in_200));
            postFragment.getView().setVisibility(View.VISIBLE);
        } else {
            postFragment.getView().startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tab_fade_out_200));
            postFragment.getView().setVisibility(View.GONE);
        }
    }

    public void setAlbumTabVisible(boolean visible) {
        if (albumFragment == null) return;

        if (visible) {
            albumFragment.getView().startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tab_fade_in_200));
            albumFragment.getView().setVisibility(View.VISIBLE);
        } else {
            albumFragment.getView().startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tab_fade_out_200));
            albumFragment.getView().setVisibility(View.GONE);
        }
    }

    /**
     * selectTab passes 0 here, so the newly shown grid starts at its first item.
     */
    public void setPostSelection(int position) {
        if (postFragment != null) {
            postFragment.getGridView().setSelection(position);
        }
    }

    public void setAlbumSelection(int position) {
        if (albumFragment != null) {
            albumFragment.getListView().setSelection(position);
        }
    }

    /**
     * Unlike the other methods, this has no null check, so the fragment for currentPage must
     * already have been created. Values other than 0 and 1 do nothing.
     */
    public void refreshTab(int currentPage) {
        switch (currentPage) {
            case 0:
                albumFragment.onResumeHook();
                break;
            case 1:
                postFragment.onResumeHook();
                break;
        }
    }

    /**
     * Passes the same flag to whichever pages have been created.
     */
    public void setTabsAnimating(boolean animating) {
        if (postFragment != null) postFragment.onVisibilityChanged(animating);
        if (albumFragment != null) albumFragment.onVisibilityChanged(animating);
    }

    /**
     * Called after the host's enter animation; it skips the reload when the album page doesn't
     * exist yet.
     */
    public void refreshAlbum() {
        if (albumFragment != null) {
            albumFragment.reloadAlbums();
        }
    }
}
