/* Stand-in for the Facebook Android SDK (not available here): common type of what
   ShareDialog.show takes (a link or photos). */
package com.facebook.share.model;

public abstract class ShareContent {
}
