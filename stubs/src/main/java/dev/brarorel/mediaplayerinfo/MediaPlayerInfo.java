// Stand-in for the MediaPlayerInfo library's MediaPlayerInfo: only the members this project calls.
package dev.brarorel.mediaplayerinfo;

public interface MediaPlayerInfo {
}
