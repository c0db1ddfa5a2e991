package com.selnedor.game.shared;

/**
 * Build switches. They choose the native libraries that GameActivityBaseCore loads (only
 * spookygame here), the store build and the debug build.
 */
public final class RuntimeConfiguration {
	/**
	 * Compile-time constants are inlined into the classes that use them, so a change needs a full
	 * rebuild.
	 */
	public static final boolean USE_CRYSTAX          = false;
	public static final boolean USE_GNUSTL_SHARED    = false;
	public static final boolean USE_ODE              = false;
	public static final boolean USE_OPENAL           = false;
	public static final boolean DO_NOT_LOAD_IRRLICHT = true;
	public static final boolean BUILD_TYPE_AMAZON    = false;
	public static final boolean IS_DEBUG             = false;

	private RuntimeConfiguration() {
	}
}
