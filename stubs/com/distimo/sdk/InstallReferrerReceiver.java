// Stand-in for the Distimo SDK's install referrer receiver, which no registry serves:
// SpilApplication only holds a field of this type, so the type alone stands here.
package com.distimo.sdk;

public class InstallReferrerReceiver {
}
