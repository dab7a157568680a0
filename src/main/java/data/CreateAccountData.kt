package data

/**
 * What a successful account creation posts to AccountManager's create-account state; the code is
 * 0 for success.
 */
data class CreateAccountData(val code: Int)
