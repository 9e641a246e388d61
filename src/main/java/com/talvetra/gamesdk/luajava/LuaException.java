package com.talvetra.gamesdk.luajava;

/**
 * 
 * Raised when a Lua runtime error occurs.
 */

public class LuaException extends Exception {
    
	private static final long serialVersionUID = 1L;


    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param  message the detail message.
     */
    public LuaException(String message) {
        super(message);
    }

    /**
     * Constructs a new exception whose cause is the cause of the given
     * exception, or the given exception itself if it has no cause.
     *
     * @param  cause the exception to wrap
     */
    public LuaException(Exception cause) {
        super(cause.getCause() !=null ? cause.getCause() : cause);
    }
}
