/*
 * Answers whether menu actions are available, and can be copied for another context.
 */
package com.brivitra.util.provider;

import com.brivitra.util.MenuActionProvider;

public interface CopyableMenuActionProvider extends MenuActionProvider {
    CopyableMenuActionProvider copy();
}
