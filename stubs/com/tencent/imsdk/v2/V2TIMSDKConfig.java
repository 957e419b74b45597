// Stand-in for the Tencent IM SDK (com.tencent.imsdk): SDK settings handed to initSDK; the in-memory service needs
// none of them.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
}
