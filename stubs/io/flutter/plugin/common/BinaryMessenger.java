// Stand-in for the Flutter engine's plugin-common API (host): the messenger plays the Dart side.
// It hands Dart's calls to the handler a channel registered and records the reply, and it
// records every call Android sends to Dart.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final List<Sent> sentToDart = Collections.synchronizedList(new ArrayList<>());

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void sendToDart(String channel, String method, Object arguments) {
        sentToDart.add(new Sent(channel, method, arguments));
    }

    /**
     * Calls a method on a channel as the Dart side would. A channel with no handler replies
     * not-implemented; a handler that throws replies an error with code "error", as the engine does.
     */
    public Reply callFromDart(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            if (!reply.isReplied()) {
                reply.error("error", e.getMessage(), null);
            }
        }
        return reply;
    }

    /** A copy of the calls Android has sent to Dart so far, oldest first. */
    public List<Sent> getSentToDart() {
        synchronized (sentToDart) {
            return Collections.unmodifiableList(new ArrayList<>(sentToDart));
        }
    }

    /** One call Android sent to Dart through invokeMethod. */
    public static final class Sent {
        private final String channel;
        private final String method;
        private final Object arguments;

        Sent(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        public String getChannel() {
            return channel;
        }

        public String getMethod() {
            return method;
        }

        public Object getArguments() {
            return arguments;
        }

        @Override
        public String toString() {
            return "Sent(" + channel + ", " + method + ", " + arguments + ")";
        }
    }

    /** The reply to one call from Dart; a reply that comes later shows here too. */
    public static final class Reply implements MethodChannel.Result {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile boolean replied;
        private volatile boolean error;
        private volatile boolean notImplemented;
        private volatile Object result;
        private volatile String errorCode;
        private volatile String errorMessage;

        private synchronized void submit() {
            if (replied) {
                throw new IllegalStateException("Reply already submitted");
            }
            replied = true;
        }

        @Override
        public void success(Object value) {
            submit();
            result = value;
            done.countDown();
        }

        @Override
        public void error(String code, String message, Object details) {
            submit();
            error = true;
            errorCode = code;
            errorMessage = message;
            done.countDown();
        }

        @Override
        public void notImplemented() {
            submit();
            notImplemented = true;
            done.countDown();
        }

        /** Waits up to the given time for a reply; true when one has come. */
        public boolean await(long timeoutMillis) throws InterruptedException {
            return done.await(timeoutMillis, TimeUnit.MILLISECONDS);
        }

        public boolean isReplied() {
            return replied && done.getCount() == 0;
        }

        public boolean isSuccess() {
            return isReplied() && !error && !notImplemented;
        }

        public boolean isError() {
            return isReplied() && error;
        }

        public Object getResult() {
            return result;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        @Override
        public String toString() {
            if (!isReplied()) {
                return "Reply(pending)";
            }
            if (notImplemented) {
                return "Reply(notImplemented)";
            }
            if (error) {
                return "Reply(error " + errorCode + ": " + errorMessage + ")";
            }
            return "Reply(success " + result + ")";
        }
    }
}
