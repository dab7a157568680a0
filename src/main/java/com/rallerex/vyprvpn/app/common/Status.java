/*
 * Three outcomes of an operation: success, error, or still loading.
 */
package com.rallerex.vyprvpn.app.common;

public enum Status
{
	SUCCESS, ERROR, LOADING
}
