package com.fenneLin.json;

/**
 * Thrown when a text is no JSON, or a get* accessor finds no value of the asked type.
 */
public class JsonException extends Exception {
	private static final long serialVersionUID = 1L;

	public JsonException(String message) {
		super(message);
	}

	public JsonException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
