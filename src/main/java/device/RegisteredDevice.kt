package device

/**
 * The device registered to the account, kept as JSON under the registered_device preference and
 * read back by VyprPreferences.getRegisteredDevice().
 */
class RegisteredDevice
