/*
 * Runs a FreeCell solitaire game in one Android activity. Cards are ints 0..51 (rank = n / 4, suit
 * = n % 4), and 100 marks an empty slot. Board positions are coded 1–8 for columns, 11–14 for free
 * cells and 21–24 for foundations. Taps reach selected() through the listeners that
 * settinglistener installs: the first tap highlights a pile, the second checks and performs a
 * move, and collect() then feeds the foundations and detects a win. Board, deal and score live in
 * fields that onStop saves to SharedPreferences and restorestoping reads back, with a one-step
 * undo snapshot taken before each move.
 */
package sysanex.freecell.sysanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import sysanex.freecell.R;

import java.util.Random;

/**
 * Holds all game state in fields shared by the methods below; the views in imgArray mirror
 * gamerand.card slot for slot.
 */
public class freecell extends Activity {
	/**
	 * Suit codes equal cardnum % 4, which is why the image tables list clover, diamond, heart,
	 * spade within each rank; the colour codes are what findcolor returns, red for suits 1 and 2.
	 */
	private static final int CLUB = 0;
	private static final int BLACK = 0;
	private static final int DIAMOND = 1;
	private static final int RED = 1;
	private static final int HEART = 2;
	private static final int SPADE = 3;
	/**
	 * Menu item ids, matched again in onMenuItemSelected.
	 */
	private static final int MENU_NEWGAME_ID = 1;
	private static final int MENU_GAMESELECT_ID = 2;
	private static final int MENU_RESET_ID = 3;
	private static final int MENU_UNDO_ID = 4;
	private static final int MENU_MORE_ID = 5;
	private static final int MENU_EXIT_ID = 6;

	/**
	 * Score counters: streak is 1 after a win, 2 after a loss, and 3 before any scored game or
	 * after a score reset. streakrank is the length of the current run, and winstreak and
	 * losestreak are the longest runs seen.
	 */
	int win, lose, streak, winstreak, losestreak, streakrank;
	/**
	 * Set by DialogJob each time it is shown, and read by newgameinit() when that dialog is
	 * confirmed.
	 */
	EditText gamenumInput;

	/**
	 * Highlight images indexed by card number: invertcolor shows a selected pile's top card with
	 * this picture, and originalcolor swaps it back.
	 */
	Integer[] backimgIds = { R.drawable.backclover_01,
			R.drawable.backdiamond_01, R.drawable.backheart_01,
			R.drawable.backspade_01, R.drawable.backclover_02,
			R.drawable.backdiamond_02, R.drawable.backheart_02,
			R.drawable.backspade_02, R.drawable.backclover_03,
			R.drawable.backdiamond_03, R.drawable.backheart_03,
			R.drawable.backspade_03, R.drawable.backclover_04,
			R.drawable.backdiamond_04, R.drawable.backheart_04,
			R.drawable.backspade_04, R.drawable.backclover_05,
			R.drawable.backdiamond_05, R.drawable.backheart_05,
			R.drawable.backspade_05, R.drawable.backclover_06,
			R.drawable.backdiamond_06, R.drawable.backheart_06,
			R.drawable.backspade_06, R.drawable.backclover_07,
			R.drawable.backdiamond_07, R.drawable.backheart_07,
			R.drawable.backspade_07, R.drawable.backclover_08,
			R.drawable.backdiamond_08, R.drawable.backheart_08,
			R.drawable.backspade_08, R.drawable.backclover_09,
			R.drawable.backdiamond_09, R.drawable.backheart_09,
			R.drawable.backspade_09, R.drawable.backclover_10,
			R.drawable.backdiamond_10, R.drawable.backheart_10,
			R.drawable.backspade_10, R.drawable.backclover_11,
			R.drawable.backdiamond_11, R.drawable.backheart_11,
			R.drawable.backspade_11, R.drawable.backclover_12,
			R.drawable.backdiamond_12, R.drawable.backheart_12,
			R.drawable.backspade_12, R.drawable.backclover_13,
			R.drawable.backdiamond_13, R.drawable.backheart_13,
			R.drawable.backspade_13, };

	/**
	 * Normal card faces indexed by card number, so each entry is 4 * rank + suit; e.g. card 17
	 * (rank 4, suit 1) is normaldiamond_05.
	 */
	Integer[] normalimgIds = { R.drawable.normalclover_01,
			R.drawable.normaldiamond_01, R.drawable.normalheart_01,
			R.drawable.normalspade_01, R.drawable.normalclover_02,
			R.drawable.normaldiamond_02, R.drawable.normalheart_02,
			R.drawable.normalspade_02, R.drawable.normalclover_03,
			R.drawable.normaldiamond_03, R.drawable.normalheart_03,
			R.drawable.normalspade_03, R.drawable.normalclover_04,
			R.drawable.normaldiamond_04, R.drawable.normalheart_04,
			R.drawable.normalspade_04, R.drawable.normalclover_05,
			R.drawable.normaldiamond_05, R.drawable.normalheart_05,
			R.drawable.normalspade_05, R.drawable.normalclover_06,
			R.drawable.normaldiamond_06, R.drawable.normalheart_06,
			R.drawable.normalspade_06, R.drawable.normalclover_07,
			R.drawable.normaldiamond_07, R.drawable.normalheart_07,
			R.drawable.normalspade_07, R.drawable.normalclover_08,
			R.drawable.normaldiamond_08, R.drawable.normalheart_08,
			R.drawable.normalspade_08, R.drawable.normalclover_09,
			R.drawable.normaldiamond_09, R.drawable.normalheart_09,
			R.drawable.normalspade_09, R.drawable.normalclover_10,
			R.drawable.normaldiamond_10, R.drawable.normalheart_10,
			R.drawable.normalspade_10, R.drawable.normalclover_11,
			R.drawable.normaldiamond_11, R.drawable.normalheart_11,
			R.drawable.normalspade_11, R.drawable.normalclover_12,
			R.drawable.normaldiamond_12, R.drawable.normalheart_12,
			R.drawable.normalspade_12, R.drawable.normalclover_13,
			R.drawable.normaldiamond_13, R.drawable.normalheart_13,
			R.drawable.normalspade_13, };
	/**
	 * One view per slot of gamerand.card, 8 columns of up to 20 cards. They are created in
	 * drawdeck and only toggled visible or re-imaged afterwards.
	 */
	ImageView[][] imgArray = new ImageView[8][20];
	ImageView[] freecellimgArray = new ImageView[4];
	ImageView[] finaldeckimgArray = new ImageView[4];
	/**
	 * Column containers; each column's slot views are stacked inside at fixed offsets.
	 */
	AbsoluteLayout[] aLayout = new AbsoluteLayout[8];
	rand gamerand = new rand();
	/**
	 * Position codes of the pile tapped now and of the one tapped before it; 0 means nothing is
	 * selected.
	 */
	int sobject = 0, presobject = 0;
	// index of the top card in each column; 100 when the column is empty
	int arraylast[] = new int[8];
	// card held in each free cell / foundation; 100 when empty
	int freecell[] = new int[4];
	int finaldeck[] = new int[4];
	/**
	 * Single-level undo snapshot, written by backupundo before a move and copied back by
	 * restorebackup.
	 */
	int backuparraylast[] = new int[8];
	int backupfreecell[] = new int[4];
	int backupfinaldeck[] = new int[4];
	int currentgamenum = 0;
	/**
	 * True only right after a successful move. It is cleared on a new selection or a failed move,
	 * so undo can never step back twice.
	 */
	boolean ispossibletoundo = false;

