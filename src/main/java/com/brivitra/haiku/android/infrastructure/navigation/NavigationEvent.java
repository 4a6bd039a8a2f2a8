package com.brivitra.haiku.android.infrastructure.navigation;
public class NavigationEvent {
}
