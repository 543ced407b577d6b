// Stand-in for the url_launcher plugin's generated host API.
package io.flutter.plugins.urllauncher;

public final class Messages {
    public interface UrlLauncherApi {
        Boolean canLaunchUrl(String url);

        Boolean launchUrl(String url);
    }
}
