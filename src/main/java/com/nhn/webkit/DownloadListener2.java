package com.nhn.webkit;

/**
 * WebView의 download 이벤트를 전달 받을 수 있는 listener이다.
 */
public interface DownloadListener2 {

	/**
	 * WebView내에서 다운로드가 발생할 경우 호출된다.
	 * 
	 * @param url
	 *            Download를 받을 수 있는 url
	 * @param userAgent
	 *            User Agent
	 * @param contentDisposition
	 *            Content Disposition
	 * @param mimetype
	 *            Mime Type
	 * @param contentLength
	 *            파일 크기
	 */
	void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

}