	/**
	 * True while the startup overlay is shown; taps, menu items and the face button are ignored
	 * until layoutinvisible2 clears it.
	 */
	boolean isThreadRun = true;
	/**
	 * Time in milliseconds of the last card selection or undo by back key. The card double-tap and
	 * the back-key double-press both compare against it, so the two share one timer.
	 */
	long lastTouchTime = 0;

	/**
	 * Back key: a press within 500 ms of the last recorded time opens the exit dialog; otherwise
	 * it undoes the last move if allowed and records the time. Because only the undo branch
	 * records, a double press is measured from a single press. Every key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long thisTouchTime = System.currentTimeMillis();
			if (thisTouchTime - lastTouchTime < 500) {
				dialogExit();
			} else {
				if (ispossibletoundo == true) {
					restorebackup();
					drawnew();
					sobject = 0;
					ispossibletoundo = false;
				} else
					MessageBox("You cannot undo more than once.");
				lastTouchTime = thisTouchTime;
			}
			return false;
		default:
			break;
		}
		return false;
	}

	/**
	 * Reloads the saved game. A stored game number of 1000001 (the default) means nothing was
	 * saved, so a random game is dealt and the board keys are skipped. Score counters and
	 * isgameover are read first, so they survive either path, and isgameover defaults to true so
	 * that deal is not scored as a loss.
	 */
	private void restorestoping() {
		currentgamenum = pref.getInt("gamenum", 1000001);
		win = pref.getInt("win", 0);
		lose = pref.getInt("lose", 0);
		streak = pref.getInt("streak", 3);
		winstreak = pref.getInt("winstreak", 0);
		losestreak = pref.getInt("losestreak", 0);
		streakrank = pref.getInt("streakrank", 0);
		isgameover = pref.getBoolean("gameover", true);
		if (currentgamenum != 1000001)
			gamerand.gamenumber = currentgamenum;
		else {
			newgameinit(randnum.nextInt(1000000));
			return;
		}
		// The defaults match a fresh deal: top indices 6 and 5, and empty cells and foundations.
		for (int i = 0; i < 4; i++) {
			arraylast[i] = pref.getInt("arraylast_" + i, 6);
			arraylast[i + 4] = pref.getInt("arraylast_" + (i + 4), 5);
			freecell[i] = pref.getInt("freecell_" + i, 100);
			finaldeck[i] = pref.getInt("finaldeck_" + i, 100);
		}
		// Loads every slot of the 8 x 20 grid, empty ones as 100, so the views drawdeck builds
		// match the saved board.
		for (int a = 0; a < 8; a++)
			for (int b = 0; b < 20; b++)
				gamerand.card[a][b] = pref.getInt("gamerand_" + a + "_" + b,
						100);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Writes every field that restorestoping reads, under the same keys, so the next onCreate
		// resumes the same board and counters; commit writes synchronously before returning.
		SharedPreferences.Editor editor = pref.edit();
		if (isgameover == true)
			editor.putBoolean("isfirst", true);
		else
			editor.putBoolean("isfirst", false);
		editor.putInt("gamenum", currentgamenum);
		editor.putInt("win", win);
		editor.putInt("lose", lose);
		editor.putInt("streak", streak);
		editor.putInt("winstreak", winstreak);
		editor.putInt("losestreak", losestreak);
		editor.putInt("streakrank", streakrank);
		editor.putBoolean("gameover", isgameover);
		for (int i = 0; i < 4; i++) {
			editor.putInt("arraylast_" + i, arraylast[i]);
			editor.putInt("arraylast_" + (i + 4), arraylast[i + 4]);
			editor.putInt("freecell_" + i, freecell[i]);
			editor.putInt("finaldeck_" + i, finaldeck[i]);
		}
		for (int a = 0; a < 8; a++)
			for (int b = 0; b < 20; b++)
				editor.putInt("gamerand_" + a + "_" + b, gamerand.card[a][b]);
		editor.commit();
	}

	Random randnum = new Random();
	private SharedPreferences pref = null;
	boolean isgameover = false;

	/**
	 * Sizes the layout, loads or deals a game, then builds views and listeners. The order matters:
	 * layoutbyid fills aLayout and the cell views, drawdeck reads gamerand.card so it must follow
	 * the deal, and settinglistener needs the views drawdeck creates. Any exception is only
	 * logged.
	 */
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			final int pxwidth = dm.widthPixels;

