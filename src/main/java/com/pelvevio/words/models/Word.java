/*
 * Represents a candidate word with an id and a possibilities count. It checks the word against the
 * dictionary database for a language, against a game's history list, and against another word for
 * a one-letter difference.
 */
package com.pelvevio.words.models;

import android.app.Activity;

import com.pelvevio.words.utils.DatabaseHandler;

import java.util.List;

public class Word {

	public int id;
	public String name;
	public int possibilities;

	public Word(int id, String word, int possibilities) {
		this.id = id;
		this.name = word;
		this.possibilities = possibilities;
	}

	public boolean isInDatabase(Activity activity, String languageCode){

		return DatabaseHandler.sharedInstance(activity).checkWord(this.name, languageCode);
	}

	public boolean isInHistory(List<String> history){
		return history.contains(this.name);
	}

	/**
	 * True only for same-length words that differ at exactly one position. "cat" vs "cot" gives
	 * one difference, so true; "cat" vs "cat" gives zero, so false; "cat" vs "cats" never enters
	 * the loop, so false.
	 */
	public boolean isEquivalentToWord(String otherWord) {
		boolean result = false;

		if (otherWord.length() == this.name.length()){
			int nbDifferences = 0;

			for (int i=0; i<this.name.length(); i++){
				if (this.name.charAt(i) != otherWord.charAt(i)){
					nbDifferences++;
				}
			}

			result = (nbDifferences == 1);
		}
		return result;
	}

}
