// Stand-in for Flutter's engine: a method channel over the in-process BinaryMessenger.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.methodHandlers.put(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        // Only records the call; real Flutter encodes and sends it to Dart.
        messenger.invoked.add(new Object[]{name, method, arguments});
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
    }
}
