package com.nhn.webkit;

/**
 * 구분용 마커 인터페이스.
 */
public interface PluginMarker {

}
