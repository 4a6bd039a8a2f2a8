/*
 * One entry of a drawer's action list, as a menu provider builds it: its title and icon resources,
 * the key the activity switches on when it is chosen, and how far the user may use it.
 */
package com.brivitra.haiku.android.infrastructure.menu;

import com.brivitra.util.AccessLevel;

public class MenuItemModel {
    private final int title;
    private final String key;
    private final int icon;
    private final AccessLevel accessibility;

    private MenuItemModel(Builder builder) {
        title = builder.title;
        key = builder.key;
        icon = builder.icon;
        accessibility = builder.accessibility;
    }

    public int getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public int getIcon() {
        return icon;
    }

    public AccessLevel getAccessibility() {
        return accessibility;
    }

    public static class Builder {
        private int title;
        private String key;
        private int icon;
        private AccessLevel accessibility = AccessLevel.Enabled;

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setAccessibility(AccessLevel accessibility) {
            this.accessibility = accessibility;
            return this;
        }

        public MenuItemModel build() {
            return new MenuItemModel(this);
        }
    }
}
