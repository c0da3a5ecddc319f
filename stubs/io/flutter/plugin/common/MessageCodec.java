// Stand-in for Flutter's engine: channels here carry Java objects, so a codec only names its type.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
