package com.lanrofen.gateway.data.infrastructure;

/**
 * The type Service router constants.
 */
@SuppressWarnings("unused")
public class ServiceRouterConstants {

    /**
     * Instantiates a new Service router constants.
     */
    private ServiceRouterConstants() {
    }

    /**
     * The base type ID used to serialize classes extending Bucket4j classes that we define
     */
    public static final int BUCKET4J_SERIALIZATION_BASE_TYPE_ID = 10000;

    /**
     * The constant SERVICE_ID_BUCKET_V1_MAP_NAME.
     */
    @Deprecated(since = "2.1.0", forRemoval = true)
    public static final String SERVICE_ID_BUCKET_V1_MAP_NAME = "bucket4j-serviceid.v1";
    /**
     * The constant SERVICE_ID_BUCKET_V2_MAP_NAME.
     */
    public static final String SERVICE_ID_BUCKET_V2_MAP_NAME = "bucket4j-serviceid.v2";
    /**
     * The constant END_USER_JWT_V1_MAP_NAME.
     */
    public static final String END_USER_JWT_V1_MAP_NAME = "enduserjwts.v1";
    /**
     * The constant PORTAL_SERVICE_VERSION_V1_MAP_NAME.
     */
    public static final String PORTAL_SERVICE_VERSION_V1_MAP_NAME = "portalassignmentserviceversions.v1";
}
