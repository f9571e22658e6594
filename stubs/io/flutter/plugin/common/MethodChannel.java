// Stand-in for the Flutter engine's plugin-common API (host): a named channel on the messenger.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        if (messenger == null || name == null) {
            throw new IllegalArgumentException("messenger and name are required");
        }
        this.messenger = messenger;
        this.name = name;
    }

    /** Routes the Dart side's calls on this channel to the handler; null removes it. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    /** Sends a call to the Dart side, which the messenger records. */
    public void invokeMethod(String method, Object arguments) {
        messenger.sendToDart(name, method, arguments);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
