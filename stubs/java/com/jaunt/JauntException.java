// Stands in for the Jaunt library's exception: every failure of a visit or a search throws it.
package com.jaunt;

public class JauntException extends Exception {

    public JauntException(String message) {
        super(message);
    }
}
