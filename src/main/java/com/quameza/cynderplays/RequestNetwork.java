/*
 * Keeps the Activity it is given and declares callbacks that receive a request tag with a response
 * or an error message.
 */
package com.quameza.cynderplays;

import android.app.Activity;

public class RequestNetwork {
	
	private Activity activity;
	
	public RequestNetwork(Activity activity) {
		this.activity = activity;
	}
	
	public interface RequestListener {
		public void onResponse(String tag, String response);
		public void onErrorResponse(String tag, String message);
	}
}
