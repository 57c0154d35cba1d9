/*
 * Routes incoming push events to handlers. Each of the six event types has its own interface, one
 * handler slot and a setter. Each dispatch method calls the slot's handler if one is set;
 * otherwise the event is dropped, not queued. removeInterfaces empties every slot at once. A
 * shared instance is reached through sharedInstance().
 */
package com.pelvevio.words.utils;

import com.pelvevio.words.models.Player;

public class PushListener {

	/**
	 * Each of these interfaces has a single method, so one object can implement any mix of them
	 * and register for several events.
	 */
	public interface IJoinGame {
		public void onJoinGame(long gameId, Player opponent);
	}

	public interface IAnswer {
		public void onReceiveOpponentAnswer(long gameId, String answer);
	}

	public interface IYouWon {
		public void onReceiveYouWon(long gameId, int score, int scoreChange);
	}

	public interface IChallengeReceived {
		public void onReceiveChallenge(long gameId, Player opponent,
				String languageCode);
	}

	public interface IChallengeAccepted {
		public void onReceiveChallengeAccepted(long gameId, Player opponent,
				String languageCode);
	}

	public interface IChallengeDeclined {
		public void onReceiveChallengeDeclined(long gameId, Player opponent);
	}

	/**
	 * Created on the first sharedInstance() call. The public constructor still allows other
	 * instances with their own slots.
	 */
	private static PushListener sharedInstance;

	private IJoinGame joinGameInterface;
	private IAnswer answerInterface;
	private IYouWon youWonInterface;
	private IChallengeReceived challengeReceivedInterface;
	private IChallengeAccepted challengeAcceptedInterface;
	private IChallengeDeclined challengeDeclinedInterface;

	public static PushListener sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new PushListener();
		}

		return sharedInstance;
	}

	public PushListener() {
	}

	/**
	 * Each setter replaces any handler set before, so only the last one registered gets events.
	 * Passing null turns that event off.
	 */
	public void setJoinGameInterface(IJoinGame joinGame) {
		this.joinGameInterface = joinGame;
	}

	public void setAnswerInterface(IAnswer answer) {
		this.answerInterface = answer;
	}

	public void setYouWonInterface(IYouWon youWon) {
		this.youWonInterface = youWon;
	}

	public void setChallengeReceivedInterface(IChallengeReceived challengeReceived) {
		this.challengeReceivedInterface = challengeReceived;
	}

	public void setChallengeAcceptedInterface(IChallengeAccepted challengeAccepted) {
		this.challengeAcceptedInterface = challengeAccepted;
	}

	public void setChallengeDeclinedInterface(IChallengeDeclined challengeDeclined) {
		this.challengeDeclinedInterface = challengeDeclined;
	}

	/**
	 * Clears all six slots, so events after this call go nowhere until handlers are set again.
	 */
	public void removeInterfaces() {
		joinGameInterface = null;
		answerInterface = null;
		youWonInterface = null;
		challengeReceivedInterface = null;
		challengeAcceptedInterface = null;
		challengeDeclinedInterface = null;
	}

	/**
	 * The null check lets events arrive safely with no handler set; such events are discarded.
	 */
	public void opponentJoinedGame(long gameId, Player opponent) {
		if (joinGameInterface != null) {
			joinGameInterface.onJoinGame(gameId, opponent);
		}
	}

	public void opponentAnswered(long gameId, String word) {
		if (answerInterface != null) {
			answerInterface.onReceiveOpponentAnswer(gameId, word);
		}
	}

	/**
	 * Passes score and scoreChange through unchanged.
	 */
	public void youWon(long gameId, int score, int scoreChange) {
		if (youWonInterface != null) {
			youWonInterface.onReceiveYouWon(gameId, score, scoreChange);
		}
	}

	public void receiveChallenge(long gameId, Player opponent, String languageCode) {
		if (challengeReceivedInterface != null) {
			challengeReceivedInterface.onReceiveChallenge(gameId, opponent, languageCode);
		}
	}

	public void challengeAccepted(long gameId, Player opponent, String languageCode) {
		if (challengeAcceptedInterface != null) {
			challengeAcceptedInterface.onReceiveChallengeAccepted(gameId, opponent, languageCode);
		}
	}

	/**
	 * Has no languageCode, unlike challengeAccepted, so the handler gets only the id and opponent.
	 */
	public void challengeDeclined(long gameId, Player opponent) {
		if (challengeDeclinedInterface != null) {
			challengeDeclinedInterface.onReceiveChallengeDeclined(gameId, opponent);
		}
	}
}
