/*
 * Answers whether security points are granted, and can be copied for another context.
 */
package com.brivitra.util.provider;

import com.brivitra.util.SecurityPointProvider;

public interface CopyableSecurityPointProvider extends SecurityPointProvider {
    CopyableSecurityPointProvider copy();
}
