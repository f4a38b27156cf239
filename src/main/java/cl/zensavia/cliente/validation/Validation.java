/*
 * Contract pairing a text check with the message shown on failure.
 */
package cl.zensavia.cliente.validation;

public interface Validation {
    String getErrorMessage();

    boolean isValid(String text);
}