			Drawable drawable = this.getResources().getDrawable(
					R.drawable.backclover_01);
			final int hdefault = drawable.getIntrinsicHeight();
			LinearLayout ll01 = (LinearLayout) findViewById(R.id.LL01);
			final LayoutParams params = (LayoutParams) ll01.getLayoutParams();
			// Screens under 400 px wide hide the face button and second bar, and shrink the top
			// bar to 65% of a card bitmap's height; e.g. a 96 px card gives a 62 px bar and a text
			// size of 19.
			if (pxwidth < 400) {
				ImageView face = (ImageView) findViewById(R.id.ImageView99);
				face.setVisibility(android.view.View.INVISIBLE);
				LinearLayout ll02 = (LinearLayout) findViewById(R.id.LL02);
				ll02.setVisibility(android.view.View.INVISIBLE);
				params.height = (hdefault * 65 / 100);
				TextView gamenumText = (TextView) findViewById(R.id.TextView02);
				gamenumText.setTextSize(hdefault / 5);
			} else {
				params.height = hdefault;
			}
			ll01.setLayoutParams(params);
			layoutbyid();
			pref = getSharedPreferences("freecell.hojoysoft.freecell",
					MODE_PRIVATE);
			// The stored streak defaults to 3, which is also its value before any game is scored,
			// so 3 here selects the fresh-start path.
			int streaktest = pref.getInt("streak", 3);
			if (streaktest == 3) {// first time
				win = 0;
				// newgameinit below counts the unfinished game as a loss because isgameover starts
				// false, so lose, losestreak and streakrank start at -1 to show 0 afterwards.
				lose = -1;
				winstreak = 0;
				losestreak = -1;
				streakrank = -1;
				newgameinit(randnum.nextInt(1000000));
			} else {
				restorestoping();
				TextView gamenumText = (TextView) findViewById(R.id.TextView02);
				gamenumText.setText("" + gamerand.gamenumber);
			}
			sobject = 0;
			ispossibletoundo = false;
			drawdeck();
			settinglistener();
			isThreadRun = true;
			// Both runnables run on this thread's looper. The first overlay is hidden after 2.5 s
			// and the second after 2.8 s, which also ends the input lock held by isThreadRun.
			Handler mhandler = new Handler();
			mhandler.postDelayed(new Runnable() {
				public void run() {
					layoutinvisible();
				}
			}, 2500);
			Handler mhandler2 = new Handler();
			mhandler2.postDelayed(new Runnable() {
				public void run() {
					layoutinvisible2();
				}
			}, 2800);
		} catch (Exception e) {
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Hides the first startup overlay only; input stays locked until layoutinvisible2 runs.
	 */
	private void layoutinvisible() {
		LinearLayout hidelayout = (LinearLayout) findViewById(R.id.Layouthide);
		hidelayout.setVisibility(android.view.View.INVISIBLE);
	}

	private void layoutinvisible2() {
		LinearLayout hidelayout = (LinearLayout) findViewById(R.id.Layouthide2);
		hidelayout.setVisibility(android.view.View.INVISIBLE);
		isThreadRun = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_NEWGAME_ID, 0, "New Game").setIcon(
				android.R.drawable.ic_menu_agenda);
		menu.add(0, MENU_GAMESELECT_ID, 0, "Select Game").setIcon(
				android.R.drawable.ic_menu_search);
		menu.add(0, MENU_RESET_ID, 0, "Play Again").setIcon(
				android.R.drawable.ic_menu_rotate);
		menu.add(0, MENU_UNDO_ID, 0, "Undo").setIcon(
				android.R.drawable.ic_menu_revert);
		menu.add(0, MENU_MORE_ID, 0, "More").setIcon(
				android.R.drawable.ic_menu_more);
		menu.add(0, MENU_EXIT_ID, 0, "Exit").setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Menu choices are swallowed while the startup overlay is shown. Undo here behaves like a
		// single back press.
		if (isThreadRun == true)
			return true;

		switch (item.getItemId()) {
		case MENU_GAMESELECT_ID:
			dialogSelectGame();
			return true;
		case MENU_NEWGAME_ID:
			dialogNewgame();
			return true;
		case MENU_RESET_ID:
			dialogResetGame();
			return true;

		case MENU_UNDO_ID:
			if (ispossibletoundo == true) {
				restorebackup();
				drawnew();
				sobject = 0;
				ispossibletoundo = false;
			} else
				MessageBox("You cannot undo more than once");
			return true;
		case MENU_MORE_ID:
			DialogMore();
			return true;
		case MENU_EXIT_ID:
			dialogExit();
			return true;
		}

		return super.onMenuItemSelected(featureId, item);

	}

	/**
	 * Parses the number typed into DialogJob's field. Values above 1000000, and text that does not
	 * parse (empty, or too long for an int), only show a toast and leave the current game
	 * untouched.
	 */
	private void newgameinit() {
		try {
			int gamenum = Integer.parseInt(gamenumInput.getText().toString());
			if (gamenum > 1000000)
				MessageBox("Please input right game number.");
			else
				newgameinit(gamenum);
		} catch (Exception e) {
			MessageBox("Please input right game number.");
		}
	}

	/**
	 * Resets the board to a fresh 7,7,7,7,6,6,6,6 layout (top indices 6 and 5) and clears the
	 * cells and foundations. It then passes the number to gamerand.decking, whose card grid the
	 * views are drawn from, so callers run drawnew or drawdeck afterwards. An unfinished current
	 * game is scored as a loss before isgameover is cleared.
	 */
	private void newgameinit(int gamenum) {
		for (int i = 0; i < 4; i++) {
			arraylast[i] = 6;
			arraylast[i + 4] = 5;
			freecell[i] = 100;
			finaldeck[i] = 100;
		}
		sobject = 0;
		presobject = 0;
		currentgamenum = gamenum;
		gamerand.decking(currentgamenum);
		TextView gamenumText = (TextView) findViewById(R.id.TextView02);
		gamenumText.setText("" + gamerand.gamenumber);
		ImageView success = (ImageView) findViewById(R.id.ImgSuccess);
		success.setVisibility(android.view.View.INVISIBLE);
		if (isgameover == false)
			score(false);
		isgameover = false;
	}

	/**
	 * Copies the pile tops, cells, foundations and the whole card grid. selected calls it before
	 * each attempted move; since collect runs after the snapshot, an undo also reverts the
	 * automatic foundation moves.
	 */
	private void backupundo() {
		for (int i = 0; i < 4; i++) {
			backuparraylast[i] = arraylast[i];
			backuparraylast[i + 4] = arraylast[i + 4];
			backupfreecell[i] = freecell[i];
			backupfinaldeck[i] = finaldeck[i];
		}
		for (int a = 0; a < 8; a++)
			for (int b = 0; b < 20; b++)
				gamerand.backupcard[a][b] = gamerand.card[a][b];
	}

	/**
	 * Inverse of backupundo; callers then redraw with drawnew and clear ispossibletoundo.
	 */
	private void restorebackup() {
		for (int i = 0; i < 4; i++) {
			arraylast[i] = backuparraylast[i];
			arraylast[i + 4] = backuparraylast[i + 4];
			freecell[i] = backupfreecell[i];
			finaldeck[i] = backupfinaldeck[i];
		}
		for (int a = 0; a < 8; a++)
			for (int b = 0; b < 20; b++)
				gamerand.card[a][b] = gamerand.backupcard[a][b];
	}

	/**
	 * Returns the code of the leftmost empty foundation (21–24), or 121 when none is empty.
	 * inputmovedcardnum rejects 121, so a move to it fails.
	 */
	private int findfirstblankoffinaldeck() {
		int num = 100;
		for (int i = 0; i < 4; i++) {
			if (finaldeck[i] == 100) {
				num = i;
				break;
			}
		}
		return (num + 21);
	}

	/**
	 * Same scheme for free cells: 11–14, or 111 when all four are full, which selected tests
	 * before a double-tap move.
	 */
	private int findfirstblankoffreecell() {
		int num = 100;
		for (int i = 0; i < 4; i++) {
			if (freecell[i] == 100) {
				num = i;
				break;
			}
		}
		return (num + 11);
	}

	/**
	 * A column counts as empty when its bottom slot holds 100; codes outside the three ranges
	 * report not empty.
	 */
	private boolean isEmpty(int target) {
		if (target < 9) {
			if (gamerand.card[target - 1][0] == 100)
				return true;
			else
				return false;
		} else if ((target / 10) == 1) {
			if (freecell[target - 11] == 100)
				return true;
			else
				return false;
		} else if ((target / 10) == 2) {
			if (finaldeck[target - 21] == 100)
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Places a card at a position, updating the board arrays only, not the views. A column refuses
	 * a 21st card (top index 19), and an empty column's 100 becomes -1 so the increment lands on
	 * slot 0. A free cell accepts only when empty, and a foundation code accepts any card because
	 * callers check the rules.
	 */
	private boolean inputmovedcardnum(int inputcardnum, int towhere) {
		if (towhere < 9) {
			if (arraylast[towhere - 1] == 19)
				return false;
			if (arraylast[towhere - 1] == 100)
				arraylast[towhere - 1] = -1;
			arraylast[towhere - 1] += 1;
			gamerand.card[towhere - 1][arraylast[towhere - 1]] = inputcardnum;
			return true;
		} else if (((towhere / 10) == 1)
				&& (freecell[towhere - 11] == 100)) {
			freecell[towhere - 11] = inputcardnum;
			return true;
		} else if ((towhere / 10) == 2) {
			finaldeck[towhere - 21] = inputcardnum;
			return true;
		} else
			return false;
	}

	/**
	 * Reads the top card of a position: 100 when it is empty or the code is unknown. Passed
	 * through findcolor, findvalue and findsuit, 100 reads as a black club of rank 25, which
	 * matches no real card's rank + 1 or rank 0.
	 */
	private int callcardnumber(int decknum) {
		if (decknum < 9) {
			if (arraylast[decknum - 1] == 100)
				return 100;
			else
				return gamerand.card[decknum - 1][arraylast[decknum - 1]];
		} else if ((decknum / 10) == 1)
			return freecell[decknum - 11];
		else if ((decknum / 10) == 2)
			return finaldeck[decknum - 21];
		else
			return 100;
	}

	/**
	 * Maps a card number to its face image id; 100 passes through unchanged.
	 */
	private int callNidnumber(int cardnum) {
		if (cardnum != 100)
			return normalimgIds[cardnum];
		else
			return 100;
	}

	private int callBidnumber(int cardnum) {
		if (cardnum != 100)
			return backimgIds[cardnum];
		else
			return 100;
	}

	/**
	 * Returns the view showing a position's top. For an empty column that is slot 0, where the
	 * next card goes, which is why movefunction calls this after inputmovedcardnum has advanced
	 * the top index.
	 */
	private ImageView callview(int target) {
		if (target < 9) {
			if (arraylast[target - 1] == 100)
				return imgArray[target - 1][0];
			else
				return imgArray[target - 1][arraylast[target - 1]];
		} else if ((target / 10) == 1)
			return freecellimgArray[target - 11];
		else if ((target / 10) == 2)
			return finaldeckimgArray[target - 21];
		else
			return null;
	}

	/**
	 * Moves one top card: it reads the card, stores it at the destination and shows its face
	 * there. The source is not touched; callers remove it with invisible only when this returns
	 * true.
	 */
	private boolean movefunction(int fromwhat, int towhere) {// FROM TO
		int cardnum, cardid;
		ImageView targetview;
		cardnum = callcardnumber(fromwhat);
		cardid = callNidnumber(cardnum);
		if (cardnum == 100)
			return false;
		else if (inputmovedcardnum(cardnum, towhere) == true) {
			targetview = callview(towhere);
			targetview.setImageResource(cardid);
			targetview.setVisibility(android.view.View.VISIBLE);
			return true;
		} else
			return false;

	}

	/**
	 * Removes a position's top card. In a column the slot becomes 100 and the top index drops;
	 * removing index 0 first sets 101, so the decrement leaves the empty marker 100. A cell or
	 * foundation is cleared and shows the blank picture instead of being hidden.
	 */
	private void invisible(final int target) {
		ImageView targetview = callview(target);
		if (target < 9) {
			gamerand.card[target - 1][arraylast[target - 1]] = 100;
			if (arraylast[target - 1] == 0)
				arraylast[target - 1] = 101;
			arraylast[target - 1] -= 1;
			targetview.setVisibility(android.view.View.INVISIBLE);
		} else {
			if ((target / 10) == 1)
				freecell[target - 11] = 100;
			else if ((target / 10) == 2)
				finaldeck[target - 21] = 100;
			targetview.setVisibility(android.view.View.VISIBLE);
			targetview.setImageResource(R.drawable.blank);
		}
	}

	/**
	 * Highlights a selected pile by showing the back-image variant of its top card.
	 */
	private void invertcolor(int target) {
		int cardnum, cardid;
		ImageView targetview;
		cardnum = callcardnumber(target);
		cardid = callBidnumber(cardnum);
		targetview = callview(target);
		targetview.setImageResource(cardid);
	}

	private void originalcolor(int target) {
		int cardnum, cardid;
		ImageView targetview;
		cardnum = callcardnumber(target);
		cardid = callNidnumber(cardnum);
		targetview = callview(target);
		targetview.setImageResource(cardid);
	}

	/**
	 * Suits 1 and 2 are red, and 0 and 3 black; e.g. card 17 gives 17 % 4 = 1, red.
	 */
	private int findcolor(int cardnum) {
		if ((cardnum % 4 == 1) || (cardnum % 4 == 2))
			return RED;
		else
			return BLACK;
	}

	/**
	 * Rank from 0 (ace) to 12 (king); card 17 has rank 4.
	 */
	private int findvalue(int cardnum) {
		return (cardnum / 4);
	}

	private int findsuit(int cardnum) {
		return (cardnum % 4);
	}

	/**
	 * Column-to-column move of a single card or a run. The first test is a quick precheck: an
	 * alternating run from the source top can reach the target only if the target ranks higher and
	 * either the colours match with equal rank parity or they differ with different parity. E.g. a
	 * red rank 7 target allows a red rank 5 or a black rank 6 source top; an empty target always
	 * passes.
	 */
	private boolean multimovefunction(int fromwhat, int towhere) {// deckposition
		int howmanycard;
		int tocardnum = callcardnumber(towhere);
		int fromcardnum = callcardnumber(fromwhat);
		int sumblank = sumblankspot(tocardnum);
		// Only column codes 1–8 take part; moves involving cells go through checker, and moves to
		// foundations through selected's foundation branch.
		if ((fromwhat > 9) || (towhere > 9))
			return false;
		if ((((findcolor(tocardnum) == findcolor(fromcardnum))
				&& (findvalue(tocardnum)) % 2 == (findvalue(fromcardnum)) % 2) && findvalue(tocardnum) > findvalue(fromcardnum))
				|| ((findcolor(tocardnum) != findcolor(fromcardnum)
						&& (findvalue(tocardnum)) % 2 != (findvalue(fromcardnum)) % 2) && findvalue(tocardnum) > findvalue(fromcardnum))
				|| (gamerand.card[towhere - 1][0] == 100)) {
			// Check card color and value legality in simple way.
			howmanycard = findouthowmany(fromwhat, towhere);
			// Above 100 means the target column is empty, so every card of the run is eligible;
			// the count is trimmed to the capacity and as many as fit are moved, e.g. a 5-card run
			// with capacity 4 moves 4.
			if (howmanycard > 100) {
				howmanycard -= 100;
				if (howmanycard > sumblank)
					howmanycard = sumblank;
			}
			if (sumblank < howmanycard) {
				MessageBox("You should move " + howmanycard
						+ " cards. But only " + sumblank
						+ " cards can be moved now.");
				return false;
			} else if (howmanycard == 0) {
				MessageBox("You cannot move like that.");
				return false;
			} else {
				multimove(howmanycard, fromwhat, towhere);
				multiinvisible(howmanycard, fromwhat);
				return true;
			}
		} else {
			MessageBox("You cannot move like that.");
			return false;
		}
	}

	/**
	 * Copies the top howmany cards of the source onto the destination, starting with the deepest
	 * (top index - howmany + 1), so the run keeps its order. The source is left for multiinvisible
	 * to clear.
	 */
	private void multimove(int howmany, int fromwhat, int towhere) {
		int cardnum, cardid;
		ImageView targetview;
		for (int i = (howmany - 1); i >= 0; i--) {
			cardnum = gamerand.card[fromwhat - 1][arraylast[fromwhat - 1] - i];
			cardid = callNidnumber(cardnum);
			if (cardnum == 100)
				break;
			else if (inputmovedcardnum(cardnum, towhere) == true) {
				targetview = callview(towhere);
				targetview.setImageResource(cardid);
				targetview.setVisibility(android.view.View.VISIBLE);
			}
		}
	}

	/**
	 * Pops the source column howmany times, the counterpart of multimove.
	 */
	private void multiinvisible(int howmany, int fromwhat) {
		for (int i = howmany; i > 0; i--)
			invisible(fromwhat);
	}

	private int findouthowmany(int fromwhat, int towhere) {// if the target is
															// empty, returns
															// howmany + 100
		int tocardnum = callcardnumber(towhere);
		int howmany = 0;
		boolean isok = false;
		int fromcardnum = callcardnumber(fromwhat);
		// Walks down from the source top while each card is one rank higher than the previous and
		// of alternating colour (top's colour plus count, mod 2). It stops with isok when the next
		// needed rank equals the target's rank; e.g. red rank 4, black rank 5, red rank 6 gives 3
		// against a rank 7 target. It returns 0 when the run ends first.
		for (int i = arraylast[fromwhat - 1]; i >= 0; i--) {
			if (findvalue(gamerand.card[fromwhat - 1][i]) == (findvalue(fromcardnum) + howmany)) {
				if (findcolor(gamerand.card[fromwhat - 1][i]) == ((findcolor(fromcardnum) + howmany) % 2)) {
					howmany++;
					if (findvalue(tocardnum) == (findvalue(fromcardnum) + howmany)) {
						isok = true;
						break;
					}
					continue;
				} else
					break;
			} else
				break;
		}
		if (isok == true)
			return howmany;
		else if (tocardnum == 100)
			return (howmany + 100);
		else
			return 0;

	}

	/**
	 * Capacity for a run move: (empty columns + 1) * (empty free cells + 1). The argument is the
	 * target's card number, and 100 there means the target is itself an empty column, which is
	 * then not counted. E.g. 2 free cells and 1 other empty column give 2 * 3 = 6.
	 */
	private int sumblankspot(int towhere) {
		int blank = 1;
		int freeblank = 1;
		for (int i = 0; i < 4; i++) {
			if (freecell[i] == 100)
				freeblank++;
			if (gamerand.card[i][0] == 100)
				blank++;
			if (gamerand.card[i + 4][0] == 100)
				blank++;
		}
		if (towhere == 100)
			blank--;
		return (blank * freeblank);
	}

	/**
	 * Central tap handler, called with a position code. A first tap on a non-empty column or cell
	 * highlights it and records the time; a first tap on an empty pile or any foundation is
	 * ignored. A second tap unhighlights (same pile), sends the card to a free cell (same column
	 * within 500 ms), or tries a move from the first pile to the second, after which collect runs.
	 */
	private void selected(int selectedcardposition) {
		if (isThreadRun == true)
			return;
		long thisTouchTime = System.currentTimeMillis();
		presobject = sobject;
		sobject = selectedcardposition;
		boolean empty = isEmpty(sobject);
		if (sobject > 20) {
			if (presobject == 0) {
				sobject = 0;
				return;
			} else {
				int finaldecknumber = callcardnumber(sobject);
				int targetnumber = callcardnumber(presobject);
				originalcolor(presobject);

				// The held card must be the same suit and one rank above the foundation's top, or
				// an ace; an empty foundation reads as rank 25, so only an ace passes there.
				if (((findsuit(targetnumber) == findsuit(finaldecknumber)) && findvalue(targetnumber) == (findvalue(finaldecknumber) + 1))
						|| (findvalue(targetnumber) == 0)) {
					backupundo();
					if (movefunction(presobject, sobject) == true) {
						ispossibletoundo = true;
						invisible(presobject);
					}
				} else {
					MessageBox("You cannot move like that.");
					ispossibletoundo = false;
				}
				sobject = 0;
				collect();
			}
		} else {// if first touch is finaldeck, then no need to deal with.

			if ((presobject == 0) && (empty == true)) {
				sobject = 0;
				return;
			} else if ((presobject == 0)
					&& (empty == false)) {
				// Starting a new selection drops the undo right, so undo only follows the move
				// just made.
				ispossibletoundo = false;
				invertcolor(sobject);
				lastTouchTime = thisTouchTime;
			} else if (presobject != 0) {
				if (presobject == sobject) {
					// 111 means no free cell is empty; only column tops can be double-tapped into
					// a cell.
					if (((thisTouchTime - lastTouchTime) < 500)
							&& (findfirstblankoffreecell() != 111)
							&& (sobject < 9)) {
						backupundo();
						if (movefunction(sobject,
								findfirstblankoffreecell()) == true) {
							ispossibletoundo = true;
							invisible(sobject);
						}
						sobject = 0;
					} else {
						originalcolor(sobject);
						sobject = 0;
					}
				} else {
					// Both are columns: multimovefunction handles single cards and runs, and shows
					// its own messages on failure.
					if ((presobject < 9) && (sobject < 9)) {
						originalcolor(presobject);
						backupundo();
						if (multimovefunction(presobject, sobject) == true)
							ispossibletoundo = true;
						else
							ispossibletoundo = false;
					} else if (checker(presobject, sobject) == true) {
						originalcolor(presobject);
						backupundo();
						if (movefunction(presobject, sobject) == true) {
							ispossibletoundo = true;
							invisible(presobject);
						}
					} else {
						originalcolor(presobject);
						MessageBox("You cannot move like that.");
						ispossibletoundo = false;
					}
					sobject = 0;
				}
				collect();
			}
		}
	}

	/**
	 * Rule for single-card moves involving a free cell: any card may go to an empty target.
	 * Otherwise it must be the opposite colour and one rank below the target's card; an occupied
	 * cell is still refused later by inputmovedcardnum.
	 */
	private boolean checker(int fromwhat, int towhere) {
		int fromcardnum = callcardnumber(fromwhat);
		int tocardnum = callcardnumber(towhere);
		if (tocardnum == 100)
			return true;
		else if ((findcolor(fromcardnum) != findcolor(tocardnum))
				&& (findvalue(tocardnum) == (findvalue(fromcardnum) + 1)))
			return true;
		else
			return false;
	}

	/**
	 * Moves the first ace found, free cells before columns, to the leftmost empty foundation and
	 * reports whether one moved; empty slots read as rank 25 and never match.
	 */
	private boolean findace() {
		for (int i = 0; i < 4; i++) {
			if (((findvalue(freecell[i]) == 0) && (movefunction(i + 11,
					findfirstblankoffinaldeck()) == true))) {
				invisible(i + 11);
				return true;
			}
		}
		for (int i = 0; i < 8; i++) {
			if ((findvalue(callcardnumber(i + 1)) == 0)
					&& (movefunction(i + 1, findfirstblankoffinaldeck()) == true)) {
				invisible(i + 1);
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides whether the foundation topped by cardnum may be fed automatically: always for an
	 * ace, otherwise only when two non-empty foundations of the other colour have reached at least
	 * its rank. E.g. a heart foundation at rank 2 qualifies once both black foundations show rank
	 * 2 or more, so its rank 3 card can then be collected.
	 */
	private boolean ispossibletocollect(int cardnum) {
		int thiscolor = findcolor(cardnum);
		int thisvalue = findvalue(cardnum);
		int checkpossible = 0;
		if (thisvalue == 0)
			return true;
		for (int i = 0; i < 4; i++) {
			if ((findcolor(finaldeck[i]) != thiscolor)
					&& (findvalue(finaldeck[i]) >= thisvalue)
					&& (finaldeck[i] != 100))
				checkpossible++;
		}
		if (checkpossible == 2)
			return true;
		else
			return false;
	}

	/**
	 * For each foundation that ispossibletocollect allows, looks for its next card on the column
	 * tops, then in the free cells, and moves the first match. It moves one card per call, so
	 * collect repeats it.
	 */
	private boolean findnextoffinaldeck() {
		for (int i = 0; i < 4; i++) {
			if ((finaldeck[i] != 100) && ispossibletocollect(finaldeck[i])) {
				for (int j = 0; j < 8; j++) {
					int finaldecknumber = finaldeck[i];
					int targetnumber = callcardnumber(j + 1);
					if (((findsuit(targetnumber) == findsuit(finaldecknumber)) && findvalue(targetnumber) == (findvalue(finaldecknumber) + 1))
							|| (findvalue(targetnumber) == 0)) {
						if (movefunction(j + 1, i + 21) == true) {
							invisible(j + 1);
							return true;
						}
					}
				}
				for (int j = 0; j < 4; j++) {
					int finaldecknumber = finaldeck[i];
					int targetnumber = callcardnumber(j + 11);
					if (((findsuit(targetnumber) == findsuit(finaldecknumber)) && findvalue(targetnumber) == (findvalue(finaldecknumber) + 1))
							|| (findvalue(targetnumber) == 0)) {
						if (movefunction(j + 11, i + 21) == true) {
							invisible(j + 11);
							return true;
						}
					}
				}
			}

		}
		return false;
	}

	/**
	 * Repeats until a pass moves nothing. The && short-circuits, so foundation building is tried
	 * only when no ace could be placed. A win is all four foundations topped by rank 12; it shows
	 * the success image and dialog, and isgameover guards against scoring the win twice.
	 */
	private void collect() {
		boolean loop = true;
		while (loop) {
			if ((findace() == false) && (findnextoffinaldeck() == false))
				loop = false;
		}
		if ((findvalue(finaldeck[1]) == 12) && (findvalue(finaldeck[2]) == 12)
				&& (findvalue(finaldeck[3]) == 12)
				&& (findvalue(finaldeck[0]) == 12)) {
			ImageView success = (ImageView) findViewById(R.id.ImgSuccess);
			success.setVisibility(android.view.View.VISIBLE);
			dialogclear();
			ispossibletoundo = false;
			if (isgameover == false)
				score(true);
			isgameover = true;

		}
	}

	/**
	 * Updates the counters for one finished game. The current run restarts when the result differs
	 * from the last one: e.g. streak 1 followed by a loss sets streakrank to 0, then 1, with
	 * streak 2. With streak 3 nothing is reset, which lets the -1 start in onCreate land on 0.
	 */
	private void score(boolean result) {

		if (((streak == 1) && (result == false))
				|| ((streak == 2) && (result == true)))
			streakrank = 0;
		if (result == true) {
			streak = 1;
			streakrank++;
			win++;
			if (winstreak < streakrank)
				winstreak = streakrank;
		} else {
			streak = 2;
			streakrank++;
			lose++;
			if (losestreak < streakrank)
				losestreak = streakrank;
		}
	}

	/**
	 * Creates all 8 x 20 slot views and stacks them in each column at y = (w / 5) * b + w / 10,
	 * where w is the card bitmap width; e.g. w = 70 gives 7, 21, 35. Empty slots are added hidden,
	 * so later moves only change image and visibility.
	 */
	private void drawdeck() {
		Drawable d = this.getResources().getDrawable(R.drawable.backclover_01);
		int tempwidth = d.getIntrinsicWidth();
		for (int a = 0; a < 8; a++) {
			for (int b = 0; b < 20; b++) {
				imgArray[a][b] = new ImageView(this); // Allocate
				imgArray[a][b]
						.setLayoutParams(new AbsoluteLayout.LayoutParams(
								AbsoluteLayout.LayoutParams.WRAP_CONTENT,
								AbsoluteLayout.LayoutParams.WRAP_CONTENT,
								0,
								((tempwidth / 5) * b) + (tempwidth / 10)));
				if (gamerand.card[a][b] == 100) {
					imgArray[a][b].setVisibility(android.view.View.INVISIBLE);
				} else {
					imgArray[a][b].setImageResource(normalimgIds[gamerand.card[a][b]]);
					imgArray[a][b].setVisibility(android.view.View.VISIBLE);

				}
				aLayout[a].addView(imgArray[a][b]);
			}
		}
		// Cells and foundations holding 100 show the blank picture rather than being hidden, so
		// they stay tappable.
		for (int i = 0; i < 4; i++) {
			if (freecell[i] == 100) {
				freecellimgArray[i].setImageResource(R.drawable.blank);
			} else
				freecellimgArray[i].setImageResource(normalimgIds[freecell[i]]);
			if (finaldeck[i] == 100) {
				finaldeckimgArray[i].setImageResource(R.drawable.blank);
			} else
				finaldeckimgArray[i]
						.setImageResource(normalimgIds[finaldeck[i]]);
		}
	}

	/**
	 * Refreshes every existing view from the board arrays without creating views; used after a new
	 * deal, a replay or an undo.
	 */
	private void drawnew() {
		for (int a = 0; a < 8; a++) {
			for (int b = 0; b < 20; b++) {
				if (gamerand.card[a][b] == 100) {
					imgArray[a][b].setVisibility(android.view.View.INVISIBLE);
				} else {
					imgArray[a][b].setImageResource(normalimgIds[gamerand.card[a][b]]);
					imgArray[a][b].setVisibility(android.view.View.VISIBLE);

				}
			}
		}
		for (int i = 0; i < 4; i++) {
			if (freecell[i] == 100) {
				freecellimgArray[i].setImageResource(R.drawable.blank);
			} else
				freecellimgArray[i].setImageResource(normalimgIds[freecell[i]]);
			if (finaldeck[i] == 100) {
				finaldeckimgArray[i].setImageResource(R.drawable.blank);
			} else
				finaldeckimgArray[i]
						.setImageResource(normalimgIds[finaldeck[i]]);
		}
	}

	/**
	 * Binds the column containers and the cell and foundation views, which drawdeck and
	 * settinglistener then dereference.
	 */
	private void layoutbyid() {
		aLayout[0] = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout01);
		aLayout[1] = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout02);
		aLayout[2] = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout03);
		aLayout[3] = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout04);
		aLayout[4] = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout05);
		aLayout[5] = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout06);
		aLayout[6] = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout07);
		aLayout[7] = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout08);
		freecellimgArray[0] = (ImageView) findViewById(R.id.ImageView01);
		freecellimgArray[1] = (ImageView) findViewById(R.id.ImageView02);
		freecellimgArray[2] = (ImageView) findViewById(R.id.ImageView03);
		freecellimgArray[3] = (ImageView) findViewById(R.id.ImageView04);
		finaldeckimgArray[0] = (ImageView) findViewById(R.id.ImageView06);
		finaldeckimgArray[1] = (ImageView) findViewById(R.id.ImageView07);
		finaldeckimgArray[2] = (ImageView) findViewById(R.id.ImageView08);
		finaldeckimgArray[3] = (ImageView) findViewById(R.id.ImageView09);
	}

	/**
	 * Short toast used for every rule message.
	 */
	private void MessageBox(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Every slot view of a column maps to that column's code, so tapping any card acts on the top
	 * card. The column containers are also wired so an empty column can be a target. Cells map to
	 * 11–14, foundations to 21–24, and the face view opens dialogFace.
	 */
	private void settinglistener() {
		ImageView face = (ImageView) findViewById(R.id.ImageView99);
		face.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogFace();
			}
		});
		for (int j = 0; j < 20; j++) {
			imgArray[0][j].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					selected(1);
				}
			});
			imgArray[1][j].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					selected(2);
				}
			});
			imgArray[2][j].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					selected(3);
				}
			});
			imgArray[3][j].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					selected(4);
				}
			});
			imgArray[4][j].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					selected(5);
				}
			});
			imgArray[5][j].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					selected(6);
				}
			});
			imgArray[6][j].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					selected(7);
				}
			});
			imgArray[7][j].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					selected(8);
				}
			});
		}
		freecellimgArray[0].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected(11);
			}
		});
		freecellimgArray[1].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected(12);
			}
		});
		freecellimgArray[2].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected(13);
			}
		});
		freecellimgArray[3].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected(14);
			}
		});
		finaldeckimgArray[0].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected(21);
			}
		});
		finaldeckimgArray[1].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected(22);
			}
		});
		finaldeckimgArray[2].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected(23);
			}
		});
		finaldeckimgArray[3].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected(24);
			}
		});
		aLayout[0].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected(1);
			}
		});
		aLayout[1].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected(2);
			}
		});
		aLayout[2].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected(3);
			}
		});
		aLayout[3].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected(4);
			}
		});
		aLayout[4].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected(5);
			}
		});
		aLayout[5].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected(6);
			}
		});
		aLayout[6].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected(7);
			}
		});
		aLayout[7].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected(8);
			}
		});
	}

	/**
	 * Dialog whose two buttons open dialogScore or dialogAbout.
	 */
	private void DialogMore() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.menumore,
				(ViewGroup) findViewById(R.layout.main));
		AlertDialog.Builder alertJob = new AlertDialog.Builder(this);
		alertJob.setTitle("Freecell");
		alertJob.setView(layout);
		alertJob.setPositiveButton("Score",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialogScore();
					}
				});
		alertJob.setNegativeButton("About",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialogAbout();
					}
				});
		alertJob.show();
	}

	/**
	 * Asks for a game number. The EditText is kept in gamenumInput for newgameinit(); Confirm
	 * redraws even when the number is rejected, which leaves the same board on screen.
	 */
	private void DialogJob() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custondialog,
				(ViewGroup) findViewById(R.layout.main));
		AlertDialog.Builder alertJob = new AlertDialog.Builder(this);
		alertJob.setTitle("Input Game Number");
		alertJob.setView(layout);
		gamenumInput = (EditText) layout.findViewById(R.id.input_job);
		gamenumInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		alertJob.setPositiveButton("Confirm",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						newgameinit();
						drawnew();
						dialog.dismiss();
					}
				});
		alertJob.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertJob.show();
	}

	/**
	 * Shown on a win. Yes deals a random game, Select game opens DialogJob, and No keeps the
	 * finished board; isgameover is already true, so the next deal is not scored as a loss.
	 */
	private void dialogclear() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage("Do you want to play more?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								newgameinit(randnum.nextInt(1000000));
								drawnew();
							}
						}).setNeutralButton("Select game",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								DialogJob();
							}
						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = alt_bld.create();
		alert.setTitle("Freecell");
		alert.show();
	}

	/**
	 * Win rate is an integer percent, guarded against division by zero; e.g. 3 wins and 5 losses
	 * give 300 / 8 = 37. The current run is labelled WIN only when streak is 1, so streak 3 shows
	 * as LOSE.
	 */
	private void dialogScore() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		int winrate;
		String buffer;
		if ((win + lose) == 0)
			winrate = 0;
		else
			winrate = (win * 100 / (win + lose));
		if (streak == 1)
			buffer = "WIN : ";
		else
			buffer = "LOSE : ";
		alt_bld
				.setMessage(
						Html.fromHtml("<b><font color=#ff0000>TOTAL</font>"
								+ "<br>WIN : " + win + "<br>LOSE : " + lose
								+ "<br>Rate : " + winrate
								+ "%<br><br><b><font color=#ff0000>CURRENT STREAK</font><br>"
								+ buffer + streakrank
								+ "<br><br><font color=#ff0000>STREAK RANK</font>"
								+ "<br>WIN : " + winstreak + "<br>LOSE : "
								+ losestreak))
				.setPositiveButton("OK", null)
				.setNegativeButton("Score Reset",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								dialogResetScore();
							}
						});
		AlertDialog alert = alt_bld.create();
		alert.setTitle("Score");
		alert.show();
	}

	/**
	 * Static about box rendered from HTML.
	 */
	private void dialogAbout() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld
				.setMessage(
						Html.fromHtml("<b><font size=5 color=#ff0000>FREECELL"
								+ " </font></b> Version : 1.1"
								+ "<br>Copyright 2011 SAMPLE STUDIO <br>All rights reserved"
								+ "<br><br><b>SAMPLE STUDIO</b>"
								+ "<br>Developer : Sam (dev@mail.example)"))
				.setPositiveButton("OK", null);
		AlertDialog alert = alt_bld.create();
		alert.setTitle("FREECELL");
		alert.setIcon(R.drawable.icon);
		alert.show();
	}

	/**
	 * Picks one of the three lists with equal chance, then a random entry from it, and only shows
	 * it in a toast; no game is started.
	 */
	private void dialogFace() {
		if (isThreadRun == true)
			return;
		int[] easydeals = new int[] { 164, 892, 1012, 1081, 1150, 1529, 2508,
				2514, 3178, 3225, 3250, 4929, 5055, 5152, 5213, 5300, 5814,
				5877, 5907, 6749, 6893, 7018, 7058, 7167, 7807, 8355, 8471,
				8961, 9998, 10772, 11863, 11987, 12392, 12411, 12676, 13214,
				13464, 13532, 14014, 14624, 14826, 15140, 15196, 17772, 17871,
				18026, 18150, 18427, 19951, 20533, 21657, 21900, 22663, 23328,
				24176, 24919, 25001, 25904, 26719, 27121, 27853, 28856, 30329,
				30418, 30584, 30755, 30849, 31185, 31316 };
		int[] harddeals = new int[] { 285, 335, 339, 463, 665, 737, 1136, 1483,
				1567, 1617, 1651, 2793, 2884, 3232, 3285, 3289, 3496, 3685,
				3699, 4054, 4368, 4467, 4855, 4941, 5087, 5222, 5514, 5624,
				5964, 6053, 6501, 6607, 6834, 7303, 7346, 8182, 8436, 8591,
				8710, 8742, 9102, 9718, 10660, 10692, 10714, 10955, 12330,
				12795, 13304, 20418, 26693, 454, 661, 718, 1941, 618 };
		int[] impossibledeals = new int[] { 11982, 146692, 186216, 455889,
				495505, 512118, 517776, 781948 };
		int temprand = randnum.nextInt(3);
		if (temprand == 0) {
			temprand = randnum.nextInt(easydeals.length);
			MessageBox("How about this deals. Easy Deal : " + easydeals[temprand]);
		} else if (temprand == 1) {
			temprand = randnum.nextInt(harddeals.length);
			MessageBox("How about this deals. Hard Deal : " + harddeals[temprand]);
		} else {
			temprand = randnum.nextInt(impossibledeals.length);
			MessageBox("Do you know this deal is unsolvable? Deal number : "
					+ impossibledeals[temprand]);
		}
	}

	/**
	 * Yes clears every stored key, including the saved board, and zeroes the counters with streak
	 * 3. The board still in memory is written again by the next onStop, and an unchanged streak 3
	 * makes the next onCreate take the fresh-start path.
	 */
	private void dialogResetScore() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage("Do you want to reset your score?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								SharedPreferences.Editor editor = pref.edit();
								editor.clear();
								editor.commit();
								win = 0;
								lose = 0;
								streak = 3;
								winstreak = 0;
								losestreak = 0;
								streakrank = 0;
							}
						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = alt_bld.create();
		alert.setTitle("Score Reset");
		alert.show();
	}

	/**
	 * Not cancellable, so only Yes or No closes it; Yes finishes the activity, and onStop then
	 * saves the state.
	 */
	private void dialogExit() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage("Do you want to exit this application?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = alt_bld.create();
		alert.setTitle("Exit Freecell");
		alert.show();
	}

	/**
	 * Yes deals a random number below 1000000; newgameinit scores the abandoned game as a loss.
	 */
	private void dialogNewgame() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage("Do you want to finish this game?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								newgameinit(randnum.nextInt(1000000));
								drawnew();
							}
						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = alt_bld.create();
		alert.setTitle("New Game");
		alert.show();
	}

	/**
	 * Confirms abandoning the game before DialogJob asks for the number.
	 */
	private void dialogSelectGame() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage("Do you want to finish this game?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								DialogJob();
							}
						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = alt_bld.create();
		alert.setTitle("Select Game");
		alert.show();
	}

	/**
	 * Sets isgameover before redealing the same number, so replaying is not scored as a loss.
	 */
	private void dialogResetGame() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage("Do you want to play this game again?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								isgameover = true;
								newgameinit(currentgamenum);
								drawnew();
							}
						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = alt_bld.create();
		alert.setTitle("Play Again");
		alert.show();
	}
}
