package com.lanrofen.gateway.common.domain;

import com.lanrofen.gateway.webapi.core.uuid.UUIDGenerator;
import com.lanrofen.gateway.common.UUIDNamespacesEnum;

import java.util.UUID;

public class CompositeUUID {

    private UUID parent;
    private UUID self;
    private UUID temporal;

    public CompositeUUID(UUID self) {

        // The parent defaults to the LOG namespace, and the null temporal is replaced in the
        // delegated constructor.
        this(UUIDNamespacesEnum.LOG.getNamespace(), self, null);
    }

    public CompositeUUID(UUID parent, UUID self, UUID temporal) {

        // A missing temporal is generated here, before the version check, so a null argument never
        // reaches that assertion.
        if ( temporal == null )
            temporal = UUIDGenerator.bytesToUUID(UUIDGenerator.createType1());

        // These asserts only run when assertions are enabled. Without that flag, a null parent or
        // self, or a temporal of another version, is stored unchecked.
        assert temporal.version() == 1 : "temporal uuid must be of type 1";
        assert parent != null : "parent uuid cannot be null";
        assert self != null : "self uuid cannot be null";

        this.temporal = temporal;
        this.parent = parent;
        this.self = self;
    }

    public CompositeUUID(UUIDNamespacesEnum parent, UUIDNamespacesEnum self, UUID temporal) {
        // Both enum arguments are dereferenced here, so a null enum throws NullPointerException
        // before the asserts run.
        this(parent.getNamespace(), self.getNamespace(), temporal);
    }

    public UUID getParent() {
        return parent;
    }

    /**
     * For internal object simplification use only
     *
     * @param parent the value for parent
     */
    @SuppressWarnings("unused")
    private void setParent(UUID parent) {
        this.parent = parent;
    }

    public UUID getSelf() {
        return self;
    }

    /**
     * For internal object simplification use only
     *
     * @param self the value for self
     */
    @SuppressWarnings("unused")
    private void setSelf(UUID self) {
        this.self = self;
    }

    public UUID getTemporal() {
        return temporal;
    }

    /**
     * For internal object simplification use only
     *
     * @param temporal the value for temporal
     */
    @SuppressWarnings("unused")
    private void setTemporal(UUID temporal) {
        this.temporal = temporal;
    }
}
