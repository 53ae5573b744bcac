// Stand-in for the maker's library interface TaskListener: result callbacks of a background task.
package com.ixdalio.android;

public interface TaskListener {
	void onSucceed(Object data);

	void onCancelled();

	void onFailed(Object data);
}
