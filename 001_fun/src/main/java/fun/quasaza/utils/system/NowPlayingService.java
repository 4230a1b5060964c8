/*
 * Polls the system's media sessions on a background daemon thread and caches a snapshot that
 * callers read through getNowPlaying, whose first call starts the poller. Each poll picks the
 * first session that is playing, or else the first that has any media, and turns it into a
 * TrackInfo. It also stores that session in activeSession, so that previous, playPause and next
 * act on the track last shown. A LinkageError from the native library disables media-session
 * support, and any other failure yields EMPTY. Both debug logs write only when their content
 * changes.
 */
package fun.quasaza.utils.system;

import dev.brarorel.mediaplayerinfo.IMediaSession;
import dev.brarorel.mediaplayerinfo.MediaInfo;
import dev.brarorel.mediaplayerinfo.MediaPlayerInfo;

import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NowPlayingService {

	/**
	 * Snapshot of one poll, where position and duration share a unit that progressAt treats as
	 * seconds, and sampledAtMs is the wall-clock time of the read.
	 */
	public record TrackInfo(
			boolean active,
			String title,
			String artist,
			boolean isPlaying,
			long position,
			long duration,
			long sampledAtMs,
			boolean hasArtwork,
			byte[] artworkPng
	) {
		public String text() {
			// A null or blank artist gives the title alone, otherwise "artist - title".
			return artist == null || artist.isBlank() ? title : artist + " - " + title;
		}

		public float progress() {
			return progressAt(System.currentTimeMillis());
		}

		/**
		 * Extrapolates a playing track from its sample time, for example position 30, duration 120
		 * and a sample taken 6000 ms ago give 36/120 = 0.3, and the result is clamped to 0..1.
		 */
		float progressAt(long nowMillis) {
			if (duration <= 0L) {
				return 0.0f;
			}
			double current = position;
			if (isPlaying && sampledAtMs > 0L) {
				current += Math.max(0L, nowMillis - sampledAtMs) / 1000.0;
			}
			return Math.max(0.0f, Math.min(1.0f, (float) (current / duration)));
		}
	}

	private static final Logger LOGGER = LoggerFactory.getLogger("NowPlaying");
	/**
	 * Shared sentinel returned whenever there is no usable session, and its active flag is false.
	 */
	private static final TrackInfo EMPTY = new TrackInfo(false, "", "", false, 0L, 0L, 0L, false, null);

	private static volatile TrackInfo cached = EMPTY;
	private static volatile IMediaSession activeSession;
	private static volatile boolean booted;
	private static volatile String lastMediaDebug = "";
	private static volatile String lastFailureDebug = "";

	private static final long POLL_INTERVAL = 1200L;
	/**
	 * Exits for good once support becomes unavailable, clearing both the cache and the session
	 * target first.
	 */
	private static final Thread TRACKER = new Thread(() -> {
		while (!Thread.currentThread().isInterrupted()) {
			if (!MediaSessionSupport.isAvailable()) {
				cached = EMPTY;
				activeSession = null;
				return;
			}
			try {
				cached = read();
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				return;
			} catch (Throwable t) {
				LOGGER.warn("poll fail: {}", t.toString());
			}
		}
	}, "NowPlaying");

	static {
		TRACKER.setDaemon(true);
	}

	private NowPlayingService() {
	}

	public static TrackInfo getNowPlaying() {
		// booted never resets, so if support is unavailable on the first call the poller is never
		// started later, and until the first poll finishes callers see EMPTY.
		if (!booted) {
			booted = true;
			if (MediaSessionSupport.isAvailable()) {
				TRACKER.start();
				LOGGER.warn("MediaSession polling started");
			}
		}
		return cached;
	}

	public static void previous() {
		control(IMediaSession::previous);
	}

	public static void playPause() {
		control(IMediaSession::playPause);
	}

	public static void next() {
		control(IMediaSession::next);
	}

	private static void control(Consumer<IMediaSession> action) {
		// Reads the volatile field once, so a concurrent clear by the poller cannot null it
		// between the check and the call.
		IMediaSession session = activeSession;
		if (session == null || !MediaSessionSupport.isAvailable()) {
			return;
		}
		try {
			action.accept(session);
		} catch (LinkageError le) {
			activeSession = null;
			MediaSessionSupport.disable("native media library failed to link: " + le);
		} catch (Throwable t) {
			debugFailure(t);
		}
	}

	private static TrackInfo read() {
		if (!MediaSessionSupport.isAvailable()) {
			activeSession = null;
			return EMPTY;
		}
		try {
			List<IMediaSession> sessions = fetchSessions();
			if (sessions == null || sessions.isEmpty()) {
				activeSession = null;
				return EMPTY;
			}

			// Prefers a session that is currently playing, then falls back to the first one that
			// has any media.
			IMediaSession best = null;
			for (IMediaSession s : sessions) {
				if (s == null) continue;
				MediaInfo m = s.getMedia();
				if (m != null && m.isPlaying()) { best = s; break; }
			}
			if (best == null) {
				for (IMediaSession s : sessions) {
					if (s == null || s.getMedia() == null) continue;
					best = s; break;
				}
			}
			if (best == null) {
				activeSession = null;
				return EMPTY;
			}

			MediaInfo media = best.getMedia();
			if (media == null) {
				activeSession = null;
				return EMPTY;
			}

			String title = safe(media.getTitle());
			String artist = safe(media.getArtist());
			if (title.isBlank() && artist.isBlank()) {
				activeSession = null;
				return EMPTY;
			}
			String text = artist.isEmpty() ? title : artist + " - " + title;
			byte[] artwork = media.getArtworkPng();
			debugMedia(text, best.getOwner(), artwork);
			activeSession = best;
			// Stamps the current time so progress() can advance a playing track between polls, and
			// negative native values are clamped to 0.
			return new TrackInfo(true, title, artist, media.isPlaying(), Math.max(0L, media.getPosition()),
					Math.max(0L, media.getDuration()), System.currentTimeMillis(),
					artwork != null && artwork.length > 0, artwork);
		} catch (LinkageError le) {
			activeSession = null;
			MediaSessionSupport.disable("native media library failed to link: " + le);
			return EMPTY;
		} catch (Throwable t) {
			activeSession = null;
			debugFailure(t);
			return EMPTY;
		}
	}

	private static List<IMediaSession> fetchSessions() {
		MediaSessionSupport.armProbe();
		try {
			return MediaPlayerInfo.INSTANCE.getMediaSessions();
		} finally {
			// Runs even when the native call throws, so the probe is confirmed on every path.
			MediaSessionSupport.confirmNativeCall();
		}
	}

	private static void debugMedia(String text, String owner, byte[] artwork) {
		// Uses -1 for missing artwork so it logs differently from an empty array, and the key
		// makes repeated polls of the same track log once.
		int artworkLength = artwork == null ? -1 : artwork.length;
		String key = text + "|" + safe(owner) + "|" + artworkLength;
		if (!key.equals(lastMediaDebug)) {
			lastMediaDebug = key;
			LOGGER.warn("track='{}' owner='{}' artwork_bytes={}", text, safe(owner), artworkLength);
		}
	}

	private static void debugFailure(Throwable t) {
		// Logs a failure only when its class or message differs from the previous one, so a
		// repeating error does not flood the log.
		String key = t.getClass().getName() + ":" + t.getMessage();
		if (!key.equals(lastFailureDebug)) {
			lastFailureDebug = key;
			LOGGER.warn("poll read fail", t);
		}
	}

	private static String safe(String s) {
		return s == null ? "" : s.trim();
	}
}
