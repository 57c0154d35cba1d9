/*
 * Lets the player start a random game in a chosen language, or challenge a listed player after a
 * confirmation dialog. The language is kept in shared preferences under KEY_LANGUAGE. The
 * action-bar spinner and the language-picker result both write it, and createRandomGame reads it
 * back, falling back to the default_language_code resource. createRandomGame gets a seed from
 * DatabaseHandler, asks ServerUtils to create the game, saves the returned Game and closes the
 * activity, opening GameActivity first when the game is already running. The random button is
 * enabled only while connected.
 */
package com.pelvevio.words.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevio.words.R;
import com.pelvevio.words.models.Game;
import com.pelvevio.words.models.Language;
import com.pelvevio.words.models.Player;
import com.pelvevio.words.models.ServerResponse;
import com.pelvevio.words.utils.Constants;
import com.pelvevio.words.utils.DatabaseHandler;
import com.pelvevio.words.utils.Logger;
import com.pelvevio.words.utils.ServerUtils;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGameActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final Logger logger = Logger.getLogger(NewGameActivity.class);

    /**
     * Request code for the language picker. onActivityResult acts on a result only when it carries
     * this code together with RESULT_OK.
     */
    private static final int CODE_CHOOSE_LANGUAGE = 3564;

    private Button mRandomButton;
    private TextView mCreatingTextView;
    /**
     * Built once in onCreate from the language_code and language_name arrays. The spinner adapter
     * and the selection index found in onCreateOptionsMenu both depend on this order.
     */
    private List<Language> mLanguageList;
    private Spinner mLanguageSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_new);       
        initLanguageList();
        mRandomButton = (Button) findViewById(R.id.game_new_button_random);
        mCreatingTextView = (TextView) findViewById(R.id.game_new_text_creating_random);
        mRandomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createRandomGame();
            }
            
        });
        logger.v("On create");
        // Runs only after mRandomButton is assigned, because onNetworkChanged dereferences it.
        // This sets the button's first enabled state from isConnected.
        onNetworkChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNetworkChanged() {
        // createRandomGame is reached only through this button, so disabling it offline keeps a
        // game request from starting without a connection.
        if (isConnected) {
            mRandomButton.setEnabled(true);
        } else {
            mRandomButton.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_game, menu);
        
        String defaultLanguage = getResources().getString(R.string.default_language_code);
        final String languageCode = mSharedPreferences.getString(Constants.KEY_LANGUAGE, defaultLanguage);
        // Stays 0 when no list entry has the stored code, so the spinner then shows the first
        // language in language_code.
        int position = 0;
        for (int i = 0; i < mLanguageList.size(); i++) {
            if (mLanguageList.get(i).languageCode.equals(languageCode)) {
                position = i;
                break;
            }
        }
        
        MenuItem item = menu.findItem(R.id.new_game_language);
        mLanguageSpinner = (Spinner) item.getActionView();
        
        // ArrayAdapter labels each spinner row with the Language's toString().
        SpinnerAdapter adapter = new ArrayAdapter<Language>(this, R.layout.text_spinner, mLanguageList);
        mLanguageSpinner.setAdapter(adapter);
        
        // The selection is set from the stored code before the listener is attached, so the
        // spinner opens on the saved language.
        mLanguageSpinner.setSelection(position);
        mLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection is committed at once, so the next createRandomGame call sends
                // this language with no further step.
                Language language = mLanguageList.get(position);
                SharedPreferences.Editor edit = mSharedPreferences.edit();
                edit.putString(Constants.KEY_LANGUAGE, language.languageCode);
                edit.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
            
        });
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.v("Activity result");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case CODE_CHOOSE_LANGUAGE:
                Language language = data.getParcelableExtra("language_selected");
                SharedPreferences.Editor edit = mSharedPreferences.edit();
                edit.putString(Constants.KEY_LANGUAGE, language.languageCode);
                edit.commit();
                // Rebuilds the menu, so onCreateOptionsMenu re-reads the saved code and moves the
                // spinner to the newly chosen language.
                invalidateOptionsMenu();
                break;
                
            }
        }
        // Every result, whatever its request code or result code, is also handed to the active
        // Facebook session when one exists.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }
    
    private void createRandomGame() {
        // The button is hidden while the request runs, which also prevents a second tap. Each
        // outcome below shows it again and hides the creating text.
        mRandomButton.setVisibility(View.INVISIBLE);
        mCreatingTextView.setVisibility(View.VISIBLE);
        String defaultLanguage = getResources().getString(R.string.default_language_code);
        final String languageCode = mSharedPreferences.getString(Constants.KEY_LANGUAGE, defaultLanguage);
        // The seed is generated for the same language code that is sent to the server and stored
        // in the Game.
        String seed = DatabaseHandler.sharedInstance(this).generateSeed(languageCode);
        ServerUtils.sharedInstance().createGame(languageCode, mPlayerId, seed, new com.pelvevio.words.interfaces.Callback<ServerResponse>() {

            @Override
            public void onSuccess(ServerResponse result) {
                logger.v("Success");
                
                // Any status other than 200 counts as failure: the button comes back, nothing is
                // saved and the activity stays open.
                if (result.statusCode != 200) {
                    logger.w("Wrong status code: " + result.statusCode);
                    mRandomButton.setVisibility(View.VISIBLE);
                    mCreatingTextView.setVisibility(View.GONE);
                } else {
                    
                    try {
                        JSONObject jsonResponse = new JSONObject(result.rawResponse);
                        long gameId = jsonResponse.getLong("game_id");
                        int status = jsonResponse.getInt("status");
                        // game_id and status are required. If either is missing, the JSONException
                        // branch restores the button and nothing is saved.
                        Game game = new Game(gameId, status, languageCode, false);
                        // The game already has an opponent and it is our turn
                        if (status == Game.STATUS_RUNNING) {
                            // History words are appended in array order. For example,
                            // ["cat","tip"] gives a history of cat, then tip.
                            JSONArray historyArray = jsonResponse.getJSONArray("history");
                            for (int i = 0; i < historyArray.length(); i++) {
                                String word = historyArray.getString(i);
                                game.history.add(word);
                            }
                            JSONObject opponentJson = jsonResponse.getJSONObject("opponent");
                            game.opponent = Player.playerFromJSON(opponentJson);
                            game.isMyTurn = true;
                            Intent intent = new Intent(NewGameActivity.this, GameActivity.class);
                            intent.putExtra(GameActivity.EXTRA_GAME, (Parcelable) game);
                            intent.putExtra(GameActivity.EXTRA_PLAYER_ID, mPlayerId);
                            startActivity(intent);
                        } else {
                            // A game that is not yet running is only announced with a toast. It is
                            // still saved below.
                            Toast.makeText(getApplicationContext(), R.string.game_new_toast_random_success, Toast.LENGTH_SHORT).show();
                        }
                        mRandomButton.setVisibility(View.VISIBLE);
                        mCreatingTextView.setVisibility(View.GONE);
                        // The game is saved in both branches before finish, so it is stored even
                        // when no GameActivity is opened.
                        game.save(NewGameActivity.this);
                        finish();
                    } catch (JSONException e) {
                        mRandomButton.setVisibility(View.VISIBLE);
                        mCreatingTextView.setVisibility(View.GONE);
                        logger.e("Error while parsing json");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A request failure only restores the button, so the user can tap it to try again.
                mRandomButton.setVisibility(View.VISIBLE);
                mCreatingTextView.setVisibility(View.GONE);
                logger.e("Error while creating game");
            }
        }, mHandler);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The clicked row's tag must hold a Player. Its name fills the challenge message format.
        final Player selectedPlayer = (Player) view.getTag();
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.game_new_alert_challenge_title);
        String message = String.format(Locale.getDefault(), getResources().getString(R.string.game_new_alert_challenge_message), selectedPlayer.name);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // The confirming action is on the neutral button. It sends the challenge before dismissing
        // the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.default_ok),  new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                challengeFriend(selectedPlayer);
                alertDialog.dismiss();
            }
        });
        alertDialog.setCancelable(true);
        // The dialog is shown only while mOnScreen is true. Otherwise the click has no visible
        // effect.
        if (mOnScreen) {
            alertDialog.show();
        }
    }

    private void initLanguageList() {
        mLanguageList = new ArrayList<Language>();
        String codes[] = getResources().getStringArray(R.array.language_code);
        String names[] = getResources().getStringArray(R.array.language_name);
        // Codes and names are paired by index, so language_name needs at least as many entries as
        // language_code. A shorter names array makes names[i] throw.
        for (int i = 0; i < codes.length; i++) {
            mLanguageList.add(new Language(codes[i], names[i]));
        }
    }

}
