package com.my.target;

/**
 * Stands in for myTarget's module base: a module's configuration (enabled flag, loader, parser,
 * store) and the source it reads from.
 */
public abstract class ModuleBase<T> {
	private final ModuleConfig<T> config;
	private final ModuleSource source;

	protected ModuleBase(ModuleConfig<T> config, ModuleSource source) {
		this.config = config;
		this.source = source;
	}

	public boolean isEnabled() {
		return config.isEnabled();
	}

	public interface ModuleConfig<T> {
		boolean isEnabled();

		Loader<T> getLoader();

		Parser<T> getParser();

		Store getStore();
	}
}
