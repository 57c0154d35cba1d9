/*
 * Represents one letter tile: its character, a selection state taken from the STATE constants, and
 * a position-change value.
 */
package com.pelvevio.words.models;

public class Letter {

	public static final int STATE_UNSELECTED = 0;
	public static final int STATE_SELECTED = 1;
	public static final int STATE_DISABLED = 2;
	
	public Character letter;
	public int selectionState;
	public int positionChange;
	

	public Letter(Character letter, int selectionState) {
		this.letter = letter;
		this.selectionState = selectionState;
	}

}
