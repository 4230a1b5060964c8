// Stand-in for the MediaPlayerInfo library's MediaInfo: only the members this project calls.
package dev.brarorel.mediaplayerinfo;

public class MediaInfo {
}
