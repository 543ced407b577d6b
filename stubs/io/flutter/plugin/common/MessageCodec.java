// Stand-in for Flutter's MessageCodec; the project only names the type.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
