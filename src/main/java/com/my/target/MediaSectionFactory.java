/*
 * Builds a ModuleBase for MediaSection items, wired to a private config. That config reports the
 * module as disabled and supplies a loader, a parser and a store from their factory create()
 * calls. The private constructor leaves create() as the only way to obtain an instance.
 */
package com.my.target;

import com.my.target.media.sections.models.MediaSection;

public final class MediaSectionFactory extends ModuleBase<MediaSection> {
	private MediaSectionFactory(ModuleSource source) {
		super(new MediaSectionConfig(), source);
	}

	public static ModuleBase<MediaSection> create(ModuleSource source) {
		return new MediaSectionFactory(source);
	}

	/**
	 * Stateless config; each getter call makes a fresh factory call rather than returning a cached
	 * object.
	 */
	private static final class MediaSectionConfig implements ModuleBase.ModuleConfig<MediaSection> {
		@Override
		public final boolean isEnabled() {
			// Hard-coded false; no argument or state can change it.
			return false;
		}

		@Override
		public final Loader<MediaSection> getLoader() {
			return LoaderFactory.create();
		}

		@Override
		public final Parser<MediaSection> getParser() {
			return ParserFactory.create();
		}

		@Override
		public final Store getStore() {
			return StoreFactory.create();
		}
	}
}
