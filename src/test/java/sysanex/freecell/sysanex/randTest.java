/*
 * Deals game number 1 directly with rand and checks the first card of each column. It also checks
 * that the deal holds each of the 52 cards once, each column ending with a 100.
 */
package sysanex.freecell.sysanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class randTest {
	@Test
	public void dealsTheNumberedGameOnceEachCard() {
		rand deal = new rand();
		deal.decking(1);
		// JD 2D 9H JC 5D 7H 7C 5H, as value * 4 + suit
		int[] firstrow = new int[8];
		for (int i = 0; i < 8; i++)
			firstrow[i] = deal.card[i][0];
		assertArrayEquals(new int[] { 41, 5, 34, 40, 17, 26, 24, 18 }, firstrow);
		Set<Integer> dealt = new HashSet<Integer>();
		for (int i = 0; i < 8; i++) {
			// Columns 0 to 3 get seven cards and columns 4 to 7 get six, and 4 * 7 + 4 * 6 = 52.
			int height = i < 4 ? 7 : 6;
			for (int j = 0; j < height; j++)
				dealt.add(deal.card[i][j]);
			assertEquals(100, deal.card[i][height]);
		}
		assertEquals(52, dealt.size());
		assertEquals(1, deal.gamenumber);
	}
}
