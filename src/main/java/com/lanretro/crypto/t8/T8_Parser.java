package com.lanretro.crypto.t8;

/**
 * Reads a T8 format specifier token by token. T8 creates its parser by class name, so each
 * subclass keeps a public no-arg constructor.
 */
public abstract class T8_Parser {
    /**
     * Fills token with the token that starts at offset of input.
     *
     * @return false when the token is an error
     */
    public abstract boolean getToken(String input, int offset, T8.Token token);
}
