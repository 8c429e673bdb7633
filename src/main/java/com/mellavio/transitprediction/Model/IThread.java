/*
 * Lets callers start and stop background work without knowing how it is threaded.
 */
package com.mellavio.transitprediction.Model;

/**
 * A unit of work that runs on a thread of its own: execute() starts it, cancel() stops it and
 * drops its listener so that nothing is reported afterwards.
 */
public interface IThread {
	void execute();

	void cancel();
}
