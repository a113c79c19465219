package com.lanrofen.gateway.webapi.config.serviceinvocation;

import com.lanrofen.gateway.webapi.config.ConfigValueDecryptor;

import javax.validation.constraints.NotNull;

/**
 * Address and credentials of a service. The password is held as configured, encrypted in the
 * {AES:'name'} form; decrypt gives a copy that holds it in clear text.
 */
public class ServiceEndpoint {

    @NotNull
    private String url;

    private String username;

    private String password;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * An empty or missing password, as a service without user authentication has, is copied as it
     * is.
     */
    public ServiceEndpoint decrypt(ConfigValueDecryptor configValueDecryptor) {
        ServiceEndpoint decrypted = new ServiceEndpoint();
        decrypted.setUrl(url);
        decrypted.setUsername(username);
        decrypted.setPassword(password == null || password.isEmpty() ? password : configValueDecryptor.decrypt(password));
        return decrypted;
    }
}
