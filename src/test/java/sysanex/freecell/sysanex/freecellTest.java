/*
 * Drives the freecell activity under Robolectric. Before each test a fresh activity is launched,
 * and many tests then overwrite its deal with table(). A test taps card, cell and foundation
 * views, clicks menu items by id and presses dialog buttons. It then checks the model arrays
 * (gamerand.card, arraylast, freecell, finaldeck), the drawables shown, toasts and dialog text. In
 * every array, 100 marks an empty slot. tap() and top() find views through arraylast, so the model
 * must be set before tapping.
 */
package sysanex.freecell.sysanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sysanex.freecell.R;
import sysanex.freecell.Start;

// Instrumented, the game's clock is Robolectric's: taps come at once unless idle() lets time pass.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sysanex.freecell.sysanex")
public class freecellTest {
	/**
	 * These numbers are added to (rank - 1) * 4 in card(), so the suit order here fixes every card
	 * number.
	 */
	private static final int CLUB = 0, DIAMOND = 1, HEART = 2, SPADE = 3;
	/**
	 * Layouts of columns 1 to 8, indexed by position - 1 in tap() and top().
	 */
	private static final int[] COLUMNS = { R.id.AbsoluteLayout01, R.id.AbsoluteLayout02,
			R.id.AbsoluteLayout03, R.id.AbsoluteLayout04, R.id.AbsoluteLayout05,
			R.id.AbsoluteLayout06, R.id.AbsoluteLayout07, R.id.AbsoluteLayout08 };
	/**
	 * Free cells, reached by tap positions 11 to 14.
	 */
	private static final int[] CELLS = { R.id.ImageView01, R.id.ImageView02, R.id.ImageView03,
			R.id.ImageView04 };
	/**
	 * Foundations, reached by tap positions 21 to 24, in the same order as finaldeck.
	 */
	private static final int[] FOUNDATIONS = { R.id.ImageView06, R.id.ImageView07,
			R.id.ImageView08, R.id.ImageView09 };

	/**
	 * Kept so that restartsWhereItStopped can pause and stop the activity before relaunching.
	 */
	private ActivityController<?> controller;
	private freecell app;

	@Before
	public void launch() throws Exception {
		controller = Start.launch();
		app = (freecell) controller.get();
	}

	/** A card as the game numbers it; rank 1 is the ace. */
	private static int card(int rank, int suit) {
		// Example: card(5, HEART) = 4 * 4 + 2 = 18 and card(13, SPADE) = 12 * 4 + 3 = 51, so cards
		// run from 0 to 51.
		return (rank - 1) * 4 + suit;
	}

	/** Lays out columns 1.. bottom card first; the other columns, free cells and foundations empty. */
	private void table(int[]... columns) {
		// Clearing every slot first means that columns not passed in stay empty.
		for (int a = 0; a < 8; a++) {
			Arrays.fill(app.gamerand.card[a], 100);
			app.arraylast[a] = 100;
		}
		for (int a = 0; a < columns.length; a++) {
			for (int b = 0; b < columns[a].length; b++)
				app.gamerand.card[a][b] = columns[a][b];
			// An empty column keeps arraylast at 100; otherwise it holds the top card's index,
			// e.g. 1 for two cards.
			if (columns[a].length > 0)
				app.arraylast[a] = columns[a].length - 1;
		}
		Arrays.fill(app.freecell, 100);
		Arrays.fill(app.finaldeck, 100);
	}

	/** Taps a column's top card (1..8), a free cell (11..14) or a foundation (21..24). */
	private void tap(int position) {
		View view;
		// For an empty column the layout itself is clicked; otherwise its child at arraylast,
		// which is the top card's view.
		if (position < 9) {
			view = app.findViewById(COLUMNS[position - 1]);
			if (app.arraylast[position - 1] != 100)
				view = ((ViewGroup) view).getChildAt(app.arraylast[position - 1]);
		} else
			view = app.findViewById(position < 20 ? CELLS[position - 11] : FOUNDATIONS[position - 21]);
		view.performClick();
	}

	private ImageView top(int column) {
		ViewGroup layout = app.findViewById(COLUMNS[column - 1]);
		return (ImageView) layout.getChildAt(app.arraylast[column - 1]);
	}

