/*
 * Names the keystore files and passwords for mutual authentication. One filename and password pair
 * is for this web API and one is for the remote service. Both files sit under a shared store path
 * and are read with one store type. Every field is required, and only the store type has a
 * default.
 */
package com.lanrofen.gateway.webapi.config.serviceinvocation;

import javax.validation.constraints.NotNull;

public class MutualAuthentication {

    @NotNull
    private String certificateStoreType = "PKCS12";

    /**
     * Shared location for both keystore files; the filename fields below are given separately from
     * it.
     */
    @NotNull
    private String certificateStorePath;

    /**
     * Required with no default, as are the other three filename and password fields.
     */
    @NotNull
    private String webApiKeystoreFilename;

    /**
     * Each keystore has its own password field, so the two stores can use different passwords.
     */
    @NotNull
    private String webApiKeystorePassword;

    /**
     * The remote service's keystore file, read under the same path and store type as this web
     * API's file.
     */
    @NotNull
    private String remoteServiceKeystoreFilename;

    @NotNull
    private String remoteServiceKeystorePassword;

    public String getCertificateStoreType() {
        return certificateStoreType;
    }

    public void setCertificateStoreType(String certificateStoreType) {
        this.certificateStoreType = certificateStoreType;
    }

    public String getCertificateStorePath() {
        return certificateStorePath;
    }

    public void setCertificateStorePath(String certificateStorePath) {
        this.certificateStorePath = certificateStorePath;
    }

    public String getWebApiKeystoreFilename() {
        return webApiKeystoreFilename;
    }

    public void setWebApiKeystoreFilename(String webApiKeystoreFilename) {
        this.webApiKeystoreFilename = webApiKeystoreFilename;
    }

    public String getWebApiKeystorePassword() {
        return webApiKeystorePassword;
    }

    public void setWebApiKeystorePassword(String webApiKeystorePassword) {
        this.webApiKeystorePassword = webApiKeystorePassword;
    }

    public String getRemoteServiceKeystoreFilename() {
        return remoteServiceKeystoreFilename;
    }

    public void setRemoteServiceKeystoreFilename(String remoteServiceKeystoreFilename) {
        this.remoteServiceKeystoreFilename = remoteServiceKeystoreFilename;
    }

    public String getRemoteServiceKeystorePassword() {
        return remoteServiceKeystorePassword;
    }

    public void setRemoteServiceKeystorePassword(String remoteServiceKeystorePassword) {
        this.remoteServiceKeystorePassword = remoteServiceKeystorePassword;
    }
}
