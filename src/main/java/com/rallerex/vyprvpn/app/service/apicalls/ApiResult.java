/*
 * Outcome codes a call reports through getAPIResult: success, generic error, or specific account
 * and credential failures.
 */
package com.rallerex.vyprvpn.app.service.apicalls;

public enum ApiResult
{
    RESULT_OK,
    RESULT_ERROR,
    RESULT_ACCOUNT_ALREADY_CONFIRMED,
    RESULT_ACCOUNT_UNCONFIRMED,
    RESULT_ACCOUNT_ALREADY_EXISTS,
    RESULT_ERROR_CREDENTIALS,
    RESULT_ERROR_TOKEN_IS_USED
}
