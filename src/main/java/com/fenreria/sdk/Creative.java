package com.fenreria.sdk;

/**
 * What an ad shows: an ImageCreative or a VideoCreative.
 */
public interface Creative {
}
