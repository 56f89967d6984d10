package com.cyribex.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of every screen: an AppCompatActivity, so the screens get the AppCompat theme that the
 * androidx dialogs, drawer toggle and floating action button need.
 */
public class BaseActivity extends AppCompatActivity {
}
