package app.db

/**
 * Unwraps a Result, passing its value or null on failure.
 */
internal class ResultCallback(private val callback: (TideResult?) -> Unit) : (Result<TideResult>) -> Unit {
    override fun invoke(tr: Result<TideResult>) {
        callback(tr.getOrNull())
    }
}
