/*
 * Declares two callbacks: scanned content arrived, and an action finished.
 */
package com.lk.helper;

public class Listener {

	public interface GameListener {
		public void onScanFinish(String content);
		public void onActionFinish();
	}
}
