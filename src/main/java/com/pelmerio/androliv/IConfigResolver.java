package com.pelmerio.androliv;

import com.google.inject.ImplementedBy;
import com.pelmerio.mdm_lg_addon.ConfigResolver;

/**
 * The app's settings; RoboGuice hands out a ConfigResolver for it.
 */
@ImplementedBy(ConfigResolver.class)
public interface IConfigResolver {
}
