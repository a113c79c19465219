package com.lanrofen.gateway.webapi.core.uuid;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Generates version 1 (time-based) UUIDs, as 16 bytes, and hex text made from them.
 */
public final class UUIDGenerator {

	/** 100-nanosecond intervals between the UUID epoch (1582-10-15) and the Unix epoch. */
	private static final long UUID_EPOCH_OFFSET = 0x01B21DD213814000L;

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Random clock sequence and node; the node has its multicast bit set, as RFC 4122 asks of a random node. */
	private static final long CLOCK_SEQ_AND_NODE = 0x8000000000000000L
			| (RANDOM.nextLong() & 0x3FFF000000000000L) | 0x0000010000000000L
			| (RANDOM.nextLong() & 0x0000FFFFFFFFFFFFL);

	private static final AtomicLong LAST_TIMESTAMP = new AtomicLong();

	private UUIDGenerator() {
	}

	/**
	 * The 16 bytes of a new version 1 UUID; the timestamp grows on every call, so no two are the same.
	 */
	public static byte[] createType1() {
		long now = System.currentTimeMillis() * 10000 + UUID_EPOCH_OFFSET;
		long timestamp = LAST_TIMESTAMP.updateAndGet(last -> Math.max(now, last + 1));
		long msb = (timestamp << 32) | ((timestamp >>> 16) & 0xFFFF0000L) | 0x1000L | ((timestamp >>> 48) & 0x0FFFL);
		return ByteBuffer.allocate(16).putLong(msb).putLong(CLOCK_SEQ_AND_NODE).array();
	}

	public static UUID bytesToUUID(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		return new UUID(buffer.getLong(), buffer.getLong());
	}

	/**
	 * The hex text of the given number of new version 1 UUIDs, one after another.
	 */
	public static String nextHex(int count) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < count; i++) {
			hex.append(Base16Encoder.encode(createType1()));
		}
		return hex.toString();
	}

}
