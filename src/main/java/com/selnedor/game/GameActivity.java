package com.selnedor.game;

import com.selnedor.game.shared.GameActivityBase;

/**
 * The game's activity between the shared base (engine, ads) and GameEngineActivity.
 */
public abstract class GameActivity extends GameActivityBase {
}
