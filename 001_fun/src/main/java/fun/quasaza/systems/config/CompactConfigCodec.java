/*
 * Converts a Gson JSON tree to and from a small binary form. body first gathers every object key
 * and string value into a deduplicated table, then writes that table followed by a tagged value
 * tree that refers to strings by table index and stores counts as varints. pack wraps the body as
 * magic "EVC", a version byte, a big-endian CRC32 of the uncompressed body, and a raw deflate
 * stream. decode reverses this, checking magic, version, inflated size, checksum, table bounds and
 * nesting depth before rebuilding the tree; numbers always come back as doubles.
 */
package fun.quasaza.systems.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public final class CompactConfigCodec {
	private static final byte[] MAGIC = {'E', 'V', 'C'};
	private static final int FORMAT_VERSION = 1;
	/**
	 * Caps the inflated body at 32 MiB so a small compressed input cannot expand without limit.
	 */
	private static final int MAX_INFLATED_BYTES = 32 * 1024 * 1024;

	/**
	 * One-byte type tags written before each value; decode rejects any other tag.
	 */
	private static final int NULL = 0;
	private static final int FALSE = 1;
	private static final int TRUE = 2;
	private static final int INT = 3;
	private static final int FLOAT = 4;
	private static final int DOUBLE = 5;
	private static final int STRING = 6;
	private static final int ARRAY = 7;
	private static final int OBJECT = 8;

	private CompactConfigCodec() {
	}

	/**
	 * Needs more than eight bytes: three magic bytes, the version byte, four CRC bytes, and at
	 * least one byte of deflate data.
	 */
	public static boolean isCompact(byte[] data) {
		return data != null && data.length > MAGIC.length + 5
				&& data[0] == MAGIC[0] && data[1] == MAGIC[1] && data[2] == MAGIC[2];
	}

	/**
	 * Strings are collected in depth-first order before writing, because writeValue looks up each
	 * string's index and that lookup must already exist. ByteArrayOutputStream does not throw
	 * IOException, hence the wrap.
	 */
	public static byte[] body(JsonElement root) {
		try {
			Map<String, Integer> index = new HashMap<>();
			List<String> table = new ArrayList<>();
			collectStrings(root, index, table);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(4 * 1024);
			DataOutputStream out = new DataOutputStream(bytes);
			writeVarInt(out, table.size());
			for (String value : table) {
				byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
				writeVarInt(out, utf8.length);
				out.write(utf8);
			}
			writeValue(out, root, index);
			out.flush();
			return bytes.toByteArray();
		} catch (IOException impossible) {
			throw new IllegalStateException(impossible);
		}
	}

	public static byte[] encode(JsonElement root) {
		return pack(body(root));
	}

	// Layout: magic, version byte, big-endian CRC32 of the body, raw deflate stream.
	public static byte[] pack(byte[] body) {
		CRC32 crc = new CRC32();
		crc.update(body);
		// nowrap=true produces raw deflate without a zlib header or checksum, matching
		// Inflater(true) in decode; the CRC32 written here covers integrity instead.
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
		try {
			deflater.setInput(body);
			deflater.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, body.length / 3));
			out.write(MAGIC, 0, MAGIC.length);
			out.write(FORMAT_VERSION);
			int checksum = (int) crc.getValue();
			// write(int) keeps only the low eight bits, so these four calls emit the checksum most
			// significant byte first.
			out.write(checksum >>> 24);
			out.write(checksum >>> 16);
			out.write(checksum >>> 8);
			out.write(checksum);
			byte[] buffer = new byte[8 * 1024];
			while (!deflater.finished()) {
				int written = deflater.deflate(buffer);
				out.write(buffer, 0, written);
			}
			return out.toByteArray();
		} finally {
			// Releases the Deflater's native memory even if writing fails.
			deflater.end();
		}
	}

	public static JsonElement decode(byte[] data) throws IOException {
		if (!isCompact(data)) {
			throw new IOException("not a compact config");
		}
		if (data[3] != FORMAT_VERSION) {
			throw new IOException("unsupported compact config version " + data[3]);
		}
		int expectedCrc = ((data[4] & 0xFF) << 24) | ((data[5] & 0xFF) << 16)
				| ((data[6] & 0xFF) << 8) | (data[7] & 0xFF);
		Inflater inflater = new Inflater(true);
		byte[] body;
		try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(data, 8, data.length - 8), inflater)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
			byte[] buffer = new byte[8 * 1024];
			int read;
			while ((read = in.read(buffer)) >= 0) {
				out.write(buffer, 0, read);
				// The check runs after each chunk, so the buffer may exceed the cap by up to one 8
				// KiB read before the exception.
				if (out.size() > MAX_INFLATED_BYTES) {
					throw new IOException("compact config is too large");
				}
			}
			body = out.toByteArray();
		} finally {
			inflater.end();
		}
		CRC32 crc = new CRC32();
		crc.update(body);
		// Compared after inflating because the CRC was computed over the uncompressed body in
		// pack.
		if ((int) crc.getValue() != expectedCrc) {
			throw new IOException("compact config checksum mismatch");
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		int count = readVarInt(in);
		// Each table entry needs at least one length byte, so a count above the body length cannot
		// be valid and is rejected before allocating the array.
		if (count < 0 || count > body.length) {
			throw new IOException("corrupt string table");
		}
		String[] table = new String[count];
		for (int i = 0; i < count; i++) {
			int length = readVarInt(in);
			if (length < 0 || length > body.length) {
				throw new IOException("corrupt string");
			}
			byte[] utf8 = new byte[length];
			// readFully throws EOFException if the body ends before the declared string length.
			in.readFully(utf8);
			table[i] = new String(utf8, StandardCharsets.UTF_8);
		}
		return readValue(in, table, 0);
	}

	/**
	 * Only object keys and string primitives are interned; booleans and numbers are written
	 * inline. Any element that is not null, object or array is a JsonPrimitive in Gson.
	 */
	private static void collectStrings(JsonElement element, Map<String, Integer> index, List<String> table) {
		if (element == null || element.isJsonNull()) {
			return;
		}
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				intern(entry.getKey(), index, table);
				collectStrings(entry.getValue(), index, table);
			}
		} else if (element.isJsonArray()) {
			for (JsonElement child : element.getAsJsonArray()) {
				collectStrings(child, index, table);
			}
		} else if (element.getAsJsonPrimitive().isString()) {
			intern(element.getAsString(), index, table);
		}
	}

	private static void intern(String value, Map<String, Integer> index, List<String> table) {
		// putIfAbsent returns null only for a new string, which receives the current table size as
		// its index. For {"a":"a","b":"x"} the table becomes [a, b, x] and the repeated "a" reuses
		// index 0.
		if (index.putIfAbsent(value, table.size()) == null) {
			table.add(value);
		}
	}

	private static void writeValue(DataOutputStream out, JsonElement element, Map<String, Integer> index) throws IOException {
		if (element == null || element.isJsonNull()) {
			out.write(NULL);
			return;
		}
		if (element.isJsonObject()) {
			JsonObject object = element.getAsJsonObject();
			out.write(OBJECT);
			writeVarInt(out, object.size());
			for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
				// The index map must come from collectStrings on this same root, otherwise get
				// returns null and unboxing fails.
				writeVarInt(out, index.get(entry.getKey()));
				writeValue(out, entry.getValue(), index);
			}
			return;
		}
		if (element.isJsonArray()) {
			JsonArray array = element.getAsJsonArray();
			out.write(ARRAY);
			writeVarInt(out, array.size());
			for (JsonElement child : array) {
				writeValue(out, child, index);
			}
			return;
		}
		JsonPrimitive primitive = element.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			out.write(primitive.getAsBoolean() ? TRUE : FALSE);
		} else if (primitive.isString()) {
			out.write(STRING);
			writeVarInt(out, index.get(primitive.getAsString()));
		} else {
			// Every number goes through double, so longs beyond 2^53 lose precision before
			// encoding.
			writeNumber(out, primitive.getAsDouble());
		}
	}

	private static void writeNumber(DataOutputStream out, double value) throws IOException {
		// Exact integers (excluding -0.0) are stored as zigzag varlongs.
		if (value == Math.rint(value) && Math.abs(value) < 9_007_199_254_740_992D && (value != 0.0 || !(1.0 / value < 0.0))) {
			out.write(INT);
			long longValue = (long) value;
			writeVarLong(out, (longValue << 1) ^ (longValue >> 63));
		} else if ((float) value == value) {
			out.write(FLOAT);
			out.writeFloat((float) value);
		} else {
			out.write(DOUBLE);
			out.writeDouble(value);
		}
	}

	private static JsonElement readValue(DataInputStream in, String[] table, int depth) throws IOException {
		// The root is read at depth 0 and each array or object adds one, so input nested more than
		// 64 levels is rejected before recursion gets deep.
		if (depth > 64) {
			throw new IOException("compact config is nested too deeply");
		}
		int type = in.read();
		return switch (type) {
			case NULL -> JsonNull.INSTANCE;
			case FALSE -> new JsonPrimitive(false);
			case TRUE -> new JsonPrimitive(true);
			case INT -> {
				long zigzag = readVarLong(in);
				// Undoes the zigzag: 5 becomes 2 ^ -1 = -3. The result is stored as a double, so
				// an integer 3 decodes as 3.0.
				yield new JsonPrimitive((double) ((zigzag >>> 1) ^ -(zigzag & 1L)));
			}
			case FLOAT -> new JsonPrimitive((double) in.readFloat());
			case DOUBLE -> new JsonPrimitive(in.readDouble());
			case STRING -> new JsonPrimitive(string(table, readVarInt(in)));
			case ARRAY -> {
				int size = readVarInt(in);
				// Initial capacity is capped so a corrupt size cannot preallocate a huge array; a
				// short stream then fails on the next read.
				JsonArray array = new JsonArray(Math.min(size, 1024));
				for (int i = 0; i < size; i++) {
					array.add(readValue(in, table, depth + 1));
				}
				yield array;
			}
			case OBJECT -> {
				int size = readVarInt(in);
				JsonObject object = new JsonObject();
				for (int i = 0; i < size; i++) {
					String key = string(table, readVarInt(in));
					object.add(key, readValue(in, table, depth + 1));
				}
				yield object;
			}
			// read() returns -1 at end of stream, which here means the body ended mid-value.
			case -1 -> throw new EOFException("truncated compact config");
			default -> throw new IOException("unknown compact value type " + type);
		};
	}

	private static String string(String[] table, int index) throws IOException {
		if (index < 0 || index >= table.length) {
			throw new IOException("string index out of range");
		}
		return table[index];
	}

	private static void writeVarInt(DataOutputStream out, int value) throws IOException {
		// Masking to unsigned 32 bits means a negative int would encode as five bytes; counts and
		// indices written here are non-negative.
		writeVarLong(out, value & 0xFFFF_FFFFL);
	}

	private static void writeVarLong(DataOutputStream out, long value) throws IOException {
		// Emits seven bits at a time, low group first, setting the high bit while more groups
		// follow; 300 becomes 0xAC 0x02.
		while ((value & ~0x7FL) != 0L) {
			out.write((int) ((value & 0x7FL) | 0x80L));
			value >>>= 7;
		}
		out.write((int) value);
	}

	private static int readVarInt(DataInputStream in) throws IOException {
		long value = readVarLong(in);
		// Rejects values that would turn negative when cast to int.
		if (value > Integer.MAX_VALUE) {
			throw new IOException("varint out of range");
		}
		return (int) value;
	}

	private static long readVarLong(DataInputStream in) throws IOException {
		long result = 0L;
		// Allows up to ten bytes, enough for 64 bits; a tenth byte that still has its continuation
		// bit set ends the loop and is reported as too long.
		for (int shift = 0; shift < 64; shift += 7) {
			int b = in.read();
			if (b < 0) {
				throw new EOFException("truncated varint");
			}
			result |= ((long) (b & 0x7F)) << shift;
			if ((b & 0x80) == 0) {
				return result;
			}
		}
		throw new IOException("varint is too long");
	}
}
