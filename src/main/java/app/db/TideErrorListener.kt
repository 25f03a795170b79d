package app.db

import a.b.b.q
import a.b.b.u

import android.util.Log

class TideErrorListener(private val parser: TideParser, private val callback: (Result<TideResult>) -> Unit): q.a_2
{
    override fun a(error: u?)
    {
        Log.d(parser.javaClass.name, "Baitclock Error: Statuscode: $error");
        // A null error throws here before the callback runs.
        callback(Result.failure(error!!));
    }

}
