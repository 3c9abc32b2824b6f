// Stand-in for volleyplus's com.android.volley.misc.AsyncTask, which has the contract of
// android.os.AsyncTask.
package com.android.volley.misc;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
