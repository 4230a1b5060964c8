/*
 * Keeps other players' cosmetic selections and shared graffiti in step with a remote HTTP service
 * for a Fabric client. The game loop calls tick, which publishes the local selection, sends
 * jittered heartbeats and queries the service for the sorted list of nearby players. It queries
 * when the roster changes, when a refresh is forced, or when ten minutes have passed; results land
 * in the shared remote map that entryFor and entryForEntity read. A long-running eventLoop on the
 * io pool holds a server-sent events stream whose messages update that map, graffiti and revision
 * counters that can force new queries. Atomic flags keep at most one cosmetic query and one
 * graffiti drain running, and the event context revision lets tick tear down and reopen the stream
 * when the server or dimension changes.
 */
package dev.pulse.cosmetics;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_742;

/**
 * Singleton whose state is touched both from the client thread (tick, entryFor, tasks passed to
 * client.execute) and from io threads, which is why several fields are volatile, atomic or held in
 * a concurrent map.
 */
public final class PulseOnlineCosmetics {
	private static final PulseOnlineCosmetics INSTANCE = new PulseOnlineCosmetics();
	private static final String DEFAULT_API = "https://cosmetics-api.example";
	private static final long QUERY_FALLBACK_MS = 600000L;
	private static final int EVENT_READ_TIMEOUT_MS = 40000;
	private static final int MAX_QUERY_PLAYERS = 200;
	private static final String[] SYNC_CATEGORIES = new String[]{"WINGS", "CAPE", "HAT", "BODYWEAR", "PET"};
	/**
	 * Two daemon threads: eventLoop occupies one for as long as it runs, so heartbeats, publishes,
	 * queries and scheduled tasks share the other; daemon status lets the JVM exit without
	 * shutting the pool down.
	 */
	private final ScheduledExecutorService io = Executors.newScheduledThreadPool(2, r -> {
		Thread t = new Thread(r, "pulse-online-cosmetics");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Keyed by player UUID and written both by query tasks on io threads and by event tasks on the
	 * client thread; putIfNewer never stores the current localUuid.
	 */
	private final Map<UUID, PulseOnlineCosmetics.RemoteSelection> remote = new ConcurrentHashMap();
	private final AtomicBoolean queryInFlight = new AtomicBoolean();
	private final AtomicBoolean graffitiQueryInFlight = new AtomicBoolean();
	private final AtomicReference<PulseOnlineCosmetics.GraffitiQuery> pendingGraffitiQuery = new AtomicReference<>();
	private final AtomicBoolean eventLoopStarted = new AtomicBoolean();
	/**
	 * Bumped on every server or dimension change; eventLoop compares its snapshot against this
	 * value to detect that the stream it opened belongs to a stale context.
	 */
	private final AtomicLong eventContextRevision = new AtomicLong();
	/**
	 * Read once at construction from the config file, so the id stays the same across restarts as
	 * long as that file survives.
	 */
	private final String clientId = loadClientId();
	/**
	 * Trailing slashes are stripped so paths that begin with "/" join without doubling; a value
	 * ending in "//" loses both.
	 */
	private final String apiBase = System.getProperty("pulse.cosmetics.api", "https://cosmetics-api.example").replaceAll("/+$", "");
	private UUID localUuid;
	private String rosterFingerprint = "";
	private long lastRosterCheck;
	private long lastQuery;
	private long nextHeartbeat;
	private volatile String graffitiContext = "";
	private long lastGraffitiQuery;
	private volatile long lastCosmeticRevision;
	private volatile long lastGraffitiRevision;
	private volatile boolean forceRefresh = true;
	private volatile boolean publishOnJoin = true;
	private volatile String eventServerKey;
	private volatile String eventDimension;
	/**
	 * Published so updateEventContext on the client thread can disconnect the stream that
	 * eventLoop is blocked reading.
	 */
	private volatile HttpURLConnection activeEventConnection;
	/**
	 * Only read and replaced inside the synchronized publishLocalState.
	 */
	private ScheduledFuture<?> pendingPublish;

	private PulseOnlineCosmetics() {
	}

	public static PulseOnlineCosmetics getInstance() {
		return INSTANCE;
	}

	public void start() {
		// tick calls start on every frame; the compare-and-set submits eventLoop exactly once.
		if (this.eventLoopStarted.compareAndSet(false, true)) {
			this.io.execute(this::eventLoop);
		}
	}

	public void tick(class_310 client) {
		this.start();
		// All three of client, client.field_1724 and client.field_1687 must be non-null; otherwise
		// the else branch resets the session state.
		if (client != null && client.field_1724 != null && client.field_1687 != null) {
			UUID current = client.field_1724.method_5667();
			// A new local UUID (first in-world tick or a switch) clears the fingerprint and
			// arranges an immediate publish, query and heartbeat.
			if (!current.equals(this.localUuid)) {
				this.localUuid = current;
				this.rosterFingerprint = "";
				this.publishOnJoin = true;
				this.forceRefresh = true;
				this.nextHeartbeat = 0L;
			}

			if (this.publishOnJoin) {
				this.publishOnJoin = false;
				this.publishLocalState();
			}

			long now = System.currentTimeMillis();
			if (now >= this.nextHeartbeat) {
				// nextLong's upper bound is exclusive, so the next heartbeat falls between 75000
				// and 105000 ms from now inclusive.
				this.nextHeartbeat = now + ThreadLocalRandom.current().nextLong(75000L, 105001L);
				this.io.execute(this::postHeartbeat);
			}

			// Unless forced, the roster is rechecked at most every 2 s; this early return also
			// skips the event-context and graffiti steps below.
			if (!this.forceRefresh && now - this.lastRosterCheck < 2000L) {
				return;
			}

			this.lastRosterCheck = now;
			List<UUID> players = this.loadedPlayerUuids(client);
			String fingerprint = players.toString();
			boolean rosterChanged = !fingerprint.equals(this.rosterFingerprint);
			// Example: same roster, no force, lastQuery 600000 ms ago gives a query. The
			// fingerprint is stored before the query finishes.
			if (this.forceRefresh || rosterChanged || now - this.lastQuery >= 600000L) {
				this.forceRefresh = false;
				this.rosterFingerprint = fingerprint;
				this.query(players);
				if (rosterChanged) {
					// Re-query shortly after a roster change to pick up late state updates.
					this.io.schedule(() -> {
						this.forceRefresh = true;
						return true;
					}, 2L, TimeUnit.SECONDS);
				}
			}

			String serverKey = SharedWorldKey.get(client);
			String dimension = SharedWorldKey.dimension(client);
			this.updateEventContext(serverKey, dimension);
			// If either part is null the string contains "null", but the guard below needs both
			// parts non-null before querying. Setting lastGraffitiQuery to 0 elsewhere makes the
			// ten-minute test pass.
			String context = serverKey + "|" + dimension;
			if (serverKey != null && dimension != null && (!context.equals(this.graffitiContext) || now - this.lastGraffitiQuery >= 600000L)) {
				this.graffitiContext = context;
				this.queryGraffiti(serverKey, dimension);
			}
		} else {
			// Out of a world: drop every remote selection, clear the graffiti context and the
			// stream's graffiti parameters, and arrange a publish for the next join.
			this.localUuid = null;
			this.rosterFingerprint = "";
			this.remote.clear();
			this.graffitiContext = "";
			this.publishOnJoin = true;
			this.updateEventContext(null, null);
		}
	}

	/**
	 * Debounce: each call cancels the pending post and schedules a new one 150 ms out, so a burst
	 * of changes sends one request; cancel(false) does not interrupt a post that has already
	 * started.
	 */
	public synchronized void publishLocalState() {
		if (this.pendingPublish != null) {
			this.pendingPublish.cancel(false);
		}

		this.pendingPublish = this.io.schedule(this::postLocalState, 150L, TimeUnit.MILLISECONDS);
	}

	/**
	 * Returns null unless the id resolves to a class_742 for which method_5767() is false. The
	 * local player reads its own CosmeticSelection, and other players go through showOther and
	 * then the remote map.
	 */
	public CosmeticEntry entryForEntity(int entityId, CosmeticCategory category) {
		class_310 client = class_310.method_1551();
		if (client != null && client.field_1687 != null && client.field_1724 != null) {
			class_1297 entity = client.field_1687.method_8469(entityId);
			if (!(entity instanceof class_742 player)) {
				return null;
			} else if (player.method_5767()) {
				return null;
			} else if (player == client.field_1724) {
				return CosmeticSelection.getEntry(category);
			} else if (!CosmeticDisplaySettings.showOther(category)) {
				return null;
			} else {
				return this.entryFor(player.method_5667(), category);
			}
		} else {
			return null;
		}
	}

	/**
	 * A stored id is shown only if the catalog knows it and its category matches. Example: ids
	 * [-1, 7, -1, -1, -1] for CAPE looks up byId(7) and returns it only when that entry's category
	 * is CAPE.
	 */
	public CosmeticEntry entryFor(UUID uuid, CosmeticCategory category) {
		PulseOnlineCosmetics.RemoteSelection selection = this.remote.get(uuid);
		if (selection != null && selection.equipped) {
			int id = selection.id(category);
			CosmeticEntry entry = CosmeticCatalog.byId(id);
			return entry != null && entry.category() == category ? entry : null;
		} else {
			return null;
		}
	}

	/**
	 * Does nothing unless every positional argument and localUuid are set. localUuid is copied
	 * before the task runs, so a later change in tick does not alter the body; graffitiId is only
	 * sent for "upsert".
	 */
	public void publishGraffiti(final String action, final String serverKey, final String dimension, final class_2338 pos, final class_2350 face, final int graffitiId) {
		if (serverKey != null && dimension != null && pos != null && face != null && this.localUuid != null) {
			final UUID playerUuid = this.localUuid;
			this.io.execute(() -> {
				JsonObject body = new JsonObject();
				body.addProperty("clientId", this.clientId);
				body.addProperty("playerUuid", playerUuid.toString());
				body.addProperty("action", action);
				body.addProperty("serverKey", serverKey);
				body.addProperty("dimension", dimension);
				body.addProperty("x", pos.method_10263());
				body.addProperty("y", pos.method_10264());
				body.addProperty("z", pos.method_10260());
				body.addProperty("face", face.method_10151());
				if ("upsert".equals(action)) {
					body.addProperty("graffitiId", graffitiId);
				}

				try {
					this.request("/api/graffiti/state", body);
				} catch (Throwable ignored) {
					// A failed write reloads the area's graffiti from the service; zeroing the
					// timestamp also lets tick's ten-minute test pass.
					this.lastGraffitiQuery = 0L;
					this.queryGraffiti(serverKey, dimension);
				}
			});
		}
	}

	/**
	 * The username is added only when client.field_1724 exists; failures are dropped and the next
	 * attempt follows tick's schedule.
	 */
	private void postHeartbeat() {
		class_310 client = class_310.method_1551();
		JsonObject body = new JsonObject();
		body.addProperty("clientId", this.clientId);
		if (client != null && client.field_1724 != null) {
			body.addProperty("username", client.field_1724.method_5477().getString());
		}

		body.addProperty("modVersion", "1.0.0");
		body.addProperty("gameVersion", "1.21.4");

		try {
			this.request("/api/pulse-cosmetics/heartbeat", body);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * When client.field_1724 is missing or the request fails, publishOnJoin is set so the next
	 * in-world tick publishes again.
	 */
	private void postLocalState() {
		class_310 client = class_310.method_1551();
		if (client == null || client.field_1724 == null) {
			this.publishOnJoin = true;
			return;
		}

		JsonObject body = new JsonObject();
		body.addProperty("clientId", this.clientId);
		body.addProperty("playerUuid", client.field_1724.method_5667().toString());
		body.addProperty("source", "pulse");
		body.addProperty("cosmetic", this.encodeLocal());
		body.addProperty("equipped", this.hasAnyLocalSelection());

		try {
			this.request("/api/cosmetics/state", body);
		} catch (Throwable ignored) {
			this.publishOnJoin = true;
		}
	}

	/**
	 * Fixed order WINGS, CAPE, HAT, BODYWEAR, PET: ids 3, -1, -1, 12, -1 become "3|-1|-1|12|-1",
	 * which decode and RemoteSelection.id read back by position.
	 */
	private String encodeLocal() {
		return String.join("|",
				Integer.toString(CosmeticSelection.get(CosmeticCategory.WINGS)),
				Integer.toString(CosmeticSelection.get(CosmeticCategory.CAPE)),
				Integer.toString(CosmeticSelection.get(CosmeticCategory.HAT)),
				Integer.toString(CosmeticSelection.get(CosmeticCategory.BODYWEAR)),
				Integer.toString(CosmeticSelection.get(CosmeticCategory.PET)));
	}

	/**
	 * Any id of 0 or above counts as equipped; negative ids count as no selection here.
	 */
	private boolean hasAnyLocalSelection() {
		return CosmeticSelection.get(CosmeticCategory.WINGS) >= 0
				|| CosmeticSelection.get(CosmeticCategory.CAPE) >= 0
				|| CosmeticSelection.get(CosmeticCategory.HAT) >= 0
				|| CosmeticSelection.get(CosmeticCategory.BODYWEAR) >= 0
				|| CosmeticSelection.get(CosmeticCategory.PET) >= 0;
	}

	/**
	 * An empty roster clears the map without a request. If a query is already in flight, this call
	 * returns without sending and the list is not queued.
	 */
	private void query(List<UUID> players) {
		if (players.isEmpty()) {
			this.remote.clear();
		} else if (this.queryInFlight.compareAndSet(false, true)) {
			// Gives the io task a fixed snapshot that it both sends and checks against after the
			// response.
			List<UUID> requested = List.copyOf(players);
			this.io.execute(() -> {
				try {
					JsonObject body = new JsonObject();
					JsonArray ids = new JsonArray();
					requested.forEach(uuid -> ids.add(uuid.toString()));
					body.add("playerUuids", ids);
					JsonArray sources = new JsonArray();
					sources.add("pulse");
					body.add("sources", sources);
					JsonArray states = this.request("/api/cosmetics/query", body).getAsJsonArray("states");
					Set<UUID> returned = new HashSet();
					if (states != null) {
						for (JsonElement element : states) {
							if (element.isJsonObject()) {
								JsonObject state = element.getAsJsonObject();
								// States with no source field, or with source "pulse", are
								// accepted; others are skipped and so count as not returned below.
								if (!state.has("source") || "pulse".equals(state.get("source").getAsString())) {
									UUID uuid = UUID.fromString(state.get("playerUuid").getAsString());
									returned.add(uuid);
									// putIfNewer keeps the later updatedAt, so a query answer
									// older than an event already applied does not overwrite it.
									this.putIfNewer(
											uuid,
											decode(
													state.get("cosmetic").getAsString(),
													state.get("equipped").getAsBoolean(),
													state.get("updatedAt").getAsLong()
											)
									);
								}
							}
						}
					}

					// Players the server no longer reports have nothing equipped.
					requested.stream().filter(uuid -> !returned.contains(uuid)).forEach(this.remote::remove);
					// Only a successful query moves lastQuery; while it stays 0 or over ten
					// minutes old, tick retries at each 2 s roster check.
					this.lastQuery = System.currentTimeMillis();
				} catch (Throwable ignored) {
				} finally {
					// Runs on success or any throwable, so later ticks can query again.
					this.queryInFlight.set(false);
				}
			});
		}
	}

	/**
	 * The pending slot holds one query; a newer call overwrites an unsent one, so only the latest
	 * context is fetched.
	 */
	private void queryGraffiti(String serverKey, String dimension) {
		this.pendingGraffitiQuery.set(new PulseOnlineCosmetics.GraffitiQuery(serverKey, dimension));
		this.startGraffitiQueryDrain();
	}

	/**
	 * The drain takes queries until the slot is empty. After clearing the flag it checks again,
	 * because a query set between the last getAndSet and the flag reset would otherwise wait for
	 * the next call.
	 */
	private void startGraffitiQueryDrain() {
		if (this.graffitiQueryInFlight.compareAndSet(false, true)) {
			this.io.execute(() -> {
				try {
					PulseOnlineCosmetics.GraffitiQuery query;
					while ((query = this.pendingGraffitiQuery.getAndSet(null)) != null) {
						try {
							PulseOnlineCosmetics.GraffitiQuery currentQuery = query;
							JsonObject body = new JsonObject();
							body.addProperty("serverKey", currentQuery.serverKey());
							body.addProperty("dimension", currentQuery.dimension());
							JsonArray graffiti = this.request("/api/graffiti/query", body).getAsJsonArray("graffiti");
							class_310 client = class_310.method_1551();
							if (client != null) {
								// The response may lack the array, in which case graffiti is null
								// when passed on; the update itself runs on the client thread.
								client.execute(() -> GraffitiManager.replaceOnline(currentQuery.serverKey(), currentQuery.dimension(), graffiti));
							}

							this.lastGraffitiQuery = System.currentTimeMillis();
						} catch (Throwable ignored) {
						}
					}
				} finally {
					this.graffitiQueryInFlight.set(false);
					if (this.pendingGraffitiQuery.get() != null) {
						this.startGraffitiQueryDrain();
					}
				}
			});
		}
	}

	// Server-sent events subscription; reconnects with exponential backoff on failure.
	private void eventLoop() {
		// Backoff starts at 2 s and doubles per consecutive failure up to 60 s (2, 4, 8, 16, 32,
		// 60), each sleep adding up to 500 ms of jitter.
		long retry = 2000L;

		while (!Thread.currentThread().isInterrupted()) {
			HttpURLConnection connection = null;
			// The revision is read before the server and dimension, so a change that races with
			// these reads is caught by the check after open.
			long contextRevision = this.eventContextRevision.get();
			String subscribedServer = this.eventServerKey;
			String subscribedDimension = this.eventDimension;

			try {
				String path = "/api/events?clientId=" + URLEncoder.encode(this.clientId, StandardCharsets.UTF_8);
				if (subscribedServer != null && subscribedDimension != null) {
					path = path + "&graffitiServerKey=" + URLEncoder.encode(subscribedServer, StandardCharsets.UTF_8)
							+ "&graffitiDimension=" + URLEncoder.encode(subscribedDimension, StandardCharsets.UTF_8);
				}

				connection = this.open(path, "GET");
				this.activeEventConnection = connection;
				// If the context changed while opening, the loop goes straight round with the new
				// parameters; finally disconnects and clears the reference.
				if (contextRevision != this.eventContextRevision.get()) {
					connection.disconnect();
				} else {
					// Replaces open's 15 s read timeout; a stream silent for 40 s throws and takes
					// the backoff path.
					connection.setReadTimeout(40000);
					if (connection.getResponseCode() != 200) {
						throw new IOException("HTTP " + connection.getResponseCode());
					}

					retry = 2000L;
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));

					try {
						String event = null;
						String data = null;

						String line;
						// Server-sent events parsing: event: and data: lines set fields, and a
						// blank line dispatches them. A later data: line replaces an earlier one.
						// When the stream ends normally, the loop reconnects without sleeping.
						while ((line = reader.readLine()) != null) {
							if (line.startsWith("event:")) {
								event = line.substring(6).trim();
							} else if (line.startsWith("data:")) {
								data = line.substring(5).trim();
							} else if (line.isEmpty()) {
								// A payload that fails to parse throws out of this loop, closing
								// the stream and going through backoff.
								if ("pulse_cosmetic".equals(event) && data != null) {
									JsonObject payload = JsonParser.parseString(data).getAsJsonObject();
									this.noteRevision(payload, false);
									this.acceptEvent(payload);
								} else if ("pulse_graffiti".equals(event) && data != null) {
									JsonObject payload = JsonParser.parseString(data).getAsJsonObject();
									this.noteRevision(payload, true);
									this.acceptGraffitiEvent(payload);
								} else if ("hello".equals(event)) {
									this.forceRefresh = true;
									this.lastGraffitiQuery = 0L;
								} else if ("ping".equals(event) && data != null) {
									this.acceptCheckpoint(JsonParser.parseString(data).getAsJsonObject());
								}

								event = null;
								data = null;
							}
						}
					} finally {
						reader.close();
					}
				}
			} catch (Throwable ignored) {
				// A failure caused by a context change (updateEventContext disconnecting)
				// reconnects at once with backoff reset; any other failure sleeps, and an
				// interrupt during the sleep ends the loop.
				if (contextRevision == this.eventContextRevision.get()) {
					try {
						Thread.sleep(retry + ThreadLocalRandom.current().nextLong(500L));
					} catch (InterruptedException stop) {
						Thread.currentThread().interrupt();
						break;
					}

					retry = Math.min(60000L, retry * 2L);
					continue;
				}

				retry = 2000L;
			} finally {
				// Clears the shared reference only if nothing has replaced it since this
				// connection was opened.
				if (this.activeEventConnection == connection) {
					this.activeEventConnection = null;
				}

				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}

	/**
	 * Runs on each tick pass past the throttle and on leaving a world. Only a changed pair bumps
	 * the revision and disconnects the live stream, which makes eventLoop's blocked read fail and
	 * reopen with the new parameters.
	 */
	private void updateEventContext(String serverKey, String dimension) {
		if (!Objects.equals(this.eventServerKey, serverKey) || !Objects.equals(this.eventDimension, dimension)) {
			this.eventServerKey = serverKey;
			this.eventDimension = dimension;
			this.eventContextRevision.incrementAndGet();
			HttpURLConnection connection = this.activeEventConnection;
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Parsed on the io thread, while the map write is deferred to the client thread; events with
	 * missing or malformed fields are dropped.
	 */
	private void acceptEvent(JsonObject state) {
		try {
			UUID uuid = UUID.fromString(state.get("playerUuid").getAsString());
			PulseOnlineCosmetics.RemoteSelection decoded = decode(
					state.get("cosmetic").getAsString(), state.get("equipped").getAsBoolean(), state.get("updatedAt").getAsLong()
			);
			class_310 client = class_310.method_1551();
			if (client != null) {
				client.execute(() -> this.putIfNewer(uuid, decoded));
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Applied only if the event matches the current graffitiContext. If a graffiti query is in
	 * flight, another query for that context is queued, so a snapshot fetched before this event is
	 * followed by one fetched after it.
	 */
	private void acceptGraffitiEvent(JsonObject event) {
		class_310 client = class_310.method_1551();
		if (client != null) {
			client.execute(() -> {
				String eventContext = event.get("serverKey").getAsString() + "|" + event.get("dimension").getAsString();
				if (Objects.equals(this.graffitiContext, eventContext)) {
					GraffitiManager.acceptOnlineEvent(event);
					if (this.graffitiQueryInFlight.get()) {
						this.queryGraffiti(event.get("serverKey").getAsString(), event.get("dimension").getAsString());
					}
				}
			});
		}
	}

	/**
	 * Keeps the highest revision seen, so out-of-order events never lower it.
	 */
	private void noteRevision(JsonObject event, boolean graffiti) {
		if (event.has("revision")) {
			long revision = event.get("revision").getAsLong();
			if (graffiti) {
				this.lastGraffitiRevision = Math.max(this.lastGraffitiRevision, revision);
			} else {
				this.lastCosmeticRevision = Math.max(this.lastCosmeticRevision, revision);
			}
		}
	}

	/**
	 * Example: lastCosmeticRevision 40 and a ping carrying 42 sets it to 42 and forces a query.
	 * Graffiti revisions are checked only when no graffiti context is subscribed; a missing field
	 * throws and the ping is ignored.
	 */
	private void acceptCheckpoint(JsonObject payload) {
		try {
			JsonObject revisions = payload.getAsJsonObject("pulseRevisions");
			if (revisions == null) {
				return;
			}

			long cosmetic = revisions.get("cosmetic").getAsLong();
			long graffiti = revisions.get("graffiti").getAsLong();
			if (cosmetic > this.lastCosmeticRevision) {
				this.lastCosmeticRevision = cosmetic;
				this.forceRefresh = true;
			}

			if (this.eventServerKey == null && graffiti > this.lastGraffitiRevision) {
				this.lastGraffitiRevision = graffiti;
				this.lastGraffitiQuery = 0L;
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * A 2xx response with no body (204 or Content-Length 0) returns an empty object, and so does
	 * non-object JSON; an unknown length of -1 still reads the body. Non-2xx responses throw
	 * IOException carrying the status.
	 */
	private JsonObject request(String path, JsonObject body) throws Exception {
		HttpURLConnection connection = this.open(path, "POST");
		connection.setDoOutput(true);
		byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
		OutputStream out = connection.getOutputStream();

		try {
			out.write(payload);
		} finally {
			if (out != null) {
				out.close();
			}
		}

		int status = connection.getResponseCode();
		if (status >= 200 && status < 300) {
			if (status != 204 && connection.getContentLengthLong() != 0L) {
				try {
					Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);

					JsonObject result;
					try {
						JsonElement json = JsonParser.parseReader(reader);
						result = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
					} finally {
						if (reader != null) {
							reader.close();
						}
					}

					return result;
				} finally {
					connection.disconnect();
				}
			}

			connection.disconnect();
			return new JsonObject();
		} else {
			throw new IOException("HTTP " + status);
		}
	}

	/**
	 * Only configures the connection; connecting happens on first use. eventLoop raises the 15 s
	 * read timeout.
	 */
	private HttpURLConnection open(String path, String method) throws Exception {
		HttpURLConnection connection = (HttpURLConnection)URI.create(this.apiBase + path).toURL().openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(15000);
		connection.setRequestProperty("Accept", "application/json, text/event-stream");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("User-Agent", "Mozilla/5.0 PulseCosmetics/1.0");
		return connection;
	}

	/**
	 * The local player is excluded. The 200 cap is applied in world iteration order before
	 * sorting; sorting by string form gives the same fingerprint for the same set.
	 */
	private List<UUID> loadedPlayerUuids(class_310 client) {
		List<UUID> result = new ArrayList();

		for (class_742 player : client.field_1687.method_18456()) {
			if (player != client.field_1724) {
				result.add(player.method_5667());
				if (result.size() >= 200) {
					break;
				}
			}
		}

		result.sort(Comparator.comparing(UUID::toString));
		return result;
	}

	/**
	 * compute makes the compare and replace atomic per key, and ties go to the incoming selection.
	 */
	private void putIfNewer(UUID uuid, PulseOnlineCosmetics.RemoteSelection next) {
		if (this.localUuid == null || !this.localUuid.equals(uuid)) {
			this.remote.compute(uuid, (key, old) -> old == null || next.updatedAt >= old.updatedAt ? next : old);
		}
	}

	/**
	 * split with -1 keeps trailing empty fields. Missing or non-numeric positions stay -1 and
	 * extra parts are ignored: "5||x" becomes [5, -1, -1, -1, -1].
	 */
	private static PulseOnlineCosmetics.RemoteSelection decode(String encoded, boolean equipped, long updatedAt) {
		String[] parts = encoded == null ? new String[0] : encoded.split("\\|", -1);
		int[] ids = new int[]{-1, -1, -1, -1, -1};

		for (int i = 0; i < Math.min(ids.length, parts.length); i++) {
			try {
				ids[i] = Integer.parseInt(parts[i]);
			} catch (NumberFormatException ignored) {
			}
		}

		return new PulseOnlineCosmetics.RemoteSelection(ids, equipped, updatedAt);
	}

	/**
	 * A missing, unreadable or non-UUID clientId gets a fresh random id. Write failures are
	 * ignored, so that id then lasts only this session.
	 */
	private static String loadClientId() {
		Path file = FabricLoader.getInstance().getConfigDir().resolve("pulse_cosmetics_online.json");

		try {
			if (Files.isRegularFile(file)) {
				JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
				return UUID.fromString(root.get("clientId").getAsString()).toString();
			}
		} catch (Throwable ignored) {
		}

		String id = UUID.randomUUID().toString();

		try {
			Files.createDirectories(file.getParent());
			JsonObject root = new JsonObject();
			root.addProperty("clientId", id);
			Files.writeString(
					file,
					new GsonBuilder().setPrettyPrinting().create().toJson(root),
					StandardOpenOption.CREATE,
					StandardOpenOption.TRUNCATE_EXISTING
			);
		} catch (Throwable ignored) {
		}

		return id;
	}

	private record GraffitiQuery(String serverKey, String dimension) {
	}

	private record RemoteSelection(int[] ids, boolean equipped, long updatedAt) {
		// Index order matches the encoding produced by encodeLocal.
		int id(CosmeticCategory category) {
			// decode always builds five ids, so indices 0 to 4 are in range; any other category
			// yields -1, which CosmeticCatalog.byId receives in entryFor.
			int i = switch (category) {
				case WINGS -> 0;
				case CAPE -> 1;
				case HAT -> 2;
				case BODYWEAR -> 3;
				case PET -> 4;
				default -> -1;
			};
			return i < 0 ? -1 : this.ids[i];
		}
	}
}
