/*
 * POSTs a multipart form holding one file part and text parts built from a map, with session and
 * locale headers. The constructor builds the whole entity, copying the file through a temporary
 * file and reading it into memory. getBody and getBodyContentType then read from that entity, and
 * the response body is delivered as a String.
 */
package com.naver.android.pholar.volley;

import android.os.Environment;

import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.LocaleSettings;
import com.naver.android.pholar.util.MediaFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

public class MultipartUploadRequest extends Request {

    private Response.Listener listener;

    private HttpEntity entity;

    // 파일 part의 이름
    private String partName;

    @Override
    protected void deliverResponse(Object response) {
        notifyListener((String) response);
    }

    /**
     * The file is read here, on the thread that creates the request, not on Volley's network
     * thread.
     */
    public MultipartUploadRequest(String url, String fileName, File file
            , Map<String, String> params
            , Response.Listener<String> listener
            , Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);

        this.listener = listener;

        this.partName = fileName;

        entity = buildEntity(file, params);
    }

    private HttpEntity buildEntity(File file, Map<String, String> params) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setCharset(Charset.forName("UTF-8"));
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        // The file part is added only when both file and part name are non-null. It is sent under
        // the temporary file's name, built from the current time in milliseconds with a .jpg
        // extension, not under the source file's name.
        if (file != null && this.partName != null) {
            String TMP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pholar_tmp/";
            File tmp = new File(TMP_PATH);
            // mkdir creates only this last directory.
            if (!tmp.exists()) tmp.mkdir();

            File tmpFile = new File(TMP_PATH + System.currentTimeMillis() + ".jpg");
            boolean success = MediaFileUtils.copyFile(file, tmpFile.getAbsolutePath());
            // When the copy or the read fails, the part is left out and the request carries only
            // the text parts.
            if (success) {
                FileBody fileBody = new FileBody(tmpFile);
                ByteArrayOutputStream fileBytes = new ByteArrayOutputStream();
                try {
                    fileBody.writeTo(fileBytes);
                    builder.addBinaryBody(this.partName, fileBytes.toByteArray(), ContentType.DEFAULT_BINARY, tmpFile.getName());
                } catch (IOException e) {
                    VolleyLog.e("IOException reading upload file");
                }
            }
            // Deletion happens whether or not the copy worked; a successful read has already
            // placed the bytes in memory.
            tmpFile.delete();
        }

        if (params != null) {
            for (String key : params.keySet()) {
                // isNotBlank skips null, empty and whitespace-only values; each kept value becomes
                // a text part typed application/json.
                if (StringUtils.isNotBlank(params.get(key))) {
                    builder.addTextBody(key, params.get(key), ContentType.APPLICATION_JSON);
                }
            }
        }

        return builder.build();
    }

    /**
     * multipart types에 대한 Content-Type 설정합니다.
     */
    @Override
    public String getBodyContentType() {
        // The entity's type includes the multipart boundary, so it must come from the same entity
        // that getBody writes.
        Header contentType = entity.getContentType();

        return contentType.getValue();
    }

    /**
     * multipart 엔티티를 바이트 배열로 만들어 본문으로 사용합니다.
     */
    @Override
    public byte[] getBody() {

        // Serialises the prebuilt entity at each call; the file bytes already sit in memory, so no
        // file is read here.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {

        // Decoded with the platform default charset; response headers are ignored.
        return Response.success(new String(networkResponse.data), getCacheEntry());
    }

    protected void notifyListener(String response){
        listener.onResponse(response);
    }

    /**
     * No Content-Type is set here; Volley takes it from getBodyContentType.
     */
    @Override
    public Map<String, String> getHeaders() {

        Map<String, String> headers = new HashMap<>();

        LoginSession session = LoginSession.getInstance();

        headers.put("NEOID_ID", session.getIdNo());
        headers.put("Authorization", "Bearer " + session.getToken());
        headers.put("consumerKey", "YOUR_CONSUMER_KEY");
        headers.put("P_APP_VER", "2.20.00");
        headers.put("P_CLOCALE", LocaleSettings.getContentsType());
        headers.put("P_LOCALE", LocaleSettings.getLocale());

        return headers;
    }
}
