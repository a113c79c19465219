package com.lanrofen.gateway.keys.exception;

/**
 * <p>Exception which indicates required keys are missing from the pom.</p>
 */
public class RequiredConfigurationKeysMissingException extends Exception {

  private static final long serialVersionUID = 1L;

  public RequiredConfigurationKeysMissingException() {
    // The message is fixed and does not say which keys are absent.
    super("Found required configuration keys missing from the <properties> section of your pom.xml");
  }

}
