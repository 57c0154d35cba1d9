/*
 * Launch screen: it starts push registration, then shows either the name form or, once mPlayerId
 * holds a player, the home list. createUser sends the trimmed name to the server, takes the new id
 * from the JSON reply, and stores it with the name in shared preferences. It then switches to the
 * home list. Game counts are refreshed through GamesManager on each resume and right after
 * sign-up, and each refresh redraws the home adapter.
 */
package com.pelvevio.words.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvevio.words.R;
import com.pelvevio.words.interfaces.Callback;
import com.pelvevio.words.models.ServerResponse;
import com.pelvevio.words.ui.adapters.HomeListAdapter;
import com.pelvevio.words.utils.Constants;
import com.pelvevio.words.utils.GamesManager;
import com.pelvevio.words.utils.GoogleCloudMessagingUtils;
import com.pelvevio.words.utils.Logger;
import com.pelvevio.words.utils.ServerUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: a name form while no player is stored under "keylogin", the home list after.
 */
public class StartActivity extends BaseActivity {
    private static final Logger logger = Logger.getLogger(StartActivity.class);

    private View mLoginLayout;
    private EditText mNameEditText;
    private ListView mHomeListView;
    private HomeListAdapter mHomeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs on every create, but register returns early once an id is held, so the id is
        // fetched only once per process.
        GoogleCloudMessagingUtils.register(getApplicationContext());

        mLoginLayout = findViewById(R.id.login_layout);
        mNameEditText = (EditText) findViewById(R.id.login_edit_name);
        mHomeListView = (ListView) findViewById(R.id.home_list);
        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createUser();
            }
        });

        if (mPlayerId != -1) {
            showHome();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayerId != -1) {
            // onResume follows onCreate, so showHome has already made mHomeAdapter whenever a
            // stored player exists.
            updateGames();
        }
    }

    private void createUser() {
        final String name = mNameEditText.getText().toString().trim();
        // A blank or all-space name sends nothing and shows no dialog.
        if (name.length() == 0) {
            return;
        }
        showProgressDialog(false);
        ServerUtils.sharedInstance().createUser(name, null, null, new Callback<ServerResponse>() {
            @Override
            public void onSuccess(ServerResponse result) {
                hideProgressDialog();
                try {
                    // A reply that is not JSON or has no id goes to onFailure. That leaves
                    // mPlayerId unchanged and the form visible.
                    mPlayerId = new JSONObject(result.rawResponse).getLong("id");
                } catch (JSONException e) {
                    onFailure(e);
                    return;
                }
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putLong(Constants.KEY_LOGIN, mPlayerId);
                editor.putString(Constants.KEY_NAME, name);
                // commit writes synchronously, so the login is stored before the home list
                // appears.
                editor.commit();
                showHome();
                // This must follow showHome, because the refresh notifies the adapter that
                // showHome creates. onResume has already run by now, so without this call the
                // games would not load here.
                updateGames();
            }

            @Override
            public void onFailure(Exception e) {
                hideProgressDialog();
                logger.e("Cannot create user", e);
                Toast.makeText(StartActivity.this, R.string.default_no_network, Toast.LENGTH_SHORT).show();
            }
        }, mHandler);
    }

    private void showHome() {
        mLoginLayout.setVisibility(View.GONE);
        mHomeListView.setVisibility(View.VISIBLE);
        mHomeAdapter = new HomeListAdapter(this);
        mHomeListView.setAdapter(mHomeAdapter);
    }

    private void updateGames() {
        GamesManager.sharedInstance().updateGames(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                mHomeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e) {
                logger.e("Cannot update games", e);
            }
        }, mPlayerId, mHandler);
    }
}
