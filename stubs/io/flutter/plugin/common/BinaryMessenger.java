// Stand-in for Flutter's engine: channels carry Java objects in this process. The Dart side calls the
// handlers registered here by channel name and reads what Java invoked toward it.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class with maps here; Flutter's BinaryMessenger is an interface.
 */
public class BinaryMessenger {
    public final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    public final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    /** Each method call toward Dart: channel, method, arguments. */
    public final List<Object[]> invoked = new ArrayList<>();
}
