/*
 * Checks that PushListener passes an answer push only to the answer handler set on it, that pushes
 * of other types with no handler are dropped, and that removeInterfaces stops later answers.
 */
package com.pelvevio.words.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PushListenerTest {

	@Test
	public void eventsReachOnlyTheHandlerOfTheirTypeAndDropAfterRemoval() {
		List<String> received = new ArrayList<>();
		PushListener listener = new PushListener();
		listener.setAnswerInterface((gameId, word) -> received.add(gameId + " " + word));

		listener.opponentAnswered(3, "horse");
		listener.youWon(3, 10, 10);
		listener.opponentJoinedGame(3, null);
		listener.removeInterfaces();
		listener.opponentAnswered(4, "house");

		assertEquals(List.of("3 horse"), received);
	}
}
