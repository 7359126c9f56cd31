// Stands in for Meizu's SubTagsStatus (a status the stand-in push client never reports).
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
