/*
 * Inherits all FileProvider behavior unchanged, since the class body adds nothing.
 */
package com.base.sdkbaselib.provider;

import android.support.v4.content.FileProvider;

public class TeFileProvider extends FileProvider {
}
