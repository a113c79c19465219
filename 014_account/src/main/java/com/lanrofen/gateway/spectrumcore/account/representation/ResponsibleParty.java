/*
 * Immutable name block with a coded salutation, a name string and a statementNameFormat. Jackson
 * reads it through the annotated constructor, and the NON_NULL rule drops null fields when it is
 * written out.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResponsibleParty {

    private final CodeDescription salutation;
    private final String name;
    private final String statementNameFormat;

    @JsonCreator
    public ResponsibleParty(
            @JsonProperty("salutation") CodeDescription salutation,
            @JsonProperty("name") String name,
            @JsonProperty("statementNameFormat") String statementNameFormat) {
        this.salutation = salutation;
        this.name = name;
        this.statementNameFormat = statementNameFormat;
    }

    public CodeDescription getSalutation() { return salutation;}
    public String getName() { return name;}
    public String getStatementNameFormat() { return statementNameFormat;}

    /**
     * Each build call creates a new instance from the current name; salutation and
     * statementNameFormat are passed as null, so the NON_NULL rule omits them and only name is
     * written.
     */
    public static class Builder{
        String name;

        public ResponsibleParty.Builder name(String name){
            this.name = name;
            return this;
        }
        public ResponsibleParty build(){
            return new ResponsibleParty(null, name, null);
        }
    }
}
