package sysanex.freecell.sysanex;

public class rand {

	int[][] card;
	int[][] backupcard;
	int gamenumber;
	long seed;
	long rand;

	public rand() {
		card = new int[8][20];
		backupcard = new int[8][20];
	}

	public void srand(int seed) {
		this.seed = seed;
	}

	// Linear congruential generator kept to 32 bits, returning 15-bit values.
	public long random() {
		seed = (214013 * seed + 2531011);
		seed = seed & 0xFFFFFFFFL;
		rand = seed >> 16;
		rand = rand & 0x7FFF;
		return rand;
	}

	public void decking(int gamenum) {
		gamenumber = gamenum;
		int cardleft = 52;
		int[] deck;
		deck = new int[52];
		// Slots hold 100 when empty, so rows past a column's last card read as 100.
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 20; j++)
				card[i][j] = 100;

		for (int i = 0; i < 52; i++)
			deck[i] = i;

		srand(gamenum);
		for (int i = 0; i < 52; i++) {
			long k = (random() % cardleft);
			// Card i goes to column i%8, row i/8, so columns 0-3 get seven cards and 4-7 get six.
			card[i % 8][i / 8] = deck[(int) k];
			cardleft--;
			// The last undrawn card fills the drawn slot, keeping the first cardleft entries
			// undrawn.
			deck[(int) k] = deck[cardleft];
		}
	}
}
