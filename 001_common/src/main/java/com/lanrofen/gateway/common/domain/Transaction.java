package com.lanrofen.gateway.common.domain;

import com.lanrofen.gateway.webapi.core.uuid.UUIDGenerator;
import com.lanrofen.gateway.common.UUIDNamespacesEnum;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A timed unit of work in a chain. Root is shared by the whole chain, and parent holds the
 * creator's self id.
 */
public class Transaction {

    public static final String SUCCESS = "SUCCESS";
    public static final String FAILURE = "FAILURE";
    public static final String FALLOUT = "FALLOUT";

    // properties that are immutable or part of equals
    private final UUID root;  // links all transactions in the same context. Every child keeps this. Root is from creator.
    private final UUID self; // the unique identifier for this transaction
    private final UUID parent; // the self id of the parent creator
    private final String category;  // describes the nature of the transaction
    private final UUID categoryFingerprint; // A name UUID built incrementally from the categories of the transaction chain

    /**
     * Must be non-null before getDurationInMillis is called after completion, or the subtraction
     * throws.
     */
    private final Date start;
    private Date end;

    private String result;

    @JsonCreator
    public Transaction(
            @JsonProperty( "root" ) UUID root,
            @JsonProperty( "self" ) UUID self,
            @JsonProperty( "parent" ) UUID parent,
            @JsonProperty( "category" ) String category,
            @JsonProperty( "categoryFingerprint" ) UUID categoryFingerprint,
            @JsonProperty( "start" ) Date start ) {

        this.root = root;
        this.self = self;
        this.parent = parent;
        this.category = category;
        this.categoryFingerprint = categoryFingerprint;
        this.start = start;
    }

    public UUID getRoot() {
        return root;
    }

    public UUID getSelf() {
        return self;
    }

    public UUID getParent() {
        return parent;
    }

    public String getCategory() {
        return category;
    }

    public UUID getCategoryFingerprint() {
        return categoryFingerprint;
    }

    @SuppressWarnings( "unused" )
    public Date getStart() {
        return start;
    }

    @SuppressWarnings( "unused" )
    public Date getEnd() {
        return end;
    }

    public String getResult() {
        return result;
    }

    /**
     * Captures transaction status
     *
     * @param result the final result e.g. SUCCESS|FAILURE|FALLOUT
     */
    public void markComplete( String result ) {

        // A repeated call overwrites end and result, so the last call wins.
        this.end = new Date();
        this.result = result;
    }

    @JsonIgnore
    public Long getDurationInMillis() {

        // Null until markComplete is called. For example, start at 1000 ms and end at 1250 ms
        // gives 250.
        return end == null ? null : end.getTime() - start.getTime();
    }

    /**
     * This factory method creates the child transaction from the parent
     *
     * @param childCategory the child category update
     * @return the child spawn
     */
    public Transaction createChild( String childCategory ) {

        // The child keeps the same root, records this self as its parent, and gets a new self.
        // nameUUIDFromBytes hashes the type-1 bytes into a version 3 UUID, so the child's self is
        // not version 1.
        return new Transaction(
                this.root,
                UUID.nameUUIDFromBytes( UUIDGenerator.createType1() ), // the self child
                this.self, // the parent for the child transaction
                childCategory,
                createChildCategoryFingerprint( childCategory ),
                new Date() );
    }

    private UUID createChildCategoryFingerprint( String childCategory ) {

        // A null fingerprint means this is the first category in the chain. Otherwise the child's
        // fingerprint is derived from the parent's, so it depends on the whole category path.
        if ( this.categoryFingerprint == null )
            return UUIDNamespacesEnum.LOG.generate( childCategory ); // first one with no parent

        return UUIDNamespacesEnum.LOG.generateChild( categoryFingerprint, childCategory ); // iterate on parent
    }

    @SuppressWarnings( "NullableProblems" )
    @Override
    public boolean equals( Object obj ) {

        // Equality and hashing ignore start, end and result. Calling markComplete therefore leaves
        // both unchanged, which keeps hash-based collections consistent.
        return EqualsBuilder.reflectionEquals( this, obj, "start", "end", "result", "durationInMillis" );
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode( this, "start", "end", "result", "durationInMillis");
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString( this );
    }
}
