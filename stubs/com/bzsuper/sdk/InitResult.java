// Stand-in for the BzSDK channel SDK's init result.
package com.bzsuper.sdk;

public class InitResult {
}
