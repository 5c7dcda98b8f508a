package com.briravia.caigou.weight;

import android.support.v4.content.FileProvider;

/**
 * Empty subclass of the support library FileProvider, adding no behaviour of its own.
 */
public class MyFileProvider extends FileProvider {
}
