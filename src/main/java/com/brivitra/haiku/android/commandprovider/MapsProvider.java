/*
 * The provider of the "maps" command. The screens that command opens are not part of this
 * program, so it is a ClassNameProvider without a provider: it takes no command.
 */
package com.brivitra.haiku.android.commandprovider;

public class MapsProvider extends ClassNameProvider
{
}
