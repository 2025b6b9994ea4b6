package com.naver.api.auth.key;

import com.naver.api.auth.RequestSigner;
import com.naver.api.util.Type;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;

/**
 * API 인증 정보 관리 객체
 */
public class ApiKeyStore {
    /**
     * Guards creation of the shared Mac.
     */
    private static final Object lock = new Object();
    private static volatile Mac mac;
    private static int connectTimeout = 30 * 1000;
    private static int readTimeout = 30 * 1000;
    private static long timeCacheMillis = 600 * 1000;

    // API 서버와 클라이언트 사이의 시간오차를 조정하기 위한 값 (timestamp 에 더해진다)
    static long timeOffset = 0;
    static final ExecutorService executor = Executors.newFixedThreadPool(2);

    // 현재시간 서비스 URL
    private static String currentTimeUrl = "http://global.apis.naver.com/currentTime";

    private static volatile boolean initialized = false;

    /**
     * API 게이트웨이를 서명할 기본 정보를 초기화 한다.
     *
     * @throws java.io.IOException
     * @throws java.security.InvalidKeyException
     * @throws java.security.NoSuchAlgorithmException
     */
    public static void initializeDefault() throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        initialize(Type.FILE, "/NHNAPIGatewayKey.properties");
    }

    /**
     * API 게이트웨이를 서명할 기본 정보를 초기화 한다.
     *
     * @param type        Mac 객체가 생성될 파라미터 타입 {KEY, FILE}
     * @param inputSource Mac 객체가 생성될 파라미터
     * @throws java.io.IOException
     * @throws java.security.InvalidKeyException
     * @throws java.security.NoSuchAlgorithmException
     */
    public static void initialize(Type type, String inputSource) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        synchronized (lock) {
            // The first successful initialization wins; later calls with another key or file are
            // ignored. If getMac throws, mac stays null and the next call tries again.
            if (mac == null)
                mac = type.getMac(inputSource);
        }
    }

    /**
     * URL 을 서명한다.
     *
     * @param url 서명할 URL
     * @return 서명 된 URL 문자열 반환
     * @throws java.io.IOException
     * @throws java.security.InvalidKeyException
     * @throws java.security.NoSuchAlgorithmException
     */
    public static String sign(String url) throws IOException, InvalidKeyException, NoSuchAlgorithmException {

        // Checked without the lock; initialize checks again under the lock, so concurrent first
        // calls create only one Mac.
        if (mac == null)
            initializeDefault();

        return RequestSigner.signWithTimestamp(mac, url, timeOffset);
    }
}
