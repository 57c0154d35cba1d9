/*
 * Shows the signed-in player's profile. The name and solo record come straight from shared
 * preferences. Score, wins, losses and league badge come from the server through a callback that
 * fills the views when it succeeds. A language spinner, built from two parallel resource arrays,
 * reads and writes the chosen language code under one preferences key; onActivityResult writes
 * that same key. onCreateView must run before onActivityCreated, because every view lookup goes
 * through the mRoot it stores.
 */
package com.pelvevio.words.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.pelvevio.words.R;
import com.pelvevio.words.interfaces.Callback;
import com.pelvevio.words.models.Language;
import com.pelvevio.words.models.Player;
import com.pelvevio.words.utils.Constants;
import com.pelvevio.words.utils.Logger;
import com.pelvevio.words.utils.ServerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileFragment extends BaseFragment {

    private Logger logger = Logger.getLogger(ProfileFragment.class);

    public ProfileFragment() {
        logger.v("Fragment created");
    }

    /** VIEWS */
    private TextView mNameTextView;
    private TextView mScoreTextView;
    private ImageView mLeagueImageView;
    private TextView mTotalWinTextView;
    private TextView mTotalLostTextView;
    private TextView mRecordPointTextView;
    private Spinner mLanguageSpinner;
    /**
     * Score and league progress bars are hidden again in both callback branches, so they show only
     * while the player request is pending.
     */
    private ProgressBar mScoreProgress;
    private ProgressBar mLeagueProgress;
    /**
     * Kept from onCreateView so that onActivityCreated can look up the child views.
     */
    private View mRoot;

    /** DATA */
    private Player mMe;
    /**
     * Built in the same order as the spinner adapter, so a spinner position indexes straight into
     * this list.
     */
    private List<Language> mLanguageList;

    /** REQUEST CODES */
    private static final int CODE_CHOOSE_LANGUAGE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mRoot = inflater.inflate(R.layout.fragment_profile, container, false);
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mNameTextView = (TextView) mRoot.findViewById(R.id.profile_score_name);
        mScoreTextView = (TextView) mRoot.findViewById(R.id.profile_score_value);
        mLeagueImageView = (ImageView) mRoot.findViewById(R.id.profile_league_image);
        mTotalWinTextView = (TextView) mRoot.findViewById(R.id.profile_stats_total_win);
        mTotalLostTextView = (TextView) mRoot.findViewById(R.id.profile_stats_total_lost);
        mRecordPointTextView = (TextView) mRoot.findViewById(R.id.profile_stats_record_point);
        mLanguageSpinner = (Spinner) mRoot.findViewById(R.id.profile_spinner_language);
        mScoreProgress = (ProgressBar) mRoot.findViewById(R.id.profile_progress_score);
        mLeagueProgress = (ProgressBar) mRoot.findViewById(R.id.profile_progress_league);

        // The player id is stored as a long; -1 is used when no login value is saved, and it is
        // passed to the server as is.
        long playerId = mSharedPreferences.getLong(Constants.KEY_LOGIN, -1);

        ServerUtils.sharedInstance().getPlayer(playerId, new Callback<Player>() {
            @Override
            public void onSuccess(Player result) {
                // Stored before the detach check, so the fetched player is kept even when its
                // views can no longer be updated.
                mMe = result;
                // getResources() needs the fragment to be attached, so nothing below runs once
                // mDetached is set.
                if (!mDetached) {
                    mScoreProgress.setVisibility(View.GONE);
                    mLeagueProgress.setVisibility(View.GONE);
                    // Each profile format string takes one numeric argument, formatted with the
                    // device's default locale.
                    mScoreTextView.setText(String.format(Locale.getDefault(), getResources().getString(R.string.profile_score), mMe.score));
                    mTotalWinTextView.setText(String.format(Locale.getDefault(), getResources().getString(R.string.profile_total_win), mMe.victories));
                    mTotalLostTextView.setText(String.format(Locale.getDefault(), getResources().getString(R.string.profile_total_lost), mMe.losses));
                    // These two texts are hidden at the end of onActivityCreated and shown here
                    // only once their counts are set.
                    mTotalWinTextView.setVisibility(View.VISIBLE);
                    mTotalLostTextView.setVisibility(View.VISIBLE);
                    // Maps the league constant to a small badge drawable; an unrecognised value is
                    // only logged, and the image keeps whatever it showed before.
                    switch (mMe.league) {
                        case Player.NONE:
                            mLeagueImageView.setImageResource(R.drawable.badge_small_blank);
                            break;
                        case Player.BRONZE:
                            mLeagueImageView.setImageResource(R.drawable.badge_small_bronze);
                            break;
                        case Player.SILVER:
                            mLeagueImageView.setImageResource(R.drawable.badge_small_silver);
                            break;
                        case Player.GOLD:
                            mLeagueImageView.setImageResource(R.drawable.badge_small_gold);
                            break;
                        case Player.DIAMOND:
                            mLeagueImageView.setImageResource(R.drawable.badge_small_diamond);
                            break;
                        default:
                            logger.e("Unknown league");
                    }
                }
            }

            @Override
            public void onFailure(Exception ex) {
                // On failure the progress bars are hidden, but the win and loss texts stay hidden
                // and the badge is not changed.
                mScoreProgress.setVisibility(View.GONE);
                mLeagueProgress.setVisibility(View.GONE);
                ex.printStackTrace();
            }
        }, mHandler);

        initSpinner();

        // Falls back to an empty name when none has been saved.
        mNameTextView.setText(mSharedPreferences.getString(Constants.KEY_NAME, ""));
        // The solo-mode record defaults to 0 when no value has been saved.
        mRecordPointTextView.setText(String.format(Locale.getDefault(), getResources().getString(R.string.profile_record_point), mSharedPreferences.getInt(Constants.KEY_SOLOMODE_RECORD, 0)));
        mTotalWinTextView.setVisibility(View.GONE);
        mTotalLostTextView.setVisibility(View.GONE);
    }

    /**
     * These lifecycle overrides only call through to the base class.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled result leaves the stored language as it
        // was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_CHOOSE_LANGUAGE:
                    // Reads the Language parcelable stored under "language_selected". The spinner
                    // is not reselected here, so it shows the new code only after initSpinner runs
                    // again.
                    Language selectedLanguage = data.getParcelableExtra("language_selected");
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(Constants.KEY_LANGUAGE, selectedLanguage.languageCode);
                    // commit writes synchronously, so the new code is on disk before this method
                    // returns.
                    editor.commit();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills mLanguageList from the code and name arrays, selects the stored language and saves
     * every later selection back to preferences.
     */
    private void initSpinner() {
        mLanguageList = new ArrayList<>();
        String[] languageCodes = getResources().getStringArray(R.array.language_code);
        String[] languageNames = getResources().getStringArray(R.array.language_name);
        // The arrays are read in parallel and the loop is bounded by the code array, so the name
        // array needs at least as many entries.
        for (int i = 0; i < languageCodes.length; i++){
            mLanguageList.add(new Language(languageCodes[i], languageNames[i]));
        }

        String defaultLanguage = getResources().getString(R.string.default_language_code);
        // Uses the saved language code, or the resource default when none is saved.
        String languageCode = mSharedPreferences.getString(Constants.KEY_LANGUAGE, defaultLanguage);
        // Stays 0 when the saved code is not in the list; a code missing from the array leaves the
        // first entry selected.
        int position = 0;

        for (int i = 0; i < mLanguageList.size(); i++) {
            if (mLanguageList.get(i).languageCode.equals(languageCode)) {
                position = i;
                break;
            }
        }

        // ArrayAdapter shows each Language by its toString() result.
        SpinnerAdapter spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mLanguageList);
        mLanguageSpinner.setAdapter(spinnerAdapter);
        // The listener is set after this call, but the spinner can still report this initial
        // selection to it after layout. That writes the code at this position: the saved one, or
        // the first code when the saved one was not found.
        mLanguageSpinner.setSelection(position);
        mLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // The adapter was built from mLanguageList, so the position maps directly to a
                // list entry.
                Language selectedLanguage = mLanguageList.get(position);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(Constants.KEY_LANGUAGE, selectedLanguage.languageCode);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }
}
