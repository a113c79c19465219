/*
 * Builds repeatable name-based UUIDs under a namespace UUID derived from each constant's label.
 * MD5 hashes the parent UUID's 16 bytes followed by a name, which may be extended with roles as
 * "name:role". The digest is then stamped with version 3 and variant bits.
 */
package com.lanrofen.gateway.webapi.core.uuid;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public enum UUIDNamespacesEnum {
  LOG("charter:log");

  private final UUID ns;

  UUIDNamespacesEnum(String ns) {
    this.ns = UUID.nameUUIDFromBytes(ns.getBytes());
  }

  public UUID getNamespace() {
    return this.ns;
  }

  public UUID generate(String name, String role) {
    return generateChild(getNamespace(), name, role);
  }

  public UUID generate(String name, String[] roles) {
    return generateChild(getNamespace(), name, roles);
  }

  public UUID generate(String name) {
    return generateChild(getNamespace(), name);
  }

  public UUID generateChild(UUID parent, String name, String role) {
    // Both parts are lowercased, so "Admin" and "admin" give the same UUID.
    return generateChild(parent, String.format("%s:%s",
        name.toLowerCase(), role.toLowerCase()));
  }

  public UUID generateChild(UUID parent, String name, String[] roles) {
    StringBuffer rlist = new StringBuffer();
    // Roles are joined in array order with commas and no trailing comma, so {"a","b"} becomes
    // "a,b". An empty array yields "", which gives "name:".
    for (int r=0; r < roles.length; r++) {
      rlist.append(roles[r]);
      if (r<roles.length-1) {
        rlist.append(",");
      }
    }
    return generateChild(parent, name, rlist.toString());
  }

  public UUID generateChild (UUID parent, String name) {
    // After hashing, bytes 0-3 are overwritten with the parent's top 32 bits, so all children of
    // one parent share their first UUID field.
    byte[] digest = digest(parent, name);
    // The 4 Most significant bits for octet 6 will be 0x3 since we are making v3 style UUID's
    long msb = parent.getMostSignificantBits();

    // octet 0-3
    digest[0] = (byte) (msb >> 56);
    digest[1] = (byte) (msb >> 48);
    digest[2] = (byte) (msb >> 40);
    digest[3] = (byte) (msb >> 32);

    // octet 6
    digest[6] &= 0x0f;                       //clear the upper 4 bits that will be replaced with 3
    digest[6] |= 0x30;
    // octet 8
    digest[8] &= 0x3f;                       //clear the 2 MSB's
    digest[8] |= 0x80;

    return uuidFromDigest(digest);
  }

  private byte[] digest (UUID namespace, String name) {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5"); //v3 alg

      //set up our buffer for generating the checksum
      byte[] nameBytes = name.getBytes();
      // The layout is the parent's most significant long, then its least significant long (both
      // big-endian), then the name bytes.
      ByteBuffer bb = ByteBuffer.wrap(new byte[16 + nameBytes.length]);
      bb.putLong(namespace.getMostSignificantBits());
      bb.putLong(namespace.getLeastSignificantBits());
      bb.put(nameBytes);

      //Calculate the MD5 Checksum based on data in our Buffer
      return md.digest(bb.array());

    } catch (NoSuchAlgorithmException nsae) {
      throw new RuntimeException("MD5 is missing! Check your classpath for the java standard library classes12.zip", nsae);
    }
  }

  private UUID uuidFromDigest (byte[] data) {
    long msb = 0;
    long lsb = 0;

    // MD5 output is 16 bytes, so this holds for digests built here. Bytes 0-7 fill the high long
    // and bytes 8-15 fill the low long, big-endian.
    assert data.length == 16 : "data must be 16 bytes in length";
    for (int i=0; i<8; i++)
      msb = (msb << 8) | (data[i] & 0xff);
    for (int i=8; i<16; i++)
      lsb = (lsb << 8) | (data[i] & 0xff);
    return new UUID(msb, lsb);
  }
}
