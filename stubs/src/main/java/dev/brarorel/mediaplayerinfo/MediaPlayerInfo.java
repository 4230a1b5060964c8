// Stand-in for the MediaPlayerInfo library's MediaPlayerInfo: lists the system's media sessions through its platform implementation.
package dev.brarorel.mediaplayerinfo;

import java.util.List;

public interface MediaPlayerInfo {
    MediaPlayerInfo INSTANCE = platform();

    List<IMediaSession> getMediaSessions();

    // This machine's implementation is impl.DummyMediaPlayerInfo (no media sessions), found on the class path.
    private static MediaPlayerInfo platform() {
        try {
            return (MediaPlayerInfo) Class.forName("dev.brarorel.mediaplayerinfo.impl.DummyMediaPlayerInfo").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
