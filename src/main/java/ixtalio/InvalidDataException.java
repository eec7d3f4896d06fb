/*
 * A checked exception that carries only a message, with no cause.
 */
package ixtalio;

/**
 * Thrown when ciphertext data cannot be parsed.
 */
public class InvalidDataException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidDataException(String message) {
        super(message);
    }
}
