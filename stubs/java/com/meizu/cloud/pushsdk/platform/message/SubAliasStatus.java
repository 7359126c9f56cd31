// Stands in for Meizu's SubAliasStatus (a status the stand-in push client never reports).
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
