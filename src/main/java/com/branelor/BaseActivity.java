package com.branelor;

import android.support.v7.app.AppCompatActivity;

/**
 * Base class of the host's activities.
 */
public class BaseActivity extends AppCompatActivity {
}
