package com.briravia.caigou.utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * OkHttp interceptor that writes each request and response through a Logger. At Level.BODY it
 * logs the request line, headers and body, then the status line, headers, body and elapsed time of
 * the response. The response body is read from a peeked copy, so the caller still receives it in
 * full. Nothing is logged until a level other than NONE is set.
 */
public class HttpLoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Level {
        /** No logs. */
        NONE,
        /** Request and response lines with their headers and bodies. */
        BODY
    }

    public interface Logger {
        void log(String message);
    }

    private final Logger logger;
    private volatile Level level = Level.NONE;

    public HttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        RequestBody requestBody = request.body();
        logger.log("--> " + request.method() + ' ' + request.url());
        if (requestBody != null) {
            if (requestBody.contentType() != null) {
                logger.log("Content-Type: " + requestBody.contentType());
            }
            if (requestBody.contentLength() != -1) {
                logger.log("Content-Length: " + requestBody.contentLength());
            }
        }
        logHeaders(request.headers());
        if (requestBody == null) {
            logger.log("--> END " + request.method());
        } else if (requestBody.isDuplex() || requestBody.isOneShot()) {
            // Writing such a body here would use it up before it is sent.
            logger.log("--> END " + request.method() + " (body omitted)");
        } else {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            if (isText(requestBody.contentType())) {
                logger.log("");
                logger.log(buffer.readString(charsetOf(requestBody.contentType())));
                logger.log("--> END " + request.method() + " (" + requestBody.contentLength() + "-byte body)");
            } else {
                logger.log("--> END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)");
            }
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        logger.log("<-- " + response.code()
                + (response.message().isEmpty() ? "" : ' ' + response.message())
                + ' ' + response.request().url() + " (" + tookMs + "ms)");
        logHeaders(response.headers());
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            logger.log("<-- END HTTP");
        } else if (isText(responseBody.contentType())) {
            ResponseBody copy = response.peekBody(Long.MAX_VALUE);
            String text = new String(copy.bytes(), charsetOf(responseBody.contentType()));
            if (!text.isEmpty()) {
                logger.log("");
                logger.log(text);
            }
            logger.log("<-- END HTTP (" + copy.contentLength() + "-byte body)");
        } else {
            logger.log("<-- END HTTP (binary body omitted)");
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0, count = headers.size(); i < count; i++) {
            logger.log(headers.name(i) + ": " + headers.value(i));
        }
    }

    /**
     * A body without a content type, or of type text, json, xml or form data, is logged as text.
     */
    private static boolean isText(MediaType contentType) {
        if (contentType == null) {
            return true;
        }
        String type = contentType.type() + "/" + contentType.subtype();
        return "text".equals(contentType.type())
                || type.contains("json")
                || type.contains("xml")
                || type.contains("x-www-form-urlencoded");
    }

    private static Charset charsetOf(MediaType contentType) {
        return contentType != null ? contentType.charset(UTF8) : UTF8;
    }
}
