package com.lanrofen.gateway.common;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 *         This class generates V3 type UUIDs for various use cases, with one
 *         being the generation of V3 type UUIDs for correlation identifiers
 *         based of the entropy of the constituent correlation parts. For
 *         example, given a userid and application name, a V3 UUIDs can be
 *         generated that can be consistent and reusable across different coding
 *         contexts without the need for session data or other contextual
 *         information.
 */
public enum UUIDNamespacesEnum {

	LOG("charter:log"),
	SERVICE_INVOCATION("charter:service"),
	BUSINESS_ACTIVITY("charter:bam"),
	EVENT("charter:event");

	private final UUID ns;

	private UUIDNamespacesEnum(String ns) {
		// The namespace UUID is the MD5 name-based UUID of the label, encoded in the platform
		// default charset.
		this.ns = UUID.nameUUIDFromBytes(ns.getBytes());
	}

	public UUID getNamespace() {
		return ns;
	}

	public UUID generate(String name, String role) {
		return generateChild(this.getNamespace(), name, role);
	}

	public UUID generate(String name, String[] roles) {
		return generateChild(this.getNamespace(), name, roles);
	}

	public UUID generate(String name) {
		return generateChild(this.getNamespace(), name);
	}

	/**
	 * Lowercases both parts, joins them as "name:role" and hashes the result under this constant's
	 * namespace.
	 */
	public UUID generateChild(UUID parent, String name, String role) {
		return generate(String.format("%s:%s", name.toLowerCase(), role.toLowerCase()));
	}

	/**
	 * Roles are joined with commas in the given order; the role overload lowercases the joined
	 * list. An empty array gives "name:".
	 */
	public UUID generateChild(UUID parent, String name, String[] roles) {
		StringBuffer rlist = new StringBuffer();
		for (int r = 0; r < roles.length; r++) {
			rlist.append(roles[r]);
			if (r < roles.length - 1) {
				rlist.append(",");
			}
		}
		return generate(name, rlist.toString());
	}

	public UUID generateChild(UUID parent, String name) {
		byte[] digest = digest(parent, name);

		// The first four bytes are replaced by the top 32 bits of the parent, so every child
		// shares that prefix with its parent.
		long msb = parent.getMostSignificantBits();
		digest[0] = (byte) (msb >> 56);
		digest[1] = (byte) (msb >> 48);
		digest[2] = (byte) (msb >> 40);
		digest[3] = (byte) (msb >> 32);

		// set the version
		digest[6] &= 0x0f;
		digest[6] |= 0x30; // hex 3

		digest[8] &= 0x3f;
		digest[8] |= 0x80;

		return uuidFromDigest(digest);
	}

	/**
	 * The hash input is the 16 namespace bytes in big-endian order, followed by the name in the
	 * default charset.
	 */
	private byte[] digest(UUID namespace, String name) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] nameBytes = name.getBytes();
			ByteBuffer bb = ByteBuffer.wrap(new byte[16 + nameBytes.length]);
			bb.putLong(namespace.getMostSignificantBits());
			bb.putLong(namespace.getLeastSignificantBits());
			bb.put(nameBytes);
			return md.digest(bb.array());
		} catch (NoSuchAlgorithmException nsae) {
			throw new RuntimeException("MD5 is missing! Check your classpath for the java standard library classes12.zip", nsae);
		}
	}

	/**
	 * Bytes are read big-endian. The & 0xff keeps negative bytes from sign-extending into the
	 * higher bits.
	 */
	private UUID uuidFromDigest(byte[] data) {
		long msb = 0;
		long lsb = 0;
		assert data.length == 16 : "data must be 16 bytes in length";
		for (int i = 0; i < 8; i++)
			msb = (msb << 8) | (data[i] & 0xff);
		for (int i = 8; i < 16; i++)
			lsb = (lsb << 8) | (data[i] & 0xff);
		return new UUID(msb, lsb);
	}

}
