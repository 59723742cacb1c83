/*
 * Turns one annotated argument value, possibly null, into resource-name text.
 */
package com.belvitro.artery.utils.tracing;

import org.jetbrains.annotations.Nullable;

public interface ResourceTransformer {

    String transform(@Nullable Object resource, String resourceSeparator);

}
