/*
 * Puts a new ProfileFragment into android.R.id.content after setting the shared activity_fragment
 * layout.
 */
package com.pelvevio.words.ui.activities;

import android.os.Bundle;

import com.pelvevio.words.R;
import com.pelvevio.words.ui.fragments.ProfileFragment;

/**
 * Shows the player's profile and settings fragment.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // Replace removes any fragment already in that container, so only one profile screen
        // shows.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ProfileFragment()).commit();
    }
}
