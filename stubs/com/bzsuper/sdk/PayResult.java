// Stand-in for the BzSDK channel SDK's pay result.
package com.bzsuper.sdk;

public class PayResult {
}
