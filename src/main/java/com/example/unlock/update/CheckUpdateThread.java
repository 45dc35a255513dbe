/*
 * Runs the upgrade request off the calling thread; UpdateManager.checkUpdate starts it.
 */
package com.example.unlock.update;

final class CheckUpdateThread extends Thread {
	private UpdateManager manager;

	CheckUpdateThread(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		manager.requestUpgrade();
	}
}
