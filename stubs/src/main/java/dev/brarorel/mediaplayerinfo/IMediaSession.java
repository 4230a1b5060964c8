// Stand-in for the MediaPlayerInfo library's IMediaSession: one player's media session and its transport controls.
package dev.brarorel.mediaplayerinfo;

public interface IMediaSession {
    MediaInfo getMedia();

    String getOwner();

    void previous();

    void playPause();

    void next();
}
