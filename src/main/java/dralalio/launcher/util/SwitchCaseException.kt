package dralalio.launcher.util

/**
 * Thrown for a value that a `when` has no case for.
 */
class SwitchCaseException(value: Int) : IllegalStateException("No case for $value")
