package com.my.target.media.sections.models;

/**
 * Stands in for myTarget's media section model (the data of the media section module).
 */
public final class MediaSection {
}
