/*
 * Opens a screen titled Ext Lock whose only content is that same text in one TextView padded 48
 * pixels on each side. It reads no data and handles no input.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ExtLockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Ext Lock");
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText("Ext Lock");
        setContentView(text);
    }
}
