/*
 * The provider of the "wbsMediaLink" command. The media screens that command opens are not part of
 * this program, so it is a ClassNameProvider without a provider: it takes no command.
 */
package com.brivitra.haiku.android.commandprovider;

public class StringResources extends ClassNameProvider
{
}
