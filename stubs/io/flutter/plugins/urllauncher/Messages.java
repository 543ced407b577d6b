// Stand-in for the url_launcher plugin's generated host API.
package io.flutter.plugins.urllauncher;

public final class Messages {
    public interface UrlLauncherApi {
        Boolean canLaunch(String url);

        Boolean launch(String url);
    }
}
