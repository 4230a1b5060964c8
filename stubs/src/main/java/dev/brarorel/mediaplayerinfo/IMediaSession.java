// Stand-in for the MediaPlayerInfo library's IMediaSession: only the members this project calls.
package dev.brarorel.mediaplayerinfo;

public interface IMediaSession {
}
