package com.rallerex.vyprvpn.app.common.states;

/**
 * An account problem the main screens react to (AccountManager.accountStatus, accountErrors). In
 * the order of LoginErrorHandler's cases: login expired, billing to update, subscription on hold,
 * in grace period, account locked, subscription already exists.
 */
public enum AccountError
{
	ERROR_CREDENTIALS, ERROR_BILLING, ERROR_ON_HOLD, ERROR_GRACE_PERIOD, ERROR_LOCKED, ERROR_SUBSCRIPTION_EXISTS
}
