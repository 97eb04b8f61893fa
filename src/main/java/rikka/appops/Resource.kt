package rikka.appops

/**
 * A value handed to the UI together with its load status and, on failure, the error.
 */
internal data class Resource<T>(
    @JvmField val status: Int,
    @JvmField val data: T?,
    @JvmField val error: Throwable?
)
