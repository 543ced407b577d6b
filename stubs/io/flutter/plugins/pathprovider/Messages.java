// Stand-in for the path_provider plugin's generated host API.
package io.flutter.plugins.pathprovider;

public final class Messages {
    public interface PathProviderApi {
        String tempPath();

        String supportPath();

        String documentsPath();
    }
}
