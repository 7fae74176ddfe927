package com.fenneLin.notify;

/**
 * Progress notification of a long-running piece of work.
 */
public class Notifier {

	public interface Listener {
		void onBegin(int value);

		void onUpdate(int value);

		void onEnd(int value);
	}
}
