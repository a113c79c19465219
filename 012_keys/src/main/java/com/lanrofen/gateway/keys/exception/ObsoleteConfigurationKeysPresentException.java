package com.lanrofen.gateway.keys.exception;

/**
 * <p>Specific exception to indicate the presence of obsolete configuration keys in pom.xml.</p>
 */
public class ObsoleteConfigurationKeysPresentException extends Exception {

  /**
   * Need serialization ID - this is a Java convention.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Construct an instance of the class and set the error message.
   */
  public ObsoleteConfigurationKeysPresentException() {
    // The message is fixed and lists no key names. As a checked exception, every caller must catch
    // or declare it.
    super("Obsolete configuration keys exist in the <properties> section of your pom.xml");
  }

}
