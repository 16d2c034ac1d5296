/*
 * Empty subclass of TemplateActivity that serves as a shared activity type.
 */
package com.alritro.zbcool.view;

import com.obtalio.lib.sandflow.activity.TemplateActivity;

public class BaseActivity extends TemplateActivity {
}
