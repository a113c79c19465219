package com.lanrofen.gateway.keys.exception;

/**
 * <p>Exception which indicates that the configuration key in <code>pom.xml</code> is not
 * in the correct format.  For this to be correct it must consist of the namespace,
 * a forward slash, and the key name.
 * </p>
 */
public class PomConfigurationKeyFormatException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param namespaceKeyPair - namespace/key
   */
  public PomConfigurationKeyFormatException(String namespaceKeyPair) {
    // The offending namespace/key pair is inserted through %s, so the message shows exactly what
    // was read. A null argument still formats, printing "null".
    super(String.format(
        "Invalid configuration key format for %s. " + 
        "All keys must consist of two elements namespace and key (e.g., spring-global/endpoint-url) " +
        "with a forward slash as the separator. Please review your pom.xml.", namespaceKeyPair));
    
  }

}
