/*
 * Maps each account segment to a short display string, and turns JSON text back into a segment by
 * matching that string without regard to case.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.EnumSet;

public enum AccountSegment {
    RESIDENTIAL("Residential"),
    SMALL_TO_MEDIUM_SIZED_BUSINESS("SMB"),
    ENTERPRISE("Enterprise"),
    INTERNAL("Internal");

    private final String value;

    AccountSegment(String value) {
        this.value = value;
    }

    @JsonCreator
    public static AccountSegment fromValue(String value) {
         // Matches on the display string, not the constant name, so "smb" gives
         // SMALL_TO_MEDIUM_SIZED_BUSINESS; unknown or null input returns null rather than
         // throwing.
         return EnumSet.allOf(AccountSegment.class).stream()
                 .filter(accountSegment -> accountSegment.value.equalsIgnoreCase(value))
                 .findFirst()
                 .orElse(null);
    }

    public String getValue() {
        return value;
    }
}