	/**
	 * Returns the drawable's source resource id so it can be compared with R.drawable constants.
	 */
	private static int image(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Taps run at once on the same clock, so a pause such as idle(600) keeps two taps from acting
	 * as one double tap.
	 */
	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void menu(int id) {
		shadowOf(app).clickMenuItem(id);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	private static void press(int which) {
		dialog().getButton(which).performClick();
		// Runs the tasks the click posted, so the dialog's effects, and any next dialog, exist
		// before the test asserts.
		idle(0);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void back() {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private String gamenumber() {
		return ((TextView) app.findViewById(R.id.TextView02)).getText().toString();
	}

	/**
	 * Menu item 5 opens a chooser: its positive button shows the score and its negative button
	 * shows About.
	 */
	private String score() {
		menu(5);
		press(DialogInterface.BUTTON_POSITIVE);
		return message();
	}

	/**
	 * The first dialog from menu item 2 leads to an input dialog, and the second positive press
	 * submits the number typed into it.
	 */
	private void selectGame(String number) {
		menu(2);
		press(DialogInterface.BUTTON_POSITIVE);
		EditText input = dialog().findViewById(R.id.input_job);
		input.setText(number);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Three kings home and the fourth on column 1, then it is moved home. */
	private void win() {
		// Only the king of spades is missing, and the spade foundation holds the queen, so the
		// move to position 24 completes all four foundations.
		table(new int[] { card(13, SPADE) });
		app.finaldeck[0] = card(13, CLUB);
		app.finaldeck[1] = card(13, DIAMOND);
		app.finaldeck[2] = card(13, HEART);
		app.finaldeck[3] = card(12, SPADE);
		tap(1);
		tap(24);
	}

	/**
	 * The face and LL02 are INVISIBLE on the default screen and VISIBLE under w480dp-h800dp.
	 */
	private void launchShowsTheDeal(int faceAndLL02) {
		assertTrue(ShadowLog.getLogsForTag("ERROR").isEmpty());
		assertEquals(View.INVISIBLE, app.findViewById(R.id.Layouthide).getVisibility());
		assertEquals(View.INVISIBLE, app.findViewById(R.id.Layouthide2).getVisibility());
		assertEquals(String.valueOf(app.currentgamenum), gamenumber());
		assertEquals(faceAndLL02, app.findViewById(R.id.ImageView99).getVisibility());
		assertEquals(faceAndLL02, app.findViewById(R.id.LL02).getVisibility());
		// card[7][5] is the top card of column 8, which is dealt six cards; normalimgIds is
		// indexed by card number.
		assertEquals(app.normalimgIds[app.gamerand.card[7][5]], Integer.valueOf(image(top(8))));
	}

	@Test
	public void launchesOnANarrowScreen() {
		launchShowsTheDeal(View.INVISIBLE);
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void launchesOnAWideScreen() {
		launchShowsTheDeal(View.VISIBLE);
	}

	@Test
	public void selectsAndMovesOneCard() {
		// The five of hearts is tapped first onto the six of diamonds (red on red, refused), then
		// onto the six of clubs, into a free cell, and back out.
		table(new int[] { card(13, SPADE), card(5, HEART) }, new int[] { card(6, CLUB) },
				new int[] { card(6, DIAMOND) });
		tap(1);
		assertEquals(R.drawable.backheart_05, image(top(1)));
		tap(3);
		assertEquals("You cannot move like that.", toast());
		assertEquals(R.drawable.normalheart_05, image(top(1)));
		tap(1);
		tap(2);
		// Only the king is left in column 1.
		assertEquals(0, app.arraylast[0]);
		assertEquals(R.drawable.normalheart_05, image(top(2)));
		tap(2);
		tap(11);
		assertEquals(card(5, HEART), app.freecell[0]);
		tap(11);
		tap(3);
		// The free cell's five of hearts was refused by the six of diamonds, so column 3 still
		// holds one card.
		assertEquals(0, app.arraylast[2]);
		tap(11);
		tap(5);
		assertEquals(card(5, HEART), app.gamerand.card[4][0]);
		assertEquals(100, app.freecell[0]);
	}

	@Test
	public void movesARunAsFarAsFreeSpaceAllows() {
		// All eight columns are occupied, and three of the four free cells are full. The limit is
		// (0 + 1) * (1 + 1) = 2, which is below the run of 3.
		table(new int[] { card(7, CLUB), card(6, HEART), card(5, SPADE) }, new int[] { card(8, DIAMOND) },
				new int[] { card(13, CLUB) }, new int[] { card(13, DIAMOND) }, new int[] { card(13, HEART) },
				new int[] { card(13, SPADE) }, new int[] { card(12, CLUB) }, new int[] { card(12, DIAMOND) });
		app.freecell[0] = card(11, CLUB);
		app.freecell[1] = card(11, DIAMOND);
		app.freecell[2] = card(11, HEART);
		tap(1);
		tap(2);
		assertEquals("You should move 3 cards. But only 2 cards can be moved now.", toast());
		assertEquals(2, app.arraylast[0]);
		// With a second cell free the limit becomes (0 + 1) * (2 + 1) = 3, so the whole run moves
		// and column 1 empties.
		app.freecell[2] = 100;
		tap(1);
		tap(2);
		assertEquals(100, app.arraylast[0]);
		assertEquals(card(5, SPADE), app.gamerand.card[1][3]);
		// onto the empty column: (0 other empty columns + 1) * (2 empty free cells + 1) of the 4
		tap(2);
		tap(1);
		assertEquals(0, app.arraylast[1]);
		assertArrayEquals(new int[] { card(7, CLUB), card(6, HEART), card(5, SPADE) },
				Arrays.copyOf(app.gamerand.card[0], 3));
	}

	@Test
	public void anEmptyColumnDoublesTheRunLimit() {
		// There is one empty column and no free cell: (1 + 1) * (0 + 1) = 2, which is still too
		// few for the run of 3.
		table(new int[] { card(7, CLUB), card(6, HEART), card(5, SPADE) }, new int[] { card(8, DIAMOND) },
				new int[0], new int[] { card(13, DIAMOND) }, new int[] { card(13, HEART) },
				new int[] { card(13, SPADE) }, new int[] { card(12, CLUB) }, new int[] { card(12, DIAMOND) });
		Arrays.fill(app.freecell, card(11, CLUB));
		tap(1);
		tap(2);
		assertEquals("You should move 3 cards. But only 2 cards can be moved now.", toast());
	}

	@Test
	public void doubleTapSendsTheTopCardToAFreeCell() {
		// Two taps with no idle between them send the top card to the first free cell. Two taps
		// 600 ms apart only select and then deselect.
		table(new int[] { card(13, SPADE), card(5, HEART) }, new int[] { card(12, CLUB) });
		tap(1);
		tap(1);
		assertEquals(card(5, HEART), app.freecell[0]);
		assertEquals(R.drawable.normalheart_05, image(app.findViewById(R.id.ImageView01)));
		tap(2);
		idle(600);
		tap(2);
		assertEquals(100, app.freecell[1]);
		assertEquals(R.drawable.normalclover_12, image(top(2)));
	}

	@Test
	public void movesCardsToTheFoundations() {
		// Ace, two and three of hearts lie on top of columns 1 to 3.
		table(new int[] { card(13, SPADE), card(1, HEART) }, new int[] { card(12, CLUB), card(2, HEART) },
				new int[] { card(11, CLUB), card(3, HEART) });
		tap(1);
		tap(21);
		// the ace went there and the two followed by itself; the three waits for the black twos
		assertEquals(card(2, HEART), app.finaldeck[0]);
		assertEquals(1, app.arraylast[2]);
		tap(3);
		tap(21);
		assertEquals(card(3, HEART), app.finaldeck[0]);
		assertEquals(R.drawable.normalheart_03, image(app.findViewById(R.id.ImageView06)));
	}

	@Test
	public void foundationsTakeOnlyTheNextCardOfTheirSuit() {
		// The three attempts are a four of hearts skipping the three, a three of diamonds on
		// hearts, and a five of clubs on an empty foundation.
		table(new int[] { card(4, HEART) }, new int[] { card(3, DIAMOND) }, new int[] { card(5, CLUB) });
		app.finaldeck[0] = card(2, HEART);
		for (int[] move : new int[][] { { 1, 21 }, { 2, 21 }, { 3, 22 } }) {
			tap(move[0]);
			tap(move[1]);
			assertEquals("You cannot move like that.", toast());
		}
		assertArrayEquals(new int[] { card(2, HEART), 100, 100, 100 }, app.finaldeck);
	}

	@Test
	public void autoCollectLeavesCardsThatTheOtherColourMayNeed() {
		// Moving the nine of diamonds onto the ten of clubs triggers collection. The two of clubs
		// goes home, but the three of hearts stays while the two of spades is not home.
		table(new int[] { card(3, HEART) }, new int[] { card(2, CLUB) }, new int[] { card(9, DIAMOND) },
				new int[] { card(10, CLUB) });
		app.finaldeck[0] = card(2, HEART);
		app.finaldeck[1] = card(1, CLUB);
		app.finaldeck[2] = card(1, SPADE);
		tap(3);
		tap(4);
		assertEquals(card(2, CLUB), app.finaldeck[1]);
		assertEquals(card(3, HEART), app.gamerand.card[0][0]);
		assertEquals(card(2, HEART), app.finaldeck[0]);
	}

	@Test
	public void winsAndAsksToPlayMore() {
		win();
		assertEquals(View.VISIBLE, app.findViewById(R.id.ImgSuccess).getVisibility());
		assertEquals("Do you want to play more?", message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.INVISIBLE, app.findViewById(R.id.ImgSuccess).getVisibility());
		// A positive answer deals a new game, and column 1 gets seven cards.
		assertEquals(6, app.arraylast[0]);
		assertEquals(String.valueOf(app.currentgamenum), gamenumber());
		win();
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Input Game Number", shadowOf(dialog()).getTitle().toString());
		win();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, app.findViewById(R.id.ImgSuccess).getVisibility());
		// the game was over already, so the last win is not counted again
		assertEquals(2, app.win);
		assertEquals(0, app.lose);
	}

	@Test
	public void newGameDealsAgainAndCountsALoss() {
		// The double tap puts a card in a free cell. Ending the game then deals afresh and counts
		// the unfinished game as a loss.
		tap(1);
		tap(1);
		menu(1);
		assertEquals("Do you want to finish this game?", message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(100, app.freecell[0]);
		assertEquals(6, app.arraylast[0]);
		assertEquals(String.valueOf(app.currentgamenum), gamenumber());
		assertEquals(1, app.lose);
	}

	@Test
	public void selectsANumberedGame() {
		// Column 1 starts with the jack of diamonds, card 41, as in randTest.
		selectGame("1");
		assertEquals("1", gamenumber());
		assertEquals(R.drawable.normaldiamond_11, image((ImageView) ((ViewGroup) app
				.findViewById(R.id.AbsoluteLayout01)).getChildAt(0)));
	}

	@Test
	public void aRejectedNumberLeavesTheGameInPlay() {
		String shown = gamenumber();
		// Both 2000000 and an empty entry are refused, which accounts for the two toasts.
		// Replaying afterwards shows that the game number did not change.
		selectGame("2000000");
		selectGame("");
		assertEquals("Please input right game number.", toast());
		assertEquals(2, ShadowToast.shownToastCount());
		menu(3);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(shown, gamenumber());
		assertEquals(shown, String.valueOf(app.currentgamenum));
	}

	@Test
	public void playAgainDealsTheSameGameWithoutALoss() {
		// Each column is cloned so that the later comparison is not against the live arrays.
		int[][] dealt = new int[8][];
		for (int a = 0; a < 8; a++)
			dealt[a] = app.gamerand.card[a].clone();
		tap(1);
		tap(1);
		menu(3);
		assertEquals("Do you want to play this game again?", message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(dealt, app.gamerand.card);
		assertEquals(100, app.freecell[0]);
		assertEquals(0, app.lose);
	}

	@Test
	public void undoesOneMoveByMenuOrBack() {
		// Playing the five of hearts onto the six of clubs also sends the uncovered ace home, and
		// one undo reverses both.
		table(new int[] { card(1, CLUB), card(5, HEART) }, new int[] { card(6, CLUB) });
		tap(1);
		tap(2);
		assertEquals(card(1, CLUB), app.finaldeck[0]);
		menu(4);
		assertEquals(1, app.arraylast[0]);
		assertEquals(0, app.arraylast[1]);
		assertEquals(100, app.finaldeck[0]);
		assertEquals(R.drawable.normalheart_05, image(top(1)));
		menu(4);
		assertEquals("You cannot undo more than once", toast());
		tap(1);
		tap(2);
		idle(600);
		// Once time has passed, one back press undoes like the menu item.
		back();
		assertEquals(1, app.arraylast[0]);
		assertEquals(100, app.finaldeck[0]);
	}

	@Test
	public void showsAndResetsTheScore() {
		// A loss shows in the score. The score dialog's negative button leads to a reset prompt,
		// and confirming it restores the fresh text.
		String fresh = score();
		assertTrue(fresh, fresh.contains("WIN : 0\nLOSE : 0\nRate : 0%"));
		assertTrue(fresh, fresh.contains("CURRENT STREAK\nLOSE : 0\n\nSTREAK RANK\nWIN : 0\nLOSE : 0"));
		menu(1);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(score().contains("LOSE : 1\nRate : 0%"));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Do you want to reset your score?", message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(fresh, score());
	}

	@Test
	public void streaksFollowTheResults() {
		// There are two losses, two wins and one loss: 2 of 5 games gives 40%, the current streak
		// is one loss, and the best streaks are two each.
		for (int i = 0; i < 2; i++) {
			menu(1);
			press(DialogInterface.BUTTON_POSITIVE);
		}
		win();
		press(DialogInterface.BUTTON_POSITIVE);
		win();
		press(DialogInterface.BUTTON_POSITIVE);
		menu(1);
		press(DialogInterface.BUTTON_POSITIVE);
		String score = score();
		assertTrue(score, score.contains("WIN : 2\nLOSE : 3\nRate : 40%"));
		assertTrue(score, score.contains("CURRENT STREAK\nLOSE : 1\n\nSTREAK RANK\nWIN : 2\nLOSE : 2"));
	}

	@Test
	public void showsAbout() {
		menu(5);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("FREECELL", shadowOf(dialog()).getTitle().toString());
		assertTrue(message().contains("Version : 1.1"));
	}

	@Test
	public void exitsByMenuOrTwoBackPresses() {
		menu(6);
		assertEquals("Do you want to exit this application?", message());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(app.isFinishing());
		// Two back presses in a row open the same exit dialog as menu item 6.
		back();
		back();
		assertEquals("Do you want to exit this application?", message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.isFinishing());
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void theFaceSuggestsADeal() {
		app.findViewById(R.id.ImageView99).performClick();
		// The toast either suggests an easy or hard deal or names an unsolvable one, always
		// followed by a number.
		assertTrue(toast(), toast().matches("(How about this deals. (Easy|Hard) Deal"
				+ "|Do you know this deal is unsolvable\\? Deal number) : \\d+"));
	}

	@Test
	public void restartsWhereItStopped() throws Exception {
		// The five of hearts goes onto the six of clubs and the ace goes home. The double tap on
		// column 2 then parks the five in a free cell, leaving only the six in column 2.
		table(new int[] { card(1, CLUB), card(5, HEART) }, new int[] { card(6, CLUB) });
		tap(1);
		tap(2);
		tap(2);
		tap(2);
		int[][] cards = app.gamerand.card.clone();
		String shown = gamenumber();
		controller.pause().stop();
		// Relaunching replaces app and controller. The state checked below must survive the stop,
		// with no loss counted.
		launch();
		assertArrayEquals(cards, app.gamerand.card);
		assertArrayEquals(new int[] { 100, 0, 100, 100, 100, 100, 100, 100 }, app.arraylast);
		assertArrayEquals(new int[] { card(5, HEART), 100, 100, 100 }, app.freecell);
		assertArrayEquals(new int[] { card(1, CLUB), 100, 100, 100 }, app.finaldeck);
		assertEquals(shown, gamenumber());
		assertEquals(0, app.lose);
		assertEquals(R.drawable.normalclover_06, image(top(2)));
	}
}
