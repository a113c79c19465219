package com.lanrofen.gateway.keys.exception;

/**
 * <p>Exception which indicates that required configuration keys are missing
 *   from the Consul Key Value storage.</p>
 */
public class ConsulKeysMissingException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * The message is fixed and names none of the missing keys, so it cannot say which ones are
   * absent.
   */
  public ConsulKeysMissingException() {
    super("Found required configuration keys missing from the Consul Key Value storage");
  }

}
