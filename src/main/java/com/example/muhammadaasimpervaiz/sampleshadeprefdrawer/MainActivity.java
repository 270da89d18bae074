/*
 * Hosts the app's screens in the activity content area: it starts on FirstFragment, and picking
 * any options menu item puts a Downloads screen on top, with back returning to the browser.
 */
package com.example.muhammadaasimpervaiz.sampleshadeprefdrawer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FirstFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Downloads");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // FirstFragment stays attached on the back stack, so its download receiver keeps working.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new Downloads())
                .addToBackStack(null)
                .commit();
        return true;
    }
}
