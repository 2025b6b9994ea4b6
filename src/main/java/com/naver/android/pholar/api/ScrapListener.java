package com.naver.android.pholar.api;

/**
 * Callbacks from ScrapRequester. In onScrapRemoved and onScrapAdded, the ids come from the
 * server response: onScrapRemoved reports a post scrapped into an existing scrap album,
 * onScrapAdded a post scrapped into a scrap album the server has just created.
 */
public interface ScrapListener {
  public void onPostScrapped(long memberNo, long postNo);

  public void onScrapRemoved(long memberNo, long albumNo);

  public void onScrapLimitReached(int albumMax);

  /**
   * Listeners that have nothing special to show for a newly created album get the same handling
   * as for an existing one.
   */
  public default void onScrapAdded(long memberNo, long albumNo) {
    onScrapRemoved(memberNo, albumNo);
  }
}
