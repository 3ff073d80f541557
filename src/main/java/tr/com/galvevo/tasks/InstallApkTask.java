/*
 * An AsyncTask typed to produce a Result, taking no input or progress values.
 */
package tr.com.galvevo.tasks;

import android.os.AsyncTask;

import tr.com.galvevo.dtos.Result;

public class InstallApkTask extends AsyncTask<Void, Void, Result> {

	@Override
	protected Result doInBackground(Void... params) {
		return null;
	}

}
