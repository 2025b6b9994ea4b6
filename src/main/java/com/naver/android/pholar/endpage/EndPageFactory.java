/*
 * Builds the pager object for each kind of end page from a Bundle of launch arguments. Each method
 * is static and keeps no state: it reads the keys its target constructor needs and passes them
 * straight through, and all but newPostEndPage also pass on the starting list of End items stored
 * under "endArgs". A missing key comes back as the Bundle default (0, 0L, false or null), so a
 * caller must put every key the chosen method reads.
 */
package com.naver.android.pholar.endpage;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.login.LoginSession;

import java.util.ArrayList;

public class EndPageFactory {

	public static FeedPageLoader newFeedEndPage(BaseActivity activity, FragmentManager manager, Bundle endInfo) {
		int size = endInfo.getInt("size");
		long lastFeedId = endInfo.getLong("lastFeedId");
		boolean hasNextPage = endInfo.getBoolean("hasNextPage");
		// The unchecked cast relies on the caller having stored an ArrayList of End under
		// "endArgs"; if the key is absent, ends is null and is passed on as null.
		@SuppressWarnings("unchecked") ArrayList<End> ends = (ArrayList<End>) endInfo.getSerializable("endArgs");

		return new FeedPageLoader(activity, manager, ends, lastFeedId, size, hasNextPage);
	}

	public static PostPageLoader newMemberEndPage(BaseActivity activity, FragmentManager manager, Bundle endInfo) {
		int size = endInfo.getInt("size");
		int page = endInfo.getInt("page");
		long memberNo = endInfo.getLong("memberNo");
		boolean hasNextPage = endInfo.getBoolean("hasNextPage");
		@SuppressWarnings("unchecked") ArrayList<End> ends = (ArrayList<End>) endInfo.getSerializable("endArgs");

		return new PostPageLoader(activity, manager, ends, page, size, hasNextPage, memberNo);
	}

	public static AlbumEndPagerAdapter newAlbumEndPage(BaseActivity activity, FragmentManager manager, Bundle endInfo) {
		int size = endInfo.getInt("size");
		int page = endInfo.getInt("page");
		// albumNo falls back to 0 and memberNo to the logged-in member's number when absent, so
		// omitting memberNo targets the current member.
		long albumNo = endInfo.getLong("albumNo", 0L);
		long memberNo = endInfo.getLong("memberNo", LoginSession.getInstance().getMemberNo());
		boolean hasNextPage = endInfo.getBoolean("hasNextPage");
		@SuppressWarnings("unchecked") ArrayList<End> ends = (ArrayList<End>) endInfo.getSerializable("endArgs");

		return new AlbumEndPagerAdapter(activity, manager, ends, memberNo, albumNo, page, size, hasNextPage);
	}

	public static PagingEndList newSearchEndPage(BaseActivity activity, FragmentManager manager, Bundle endInfo) {
		String query = endInfo.getString("query");
		int size = endInfo.getInt("size");
		int page = endInfo.getInt("page");
		boolean hasNextPage = endInfo.getBoolean("hasNextPage");
		@SuppressWarnings("unchecked") ArrayList<End> ends = (ArrayList<End>) endInfo.getSerializable("endArgs");

		return new PagingEndList(activity, manager, ends, query, page, size, hasNextPage);
	}

	public static MyLikeEndPage newMyLikeEndPage(BaseActivity activity, FragmentManager manager, Bundle endInfo) {
		int size = endInfo.getInt("size");
		int page = endInfo.getInt("page");
		boolean hasNextPage = endInfo.getBoolean("hasNextPage");
		@SuppressWarnings("unchecked") ArrayList<End> ends = (ArrayList<End>) endInfo.getSerializable("endArgs");

		return new MyLikeEndPage(activity, manager, ends, page, size, hasNextPage);
	}

	public static TagEndPagerAdapter newTagEndPage(BaseActivity activity, FragmentManager manager, Bundle endInfo) {
		int size = endInfo.getInt("size");
		int page = endInfo.getInt("page");
		String tag = endInfo.getString("tag");
		long lastPostMemberNo = endInfo.getLong("lastPostMemberNo");
		long lastPostNo = endInfo.getLong("lastPostNo");
		boolean hasNextPage = endInfo.getBoolean("hasNextPage");
		@SuppressWarnings("unchecked") ArrayList<End> ends = (ArrayList<End>) endInfo.getSerializable("endArgs");

		TagEndPagerAdapter endPage = new TagEndPagerAdapter(activity, manager, ends, page, tag, size, hasNextPage, lastPostMemberNo, lastPostNo);

		return endPage;
	}

	public static LocationEndPage newLocationEndPage(BaseActivity activity, FragmentManager manager, Bundle endInfo) {
		int size = endInfo.getInt("size");
		int page = endInfo.getInt("page");
		String locationCode = endInfo.getString("locationCode");
		// These two cursor values go to LocationEndPage, which sends them with its next request
		// and replaces them with the last post it parses.
		long lastPostMemberNo = endInfo.getLong("lastPostMemberNo");
		long lastPostNo = endInfo.getLong("lastPostNo");
		boolean hasNextPage = endInfo.getBoolean("hasNextPage");
		@SuppressWarnings("unchecked") ArrayList<End> ends = (ArrayList<End>) endInfo.getSerializable("endArgs");

		return new LocationEndPage(activity, manager, ends, page, locationCode, size, hasNextPage, lastPostMemberNo, lastPostNo);
	}

	public static RecommendPageLoader newSeedEndPage(BaseActivity activity, FragmentManager manager, Bundle endInfo) {
		// The "seed" value is passed in the page position of the constructor, and "size" is read
		// twice so the same number serves as both size and initSize.
		int page = endInfo.getInt("seed");
		int initSize = endInfo.getInt("size");
		int size = endInfo.getInt("size");
		boolean hasNextPage = endInfo.getBoolean("hasNextPage");
		@SuppressWarnings("unchecked") ArrayList<End> ends = (ArrayList<End>) endInfo.getSerializable("endArgs");

		return new RecommendPageLoader(activity, manager, ends, page, size, initSize, hasNextPage);
	}

	public static SingleEndPage newSingleEndPage(BaseActivity activity, FragmentManager manager, Bundle endInfo) {
		@SuppressWarnings("unchecked") ArrayList<End> ends = (ArrayList<End>) endInfo.getSerializable("endArgs");

		return new SingleEndPage(activity, manager, ends);
	}

	public static EmptyEndList newPostEndPage(BaseActivity activity, FragmentManager manager, Bundle endInfo) {
		// Unlike the other methods this one reads no "endArgs": it builds a one-item list from the
		// post and member numbers and hands EmptyEndList just that End.
		long postNo = endInfo.getLong("postNo");
		long memberNo = endInfo.getLong("memberNo");
		int startingPicPos = endInfo.getInt("startingPicPos");

		End end = new End();
		end.postNo = postNo;
		end.memberNo = memberNo;
		end.scrollToTheLast = endInfo.getBoolean("scrollToTheLast");
		// showKeyboard is read with an explicit false default; scrollToTheLast gets the same false
		// from getBoolean when the key is absent.
		end.showKeyboard = endInfo.getBoolean("showKeyboard", false);
		end.startingPicPos = startingPicPos;

		ArrayList<End> ends = new ArrayList<>();
		ends.add(end);

		return new EmptyEndList(activity, manager, ends);
	}

}
