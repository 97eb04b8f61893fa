package rikka.appops

/**
 * A value handed to the UI together with its load status and, on failure, the error.
 */
internal data class Resource<T>(
    val status: Int,
    val data: T?,
    val error: Throwable?
)
