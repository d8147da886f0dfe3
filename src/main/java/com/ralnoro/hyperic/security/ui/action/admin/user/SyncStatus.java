package com.ralnoro.hyperic.security.ui.action.admin.user;

/**
 * Outcome of a user synchronization; value() is what the JSON reply carries as syncStatus.
 */
public enum SyncStatus {

	SUCCESS(0), NO_DATA(1), CONNECTION_FAIL(2), PARSE_ERROR(3), UNKNOWN_FAIL(4), FINISH_WITH_ERROR(5);

	private final int value;

	SyncStatus(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
