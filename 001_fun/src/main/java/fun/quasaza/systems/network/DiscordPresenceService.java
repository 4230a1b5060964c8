package fun.quasaza.systems.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide singleton. One daemon thread polls every 15 s, connects lazily, and republishes
 * only when the role changes or 2 minutes have passed.
 */
public final class DiscordPresenceService {
    private static final Logger LOGGER = LoggerFactory.getLogger("cryem/DiscordRPC");
    private static final long APPLICATION_ID = 0L;
    /**
     * Taken once at class load, in Unix seconds. The shown elapsed time therefore covers the whole
     * session, even across reconnects.
     */
    private static final long STARTED_AT = System.currentTimeMillis() / 1000L;
    private static final long REPUBLISH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(2L);
    private static final DiscordPresenceService INSTANCE = new DiscordPresenceService();

    private final AtomicBoolean started = new AtomicBoolean();
    /**
     * A daemon thread, so it never keeps the JVM alive.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "cryem-DiscordRPC");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * These fields are volatile because the scheduler thread and the caller of stop() both touch
     * them.
     */
    private volatile DiscordPipe pipe;
    private volatile String lastRole;
    private volatile long lastActivityUpdateAt;

    private DiscordPresenceService() {
    }

    public static DiscordPresenceService getInstance() {
        return INSTANCE;
    }

    public void start() {
        // Only the first call schedules the task; later calls return at once.
        if (!this.started.compareAndSet(false, true)) {
            return;
        }
        LOGGER.info("Starting Discord Rich Presence");
        // A fixed delay starts the next run 15 s after the previous one ends, so slow pipe I/O
        // never overlaps runs.
        this.scheduler.scheduleWithFixedDelay(this::refreshOrReconnectSafely, 0L, 15L, TimeUnit.SECONDS);
    }

    private void refreshOrReconnectSafely() {
        // A run may still be under way after stop(), so this check makes it exit.
        if (!this.started.get()) {
            return;
        }
        try {
            DiscordPipe current = this.pipe;
            if (current == null) {
                current = DiscordPipe.connect(APPLICATION_ID);
                this.pipe = current;
                // A fresh connection clears the cache, so the activity is published on the new
                // pipe at once.
                this.lastRole = null;
                this.lastActivityUpdateAt = 0L;
                LOGGER.info("Discord Rich Presence connected through {}", current.path());
            }
            String role = RemoteConfig.getInstance().getLauncherRole();
            long now = System.currentTimeMillis();
            // Skips unchanged roles until 120000 ms have passed. At 15 s per poll, that is about
            // one publish every 8 runs.
            if (role.equals(this.lastRole) && now - this.lastActivityUpdateAt < REPUBLISH_INTERVAL_MS) {
                return;
            }
            current.publish(role);
            this.lastRole = role;
            this.lastActivityUpdateAt = System.currentTimeMillis();
            LOGGER.info("Discord Rich Presence activity published");
        } catch (Throwable error) {
            closePipe();
            this.lastRole = null;
            this.lastActivityUpdateAt = 0L;
            LOGGER.debug("Discord RPC unavailable: {}", rootMessage(error));
        }
    }

    public void stop() {
        if (!this.started.compareAndSet(true, false)) {
            return;
        }
        // shutdownNow interrupts a running task before the pipe is closed.
        this.scheduler.shutdownNow();
        closePipe();
    }

    private void closePipe() {
        DiscordPipe current = this.pipe;
        // The field is cleared before closing, so a concurrent run reconnects instead of reusing
        // this pipe.
        this.pipe = null;
        if (current == null) {
            return;
        }
        try {
            current.close();
        } catch (Throwable ignored) {
            // Ошибка закрытия пайпа игнорируется.
        }
    }

    private static String rootMessage(Throwable error) {
        Throwable current = error;
        // Logs the innermost cause only.
        while (current.getCause() != null) {
            current = current.getCause();
        }
        return current.toString();
    }

    private static final class DiscordPipe implements AutoCloseable {
        /**
         * Discord IPC opcodes. The 1 MiB cap bounds the buffer allocated from a frame's length
         * field.
         */
        private static final int OP_HANDSHAKE = 0;
        private static final int OP_FRAME = 1;
        private static final int OP_CLOSE = 2;
        private static final int OP_PING = 3;
        private static final int OP_PONG = 4;
        private static final int MAX_PAYLOAD_BYTES = 1024 * 1024;

        private final String path;
        private final RandomAccessFile file;

        private DiscordPipe(String path, RandomAccessFile file) {
            this.path = path;
            this.file = file;
        }

