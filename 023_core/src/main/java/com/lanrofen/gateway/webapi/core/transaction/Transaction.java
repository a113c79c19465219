package com.lanrofen.gateway.webapi.core.transaction;

import com.lanrofen.gateway.webapi.core.uuid.UUIDGenerator;
import com.lanrofen.gateway.webapi.core.uuid.UUIDNamespacesEnum;

import java.time.Duration;
import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * <p>
 * Encapsulates a single transaction with its identifiers, category, a result
 * and timing data. A transaction can be created as a root transaction which
 * contains a unique identifier or as a child which shares the root identifier,
 * has its own unique self identifier and a relative category fingerprint.
 * </p>
 * 
 */
public class Transaction {

	public static final String SUCCESS = "SUCCESS";
	public static final String FAILURE = "FAILURE";
	public static final String FALLOUT = "FALLOUT";

	private final UUID root;
	private final UUID self;
	private final UUID parent;
	private final String category;
	private final UUID categoryFingerprint;
	private final Instant start;

	/**
	 * Only end and result can change after construction, and markComplete is what sets them.
	 */
	private Instant end;
	private String result;

	/**
	 * Creates a root {@link Transaction} with an unique ID and starts the timer
	 * immediately. Equivalent to
	 * {@link #Transaction(UUID, UUID, UUID, String, UUID, Instant)} with the
	 * additional implicit steps of:
	 * <ul>
	 * <li>generating a UUID used for both the root and self identifiers</li>
	 * <li>setting the parent to <code>null</code></li>
	 * <li>setting the category fingerprint using {@link UUIDNamespacesEnum#LOG}</li>
	 * <li>setting the start based on the current system time</li>
	 * </ul>
	 * 
	 * @param category
	 *            the category of the new {@link Transaction}
	 */
	public static Transaction create(String category) {
		// nameUUIDFromBytes hashes the bytes from UUIDGenerator.createType1 with MD5 into a
		// version 3 UUID. For a root, the same value serves as both root and self, and the parent
		// is null.
		UUID self = UUID.nameUUIDFromBytes(UUIDGenerator.createType1());
		return new Transaction(self, self, null, category, UUIDNamespacesEnum.LOG.generate(category), Instant.now());
	}

	/**
	 * Creates an instance with an {@link Instant} representing the start of the transaction.
	 * @param root the root identifier of the transaction
	 * @param self the identifier for this part of the transaction
	 * @param parent the self identifier of the parent {@link Transaction} for
	 *            this transaction
	 * @param category the transaction category
	 * @param categoryFingerprint the transaction path fingerprint
	 */
	protected Transaction(UUID root, UUID self, UUID parent, String category, UUID categoryFingerprint, Instant start) {
		this(root, self, parent, category, categoryFingerprint, start, null, null);
	}

	protected Transaction(UUID root, UUID self, UUID parent, String category, UUID categoryFingerprint, Instant start, Instant end,
			String result) {
		this.root = root;
		this.self = self;
		this.parent = parent;
		this.category = category;
		this.categoryFingerprint = categoryFingerprint;
		this.start = start;
		this.end = end;
		this.result = result;
	}

	/**
	 * @return the root identifier for the {@link Transaction}
	 */
	public UUID getRoot() {
		return root;
	}

	/**
	 * @return the self identifier for the {@link Transaction}
	 */
	public UUID getSelf() {
		return self;
	}

	/**
	 * @return the parent identifier for the {@link Transaction}
	 */
	public UUID getParent() {
		return parent;
	}

	/**
	 * @return the category for the {@link Transaction}
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @return the category fingerprint for the {@link Transaction}
	 */
	public UUID getCategoryFingerprint() {
		return categoryFingerprint;
	}

	/**
	 * @return the {@link Instant} representing the start time for the {@link Transaction}
	 */
	public Instant getStart() {
		return start;
	}

	/**
	 * @return the {@link Instant} representing the end time for the {@link Transaction} or <code>null</code> if the
	 *         transaction has not been marked complete
	 */
	public Instant getEnd() {
		return end;
	}

	/**
	 * @return the result for the {@link Transaction}
	 */
	public String getResult() {
		return result;
	}

	/**
	 * Marks the receiving {@link Transaction} complete and assigns the given
	 * result code. Calling this method on a transaction previously marked complete
	 * will result in a new end time being added and overwriting the result.
	 * @param result
	 *            the result code
	 */
	public void markComplete(String result) {
		this.end = Instant.now();
		this.result = result;
	}

	/**
	 * Duration for this transaction. It will only be non-null if
	 * {@link #markComplete(String)} has been called previously.
	 * 
	 * @return the long representing the duration in millis; null if
	 *         {@link #markComplete(String)} has not been called.
	 */
	public Long getDurationInMillis() {
		// Null until both instants exist; start can only be null through the protected
		// constructors. Example: an end 1.25 s after start gives 1250.
		return start != null && end != null ? Long.valueOf(Duration.between(start, end).toMillis()) : null;
	}

	/**
	 * Creates a new "child" instance of {@link Transaction} with a given
	 * category. The {@link #getParent()} identifier of the child will match the
	 * receiving instance's {@link #getSelf()} value and the
	 * {@link #getCategoryFingerprint()} will be determined by hashing the
	 * receiving instance's {@link #categoryFingerprint} with the child category
	 * value. The timer is started immediately. To stop the timer, call
	 * {@link #markComplete(String)}.
	 * 
	 * @param childCategory
	 *            the category for the child {@link Transaction}
	 * @return the child instance
	 */
	public Transaction createChild(String childCategory) {
		return new Transaction(root, UUID.nameUUIDFromBytes(UUIDGenerator.createType1()), self, childCategory, createChildCategoryFingerprint(childCategory), Instant.now());
	}

	/**
	 * Creates a child category hash using {@link UUIDNamespacesEnum#LOG}. If {@link #categoryFingerprint} is null, use
	 * just the childCategory to create the child UUID, otherwise use existing categoryFingerprint and childCategory
	 * 
	 * @param childCategory
	 *            the category for the child {@link Transaction}
	 * @return the generated child category fingerprint
	 */
	private UUID createChildCategoryFingerprint(String childCategory) {
		// A null fingerprint can only come from the protected constructors. In that case the child
		// fingerprint depends on the child category alone.
		if (categoryFingerprint == null) {
			return UUIDNamespacesEnum.LOG.generate(childCategory);
		} else {
			return UUIDNamespacesEnum.LOG.generateChild(categoryFingerprint, childCategory);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Timing and result are excluded, so a transaction stays equal to itself, with the same
		// hash, before and after markComplete. This keeps it usable as a map or set key.
		return EqualsBuilder.reflectionEquals(this, obj, "start", "end", "result", "durationInMillis");
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this, "start", "end", "result", "durationInMillis");
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
