/*
 * Empty subclass of the support FileProvider; all behavior is inherited unchanged.
 */
package com.qm.sdk.operator;

import android.support.v4.content.FileProvider;

public class LWFileProvider extends FileProvider {
}
