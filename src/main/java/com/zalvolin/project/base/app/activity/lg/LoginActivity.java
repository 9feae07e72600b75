/*
 * Opens SignActivity and finishes itself at once, so this screen does not stay on the back stack.
 */
package com.zalvolin.project.base.app.activity.lg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Intent intent = new Intent(this, SignActivity.class);
        startActivity(intent);
        finish();
    }
}
