package com.example.common_plugin.web;

/**
 * The same page screen as WebActivity, under the name that urlShow opens.
 */
public class WebUrlActivity extends WebActivity {
}
