package com.naver.android.pholar.api;

/**
 * Callbacks from ScrapRequester. In onScrapAdded and onScrapAlbumCreated, the ids come from the
 * server response.
 */
public interface ScrapListener {
  public void onSelectScrapAlbum(long memberNo, long postNo);

  public void onScrapAdded(long memberNo, long albumNo);

  public void onAlbumLimitReached(int albumMax);

  public void onScrapAlbumCreated(long memberNo, long albumNo);
}
