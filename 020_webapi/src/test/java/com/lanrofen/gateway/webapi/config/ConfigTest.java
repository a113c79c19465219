/*
 * Tests two things about settings: that ConfigValueDecryptor, built on an EncryptUtils, turns a
 * ServiceEndpoint's encrypted password back into plain text while leaving its URL and username as
 * they were, and that Jackson reads a list of Config objects, choosing each value's kind from the
 * one field name it finds inside "value". The two tests build their own inputs and share only the
 * ObjectMapper.
 */
package com.lanrofen.gateway.webapi.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.lanrofen.gateway.common.EncryptUtils;
import com.lanrofen.gateway.webapi.config.serviceinvocation.ServiceEndpoint;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigTest {

    private final ObjectMapper objectMapper = new ObjectMapper();

    @Test
    void configValueDecryptorDecryptsWithEncryptUtilsAndServiceEndpointsDecryptTheirPassword() throws Exception {
        EncryptUtils encryptUtils = new EncryptUtils("0123456789abcdef");
        ConfigValueDecryptor decryptor = new ConfigValueDecryptor(encryptUtils);
        ServiceEndpoint endpoint = new ServiceEndpoint();
        endpoint.setUrl("http://127.0.0.1/billing");
        endpoint.setUsername("gateway");
        // The password is a braced prefix, a space, then the EncryptUtils ciphertext. The
        // assertion below expects decrypt to drop that form and give back the plain password.
        endpoint.setPassword("{AES:'billing'} " + encryptUtils.encrypt("hunter2"));

        assertThat(endpoint.decrypt(decryptor)).extracting(ServiceEndpoint::getUrl, ServiceEndpoint::getUsername, ServiceEndpoint::getPassword)
                .containsExactly("http://127.0.0.1/billing", "gateway", "hunter2");
        // An empty password comes back empty rather than failing.
        endpoint.setPassword("");
        assertThat(endpoint.decrypt(decryptor).getPassword()).isEmpty();
        // A value without the braced prefix is refused with IllegalArgumentException instead of
        // being passed through.
        assertThatThrownBy(() -> decryptor.decrypt("hunter2")).isInstanceOf(IllegalArgumentException.class);
    }

    /** Each kind of value is told by its own field. */
    @Test
    void configValuesAreReadAsTheKindTheirFieldNames() throws Exception {
        // Seven configs, each value told apart by a single field: number, string, boolean, json,
        // commandName, provider with components, and endpoint with a credential.
        List<Config> configs = objectMapper.readValue("[{\"domain\":\"d\",\"name\":\"n\",\"value\":{\"number\":1.10}},"
                + "{\"name\":\"s\",\"value\":{\"string\":\"x\"}}, {\"name\":\"b\",\"value\":{\"boolean\":true}},"
                + "{\"name\":\"j\",\"value\":{\"json\":{\"a\":[1]}}}, {\"name\":\"h\",\"value\":{\"commandName\":\"c\"}},"
                + "{\"name\":\"u\",\"value\":{\"provider\":\"p\",\"components\":{}}},"
                + "{\"name\":\"e\",\"value\":{\"endpoint\":\"http://127.0.0.1/x\",\"username\":\"u\","
                + "\"credential\":{\"type\":\"EncryptedPassword\",\"password\":\"{AES:'x'} c2VjcmV0\"}}}]",
                new TypeReference<List<Config>>() { });

        assertThat(configs).extracting(config -> config.getValue().getType()).containsExactly(ConfigTypeEnum.Number,
                ConfigTypeEnum.String, ConfigTypeEnum.Boolean, ConfigTypeEnum.JSON, ConfigTypeEnum.HystrixCommand,
                ConfigTypeEnum.UserDefinedType, ConfigTypeEnum.Endpoint);
        // isEqualByComparingTo uses compareTo, so the parsed 1.10 matches 1.1 even though the
        // scales differ.
        assertThat(((NumberConfig) configs.get(0).getValue()).getNumberValue()).isEqualByComparingTo("1.1");
        // The credential's password is kept exactly as read, prefix included, so no decryption
        // happens while parsing.
        assertThat(((EncryptedPasswordCredential) ((EndpointConfig) configs.get(6).getValue()).getCredential()).getPassword())
                .isEqualTo("{AES:'x'} c2VjcmV0");
        // A value with none of the known fields fails the read with a JsonMappingException naming
        // the missing config kind.
        assertThatThrownBy(() -> objectMapper.readValue("{\"name\":\"z\",\"value\":{\"unknown\":1}}", Config.class))
                .isInstanceOf(JsonMappingException.class).hasMessageContaining("No config kind");
    }
}
