package com.hyphenate.curtainups.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's plain screens (profile, editor, manual, agreement, ...).
 */
public class BaseActivity extends AppCompatActivity {
}
