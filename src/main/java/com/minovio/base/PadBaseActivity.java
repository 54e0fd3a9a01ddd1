package com.minovio.base;

/**
 * Base of the tablet shell: the same as BaseActivity.
 */
public class PadBaseActivity extends BaseActivity {
}
