/*
 * Implements MediaPlayerInfo with no backing player, so it never reports any sessions.
 */
package dev.brarorel.mediaplayerinfo.impl;

import dev.brarorel.mediaplayerinfo.IMediaSession;
import dev.brarorel.mediaplayerinfo.MediaPlayerInfo;

import java.util.Collections;
import java.util.List;

public class DummyMediaPlayerInfo implements MediaPlayerInfo {
    @Override
    public List<IMediaSession> getMediaSessions() {
        // Returns the shared immutable empty list, so callers cannot add to it.
        return Collections.emptyList();
    }
}
