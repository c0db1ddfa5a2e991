package com.selnedor.game.shared;

import com.selnedor.game.ge.GameEngineActivity;

/**
 * Client of GameEngineActivity's paper web view; its links are routed as in the game's web view.
 */
public class PaperWebViewClient extends BaseWebViewClient {
	/**
	 * Same routing. Only the activity type is narrower.
	 */
	public PaperWebViewClient(GameEngineActivity activity) {
		super(activity);
	}
}
