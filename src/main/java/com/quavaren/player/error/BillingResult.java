package com.quavaren.player.error;

/**
 * The outcome of a billing call: 0 is success, anything else a failure with its message.
 */
public final class BillingResult {
	final int code;
	final String message;

	BillingResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public boolean isSuccess() {
		// Only code 0 is success; every other code, including negative ones, is a failure.
		return code == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (" + code + ")";
	}
}
