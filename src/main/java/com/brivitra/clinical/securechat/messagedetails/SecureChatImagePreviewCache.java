/*
 * Full-size previews of the chat's image messages, by document ID, while one conversation is open.
 */
package com.brivitra.clinical.securechat.messagedetails;

import android.graphics.Bitmap;

import java.util.HashMap;

public class SecureChatImagePreviewCache extends HashMap<String, Bitmap> {
}
