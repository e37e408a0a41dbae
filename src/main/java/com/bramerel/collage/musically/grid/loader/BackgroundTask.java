package com.bramerel.collage.musically.grid.loader;

import android.os.AsyncTask;

/**
 * Base of the app's bitmap loads: an AsyncTask, so the decode runs off the UI thread and the
 * result is handed back on it.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
