// Stand-in for RongCloud IMLib's RongIMClient: the callback types and error codes; no IM server is reached.
package io.rong.imlib;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public enum ErrorCode {
        UNKNOWN, PARAMETER_ERROR
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        /** The token was refused (the stand-in refuses only an empty token). */
        public abstract void onTokenIncorrect();
    }

    public abstract static class SendMessageCallback {
        public abstract void onError(Integer messageId, ErrorCode errorCode);

        public abstract void onSuccess(Integer messageId);
    }
}
