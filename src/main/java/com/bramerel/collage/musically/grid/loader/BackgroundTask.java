package com.bramerel.collage.musically.grid.loader;

import android.os.AsyncTask;

/**
 * Work that runs off the UI thread and hands its result back to it; AsyncTask does the work.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
