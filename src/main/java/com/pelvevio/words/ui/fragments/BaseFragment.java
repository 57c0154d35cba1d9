/*
 * Shared base for the app's fragments. Once the host activity exists, it opens the private
 * preferences store, reads the logged-in player id into mPlayerId (-1 if none is stored) and
 * creates a Handler on the calling thread. mDetached goes false on attach or resume and true on
 * pause or detach, and showProgressDialog checks it before showing. Subclasses must call
 * super.onActivityCreated first, because mSharedPreferences, mPlayerId and mHandler are null or -1
 * until it runs.
 */
package com.pelvevio.words.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.pelvevio.words.R;
import com.pelvevio.words.utils.Constants;

public class BaseFragment extends Fragment {

	protected SharedPreferences mSharedPreferences;
	protected ProgressDialog mProgressDialog;
	/**
	 * True from onPause or onDetach until the next onAttach or onResume.
	 */
	protected boolean mDetached;
	protected long mPlayerId;

	/**
	 * Subclasses pass this to their ServerUtils calls, so it must exist before any request is
	 * made.
	 */
	protected Handler mHandler;

	public BaseFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mSharedPreferences = getActivity().getSharedPreferences(Constants.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		mPlayerId = mSharedPreferences.getLong(Constants.KEY_LOGIN, -1);
		mHandler = new Handler();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mDetached = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mDetached = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		mDetached = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		mDetached = true;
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
	}

	/**
	 * Each call builds a new dialog and overwrites mProgressDialog, so hideProgressDialog can only
	 * reach the latest one. While mDetached is true the dialog is built but never shown.
	 */
	protected void showProgressDialog() {
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setTitle(R.string.progress_title);
		mProgressDialog.setMessage(getResources().getString(R.string.progress_message));
		if (!mDetached) {
			mProgressDialog.show();
		}
	}

	protected void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

}
