package com.oplus.otaui.enterprise.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the enterprise update screens (entry, package info, legal, download); the
 * report helpers take it to tag page events.
 */
public class EnterpriseBaseActivity extends AppCompatActivity {
}
