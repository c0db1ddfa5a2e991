package com.selnedor.game;

/** Told once for each file that GameDataManager copies out of the assets. */
public interface IFilesExtractionObserver {
	/**
	 * Runs on the copying thread, right after that file is closed.
	 */
	void onFileExtracted();
}
