/*
 * Holds no state; the constructor ignores its context and does nothing.
 */
package utils.db_functions;

import android.content.Context;

/**
 * The HTTP tasks create one per request; the request logs themselves go through the log engine.
 */
public class Logs_DBAdapter
{
    public Logs_DBAdapter(Context context)
    {
    }
}
