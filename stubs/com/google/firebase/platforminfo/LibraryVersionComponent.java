// Stand-in for Firebase's LibraryVersionComponent: only its extractor type is used.
package com.google.firebase.platforminfo;

public final class LibraryVersionComponent {
    public interface VersionExtractor<T> {
        String extract(T context);
    }
}
