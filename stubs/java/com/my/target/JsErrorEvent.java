package com.my.target;

/**
 * Stands in for myTarget's page error event ("onError" or "onAdError") and its message.
 */
public final class JsErrorEvent extends BaseEvent {
	private final String message;

	public JsErrorEvent(String event, String message) {
		super(event);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