        static DiscordPipe connect(long applicationId) throws IOException {
            IOException lastError = null;
            // Tries discord-ipc-0 through 9 in order and keeps the first that answers READY. A
            // pipe that fails is closed before trying the next.
            for (int index = 0; index < 10; index++) {
                String path = "\\\\.\\pipe\\discord-ipc-" + index;
                RandomAccessFile file = null;
                try {
                    file = new RandomAccessFile(path, "rw");
                    DiscordPipe pipe = new DiscordPipe(path, file);
                    JsonObject handshake = new JsonObject();
                    handshake.addProperty("v", 1);
                    // The id is sent as an unsigned decimal string, so values above Long.MAX_VALUE
                    // stay correct.
                    handshake.addProperty("client_id", Long.toUnsignedString(applicationId));
                    pipe.writeFrame(OP_HANDSHAKE, handshake);
                    // This read answers pings that arrive before the handshake reply.
                    Frame response = pipe.readApplicationFrame();
                    if (response.opcode() != OP_FRAME) {
                        throw new IOException("Unexpected Discord handshake opcode " + response.opcode());
                    }
                    String event = string(response.payload(), "evt");
                    if (!"READY".equals(event)) {
                        throw new IOException("Discord handshake rejected: " + response.payload());
                    }
                    return pipe;
                } catch (IOException error) {
                    lastError = error;
                    if (file != null) {
                        try {
                            file.close();
                        } catch (IOException ignored) {
                            // Перебор продолжается на следующем стандартном IPC-пайпе Discord.
                        }
                    }
                }
            }
            throw lastError == null ? new IOException("Discord IPC pipe not found") : lastError;
        }

        void publish(String role) throws IOException {
            JsonObject timestamps = new JsonObject();
            timestamps.addProperty("start", STARTED_AT);

            JsonObject assets = new JsonObject();
            assets.addProperty("large_image", "icon");
            assets.addProperty("large_text", "cryem");

            JsonObject activity = new JsonObject();
            activity.addProperty("type", 0);
            activity.addProperty("details", "Build: 2.6");
            activity.addProperty("state", "Role: " + role);
            activity.add("timestamps", timestamps);
            activity.add("assets", assets);

            JsonArray buttons = new JsonArray();
            buttons.add(button("Site", "https://client-site.example"));
            buttons.add(button("Telegram", "https://t.me/client_channel"));
            activity.add("buttons", buttons);

            JsonObject args = new JsonObject();
            // The pid ties the activity to this process.
            args.addProperty("pid", ProcessHandle.current().pid());
            args.add("activity", activity);

            JsonObject command = new JsonObject();
            command.addProperty("cmd", "SET_ACTIVITY");
            command.add("args", args);
            command.addProperty("nonce", UUID.randomUUID().toString());
            writeFrame(OP_FRAME, command);

            Frame response = readApplicationFrame();
            if (response.opcode() != OP_FRAME) {
                throw new IOException("Unexpected Discord activity opcode " + response.opcode());
            }
            // Only an explicit ERROR event fails; any other reply is accepted.
            if ("ERROR".equals(string(response.payload(), "evt"))) {
                throw new IOException("Discord rejected activity: " + response.payload());
            }
        }

        private Frame readApplicationFrame() throws IOException {
            while (true) {
                Frame frame = readFrame();
                // Pings are answered with their own payload and reading goes on. A close frame
                // raises an IOException, so the caller drops the pipe.
                if (frame.opcode() == OP_PING) {
                    writeFrame(OP_PONG, frame.payload());
                    continue;
                }
                if (frame.opcode() == OP_CLOSE) {
                    throw new IOException("Discord closed IPC: " + frame.payload());
                }
                return frame;
            }
        }

        private Frame readFrame() throws IOException {
            byte[] header = new byte[8];
            this.file.readFully(header);
            // The header is two little-endian ints, opcode then length. A 27-byte payload makes a
            // 35-byte frame.
            ByteBuffer headerBuffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int opcode = headerBuffer.getInt();
            int length = headerBuffer.getInt();
            // Checked before allocating. A length above 2^31 reads as negative and is rejected
            // here.
            if (length < 0 || length > MAX_PAYLOAD_BYTES) {
                throw new IOException("Invalid Discord IPC payload length " + length);
            }
            byte[] payload = new byte[length];
            this.file.readFully(payload);
            JsonObject json;
            try {
                // An empty payload yields an empty object. Malformed or non-object JSON is
                // rewrapped, so callers handle only IOException.
                json = length == 0
                        ? new JsonObject()
                        : JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException error) {
                throw new IOException("Invalid Discord IPC JSON", error);
            }
            return new Frame(opcode, json);
        }

        private void writeFrame(int opcode, JsonObject payload) throws IOException {
            byte[] bytes = payload.toString().getBytes(StandardCharsets.UTF_8);
            // Header and body go out in one write. A 20-byte payload gives a 28-byte write.
            ByteBuffer frame = ByteBuffer.allocate(8 + bytes.length).order(ByteOrder.LITTLE_ENDIAN);
            frame.putInt(opcode);
            frame.putInt(bytes.length);
            frame.put(bytes);
            this.file.write(frame.array());
        }

        String path() {
            return this.path;
        }

        @Override
        public void close() throws IOException {
            // The close frame is best effort, and the finally block always releases the handle.
            try {
                JsonObject close = new JsonObject();
                close.addProperty("code", 1000);
                close.addProperty("message", "Client shutting down");
                writeFrame(OP_CLOSE, close);
            } catch (IOException ignored) {
                // Дескриптор в любом случае освобождается ниже.
            } finally {
                this.file.close();
            }
        }

        private static JsonObject button(String label, String url) {
            JsonObject button = new JsonObject();
            button.addProperty("label", label);
            button.addProperty("url", url);
            return button;
        }

        private static String string(JsonObject object, String key) {
            // A missing or null key gives "", so the event comparisons never see null.
            return object != null && object.has(key) && !object.get(key).isJsonNull()
                    ? object.get(key).getAsString()
                    : "";
        }

        private record Frame(int opcode, JsonObject payload) {
        }
    }
}
