/*
 * Holds the game's shared static state (text table, color palette, screen layout and user options)
 * and draws the empty Sudoku grid frame. loadTexts and loadColors fill the text and color fields
 * from a language number and a scheme number. initLayout picks a digit size from screenWidth and
 * screenHeight, which must already be set. paintGrid derives cell, block and grid sizes and the
 * grid position from digitPixels, then draws the frame. updateSizeClass, called from both
 * paintGrid and nextDigitSize, reloads the narrow and status images for the current size class,
 * while small string helpers split space-separated fields and count separators.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Utility class for Sudoku grid drawing and game state management.
 * All fields and state are static.
 */
public final class GridRenderer
{
	// Bit value of each digit 1-9 (index 0 is the empty cell)
	public final static int[] powersOfTwo = {
		0, 1, 2, 4, 8, 16, 32, 64, 128, 256
	};

	// Maps grid cell index (0-80) to 3x3 block index (0-8)
	public final static int[] blockIndex = {
		0,0,0, 1,1,1, 2,2,2,
		0,0,0, 1,1,1, 2,2,2,
		0,0,0, 1,1,1, 2,2,2,
		3,3,3, 4,4,4, 5,5,5,
		3,3,3, 4,4,4, 5,5,5,
		3,3,3, 4,4,4, 5,5,5,
		6,6,6, 7,7,7, 8,8,8,
		6,6,6, 7,7,7, 8,8,8,
		6,6,6, 7,7,7, 8,8,8
	};

	// ---- Game state ----
	public static sudoku midlet = null;
	/**
	 * Must be non-null before paintGrid runs, since paintGrid calls grids.size() after computing
	 * the layout.
	 */
	public static GameScreen game = null;

	public static Vector grids;

	/**
	 * Holds 87 entries, indices 0 to 86; both branches of loadTexts assign every one of them, so
	 * switching language leaves no entry from the other language.
	 */
	public static String[] texts = new String[87];

	// ---- Color palette (set by loadColors) ----
	public static int backgroundColor;
	/**
	 * Each color is a 0xRRGGBB value as Graphics.setColor takes it; all of them stay 0 (black)
	 * until loadColors runs.
	 */
	public static int highlightBgColor;
	public static int emptyCellColor;
	public static int levelCellColor;
	public static int borderColor;
	public static int gridLineColor;
	public static int shadowColor;
	public static int selectedColor;
	public static int hintColor;
	public static int conflictColor;
	public static int errorColor;
	public static int highlightColor;
	public static int possibleColor;
	public static int fixedCellColor;
	public static int fixedTextColor;
	public static int digitColor;
	public static int blankColor;
	public static int mistakeColor;
	public static int dimColor;
	public static int ghostColor;
	public static int fixedBgColor;
	public static int darkAccentColor;
	public static int accentColor;

	/**
	 * Neither is written in the code shown here; both must be set before initLayout reads them.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Pixel size of one digit cell; initLayout sets it to 9, 10, 15 or 18, and nextDigitSize
	 * cycles through the same four values.
	 */
	public static int digitPixels;
	/**
	 * Set only by updateSizeClass, to 9 for size class 0 or 16 for size class 1.
	 */
	public static int boxPixels;
	/**
	 * Set by paintGrid: three blocks plus two gaps, e.g. 151 when digitPixels is 15.
	 */
	public static int gridPixels;
	/**
	 * Top-left corner of the grid, recomputed on every paintGrid call even when there are no grids
	 * to draw.
	 */
	public static int gridX;
	public static int gridY;
	/**
	 * 1 for digits under 12 pixels, otherwise 2; set in paintGrid.
	 */
	public static int gapWidth;
	/**
	 * Cycled 0 to 3 by nextColorScheme and meant to be passed to loadColors, where 0 gives the
	 * blue palette.
	 */
	public static int colorScheme;

	public static int currentGrid;
	public static int chosenLevel;
	public static int showPossibles;
	public static int firstTime;
	public static int appState;

	public static int enterMode;
	public static int suggestTip;
	public static int enterGridMode;
	public static int language;
	public static int autoCheck;

	public static boolean menuVisible;
	public static boolean fullVersion;
	public static boolean loading;

	// ---- Stored image references ----
	public static Image digitsImage = null;
	/**
	 * Both are set by loadNarrowImages and stay null if the first load fails.
	 */
	public static Image narrowImage = null;
	public static Image statusImage = null;

	// ---- Texts ----

	/**
	 * Fills the text table for the given language (1 French, otherwise English).
	 */
	public static void loadTexts(int language)
	{
		// Any value other than 1 selects English, so a language of 0 or an out-of-range value
		// shows English text.
		if (language == 1) {
			texts[0] = "";
			texts[1] = "";
			texts[2] = "Menu";
			texts[3] = "recommencer grille";
			texts[4] = "choisir grille";
			texts[5] = "t\u00e9l\u00e9charger grilles";
			texts[6] = "Patientez pendant le chargement des grilles";
			texts[7] = "aide";
			texts[8] = "version compl\u00e8te";
			texts[9] = "Grille";
			texts[10] = "pas de grille \u00e0 ce niveau";
			texts[11] = "Langue";
			texts[12] = "francais";
			texts[13] = "anglais";
			texts[14] = "V\u00e9rif. automatique";
			texts[15] = "oui";
			texts[16] = "non";
			texts[17] = "F\u00e9licitations !";
			texts[18] = "Taille grille";
			texts[19] = "pixels";
			texts[20] = "v\u00e9rifier grille";
			texts[21] = "Aide";
			texts[22] = "r\u00e8gles";
			texts[23] = "options";
			texts[24] = "version compl\u00e8te";
			texts[25] = "Grilles";
			texts[26] = "Compl\u00e8tez la grille avec les chiffres de 1 \u00e0 9 de fa\u00e7on \u00e0 ce que chaque chiffre ne se trouve qu'une seule fois sur chaque ligne, colonne ou dans chaque carr\u00e9 de 3x3";
			texts[27] = "Options";
			texts[28] = "Le panneau d'options vous permettent de:\n- choisir la langue du programme (fran\u00e7ais ou anglais)\n- choisir de v\u00e9rifier ou non la validit\u00e9 de vos coups\n- modifier la taille de l'affichage de la grille sur l'\u00e9cran\n- choisir le mode d'entr\u00e9e des coups\n- autoriser ou non les conseils\n- choisir le jeu de couleurs\n- chosir le mode d'entr\u00e9e de nouvelles grilles";
			texts[29] = "Version compl\u00e8te";
			texts[30] = "La version compl\u00e8te vous donne acc\u00e8s imm\u00e9diatement \u00e0 50 grilles, vous permet d'entrer de nouvelles grilles et vous permet d'utiliser Smart-Sudoku pour r\u00e9soudre les grilles.\nPour activer la version compl\u00e8te, suivez les instructions disponibles sur puzzle-game.example";
			texts[31] = "quitter le jeu";
			texts[32] = "Version compl\u00e8te uniquement";
			texts[33] = "activer";
			texts[34] = "annuler";
			texts[35] = "Code d'activation:";
			texts[36] = "Merci de patienter pendant la v\u00e9rification du code...";
			texts[37] = "Activation...";
			texts[38] = "Le code d'activation n'a pas pu \u00eatre enregistr\u00e9 sur votre t\u00e9l\u00e9phone.";
			texts[39] = "L'activation de la version compl\u00e8te du logiciel s'est effectu\u00e9e correctement";
			texts[40] = "Erreur";
			texts[41] = "Le code que vous avez entr\u00e9 semble erron\u00e9";
			texts[42] = "Connexion au serveur impossible";
			texts[43] = "Probl\u00e8me lors de la connexion au serveur (code ";
			texts[44] = "Erreur de chargement de la liste";
			texts[45] = " grilles t\u00e9l\u00e9charg\u00e9es";
			texts[46] = "Patientez pendant le chargement de la liste";
			texts[47] = "Obtenez un code";
			texts[48] = "d'activation sur";
			texts[49] = "puzzle-game.example";
			texts[50] = "supprimer grille";
			texts[51] = "Etes-vous s\u00fbr de vouloir supprimer cette grille ?";
			texts[52] = "laisser le champ vide";
			texts[53] = "pour annuler";
			texts[54] = "information";
			texts[55] = "rapide";
			texts[56] = "S\u00e9lection cellule";
			texts[57] = "Version: ";
			texts[58] = " grilles";
			texts[59] = "M\u00e9moire libre: ";
			texts[60] = "Vous devez entrer un code d'activation";
			texts[61] = "normale";
			texts[62] = "Chargement...";
			texts[63] = "Pas de conseil disponible";
			texts[64] = "r\u00e9soudre grille";
			texts[65] = "Impossible de r\u00e9soudre cette grille";
			texts[66] = "entrer grille";
			texts[67] = "Autoriser suggestion";
			texts[68] = "Pas assez de m\u00e9moire";
			texts[69] = "Couleurs";
			texts[70] = "bleu";
			texts[71] = "rouge";
			texts[72] = "vert";
			texts[73] = "continuer";
			texts[74] = "Avertissement";
			texts[75] = "Le t\u00e9l\u00e9chargement de grilles peut \u00eatre factur\u00e9 comme transfert de donn\u00e9es par votre op\u00e9rateur. Voulez-vous continuer ?";
			texts[76] = "conseils";
			texts[77] = "Commencez par la ligne, la colonne ou le bloc o\u00f9 il manque le moins de chiffres et essayez de trouver la position de chaque chiffre manquant";
			texts[78] = "Entr\u00e9e grille";
			texts[79] = "par bloc";
			texts[80] = "par ligne";
			texts[81] = "montrer possibles";
			texts[82] = "cacher possibles";
			texts[83] = "utilisation";
			texts[84] = "Utilisez la touche # pour afficher/cacher les menus.\nDans les menus, utilisez les fl\u00e8ches \u00e0 droite et \u00e0 gauche ou la touche * pour changer de page.\nSi les conseils sont autoris\u00e9s, utiliser la touche * pour afficher un conseil lorsque vous jouez.\nLorsque vous entrez une nouvelle grille, utilisez la touche * pour changer de niveau et la touche # pour quitter le mode 'entr\u00e9e' et sauver la grille.\nAide, conseils, version compl\u00e8te disponibles sur puzzle-game.example";
			texts[85] = "Pas de grille s\u00e9lectionn\u00e9e";
			texts[86] = "marron";
		}
		else {
			texts[0] = "";
			texts[1] = "";
			texts[2] = "Menu";
			texts[3] = "restart grid";
			texts[4] = "choose grid";
			texts[5] = "download grids";
			texts[6] = "Please wait while downloading the grids";
			texts[7] = "help";
			texts[8] = "full version";
			texts[9] = "Grid";
			texts[10] = "no grid for this level";
			texts[11] = "Language";
			texts[12] = "French";
			texts[13] = "English";
			texts[14] = "Automatic check";
			texts[15] = "yes";
			texts[16] = "no";
			texts[17] = "Congratulations !";
			texts[18] = "Grid size";
			texts[19] = "pixels";
			texts[20] = "check grid";
			texts[21] = "Help";
			texts[22] = "rules";
			texts[23] = "options";
			texts[24] = "full version";
			texts[25] = "Grids";
			texts[26] = "Fill the grid with digits between 1 and 9 so that each digit appears only once in each row, column or in each 3x3 block";
			texts[27] = "Options";
			texts[28] = "The options panel allows you to:\n- choose the language\n- choose to check or not your moves\n- modify the size of the grid on screen\n- choose the move enter mode\n- allow or not advice\n- choose the color set\n- choose the grid enter mode";
			texts[29] = "Full version";
			texts[30] = "The full version gives you an immediate access to 50 grids, allows you to enter new grids and to use Smart-Sudoku to solve grids.\nTo activate the full version, please follow the instructions given on puzzle-game.example";
			texts[31] = "exit game";
			texts[32] = "Full version only";
			texts[33] = "activate";
			texts[34] = "cancel";
			texts[35] = "Activation code:";
			texts[36] = "Please wait while code is being verified...";
			texts[37] = "Activation...";
			texts[38] = "The activation code could not be stored on your phone.";
			texts[39] = "The full version has been correctly activated";
			texts[40] = "Error";
			texts[41] = "The code you entered seems wrong";
			texts[42] = "Impossible to connect to the server";
			texts[43] = "Problem while connecting to server (code ";
			texts[44] = "Error while downloading the list";
			texts[45] = " grids downloaded";
			texts[46] = "Please wait while loading the list";
			texts[47] = "Obtain your";
			texts[48] = "activation code on";
			texts[49] = "puzzle-game.example";
			texts[50] = "remove grid";
			texts[51] = "Do you really want to delete this grid ?";
			texts[52] = "submit empty field";
			texts[53] = "to cancel";
			texts[54] = "information";
			texts[55] = "fast";
			texts[56] = "Cell selection";
			texts[57] = "Version: ";
			texts[58] = " grids";
			texts[59] = "Memory left: ";
			texts[60] = "You must enter an activation code";
			texts[61] = "normal";
			texts[62] = "Loading...";
			texts[63] = "No advice available";
			texts[64] = "solve grid";
			texts[65] = "Grid solving impossible";
			texts[66] = "enter grid";
			texts[67] = "Allow advice";
			texts[68] = "Not enough memory, you should first remove some grids";
			texts[69] = "Colors";
			texts[70] = "blue";
			texts[71] = "red";
			texts[72] = "green";
			texts[73] = "continue";
			texts[74] = "Warning";
			texts[75] = "Downloading grids may be charged as data transfer by your phone operator. Do you want to continue ?";
			texts[76] = "advice";
			texts[77] = "Start with the line, the column or the 3x3 block with the smallest number of missing digits, and try to find the position of the missing ones.";
			texts[78] = "Enter grid";
			texts[79] = "by block";
			texts[80] = "by line";
			texts[81] = "show possibles";
			texts[82] = "hide possibles";
			texts[83] = "usage";
			texts[84] = "Use the # key to display or hide the menus.\nWhen menus are displayed, use the left, right or * keys to change page.\nWhen choosing a grid, use the 1,2,3,4 keys to change level.\nIf advice are allowed, use the * key to display an advice when playing a grid.\nWhen entering a grid, use the * key to change level and the # key to exit the enter mode and save the grid.\nHelp, advice, full version available on puzzle-game.example";
			texts[85] = "No grid selected";
			texts[86] = "brown";
		}
	}

	// ---- Colors ----

	/**
	 * Sets the color palette: 1 red, 2 green, 3 brown, otherwise blue.
	 */
	public static void loadColors(int scheme)
	{
		// Every branch assigns every palette field, so switching schemes never leaves a color from
		// the previous scheme.
		if (scheme == 1) {
			// Scheme 1: red tones
			backgroundColor = 0xffffff;
			highlightBgColor = 0xffff80;
			emptyCellColor = 0xffffff;
			levelCellColor = 0xffc0c0;
			borderColor = 0x000000;
			gridLineColor = 0x808080;
			shadowColor = 0x000000;
			selectedColor = 0xff8080;
			hintColor = 0x80ff80;
			conflictColor = 0x0000ff;
			errorColor = 0x4040ff;
			highlightColor = 0xffff00;
			possibleColor = 0x800000;
			fixedCellColor = 0xffe0e0;
			fixedTextColor = 0x000000;
			digitColor = 0xff0000;
			blankColor = 0x000000;
			mistakeColor = 0x0000ff;
			dimColor = 0x808080;
			ghostColor = 0x000000;
			fixedBgColor = 0xffe0e0;
			darkAccentColor = 0x800000;
			accentColor = 0xff0000;
		}
		else if (scheme == 2) {
			// Scheme 2: green tones
			backgroundColor = 0xffffff;
			highlightBgColor = 0xffff80;
			emptyCellColor = 0xffffff;
			levelCellColor = 0xc0ffc0;
			borderColor = 0x000000;
			gridLineColor = 0x808080;
			shadowColor = 0x000000;
			selectedColor = 0x80ff80;
			hintColor = 0x8080ff;
			conflictColor = 0xff0000;
			errorColor = 0xff4040;
			highlightColor = 0xffff00;
			possibleColor = 0x004000;
			fixedCellColor = 0xe0ffe0;
			fixedTextColor = 0x000000;
			digitColor = 0x008000;
			blankColor = 0x000000;
			mistakeColor = 0xff0000;
			dimColor = 0x808080;
			ghostColor = 0x000000;
			fixedBgColor = 0xe0ffe0;
			darkAccentColor = 0x008000;
			accentColor = 0x008000;
		}
		else if (scheme == 3) {
			// Scheme 3: brown tones
			backgroundColor = 0xffffff;
			highlightBgColor = 0xffff80;
			emptyCellColor = 0xffffff;
			levelCellColor = 0xf0d080;
			borderColor = 0x000000;
			gridLineColor = 0x808080;
			shadowColor = 0x000000;
			selectedColor = 0xe8c840;
			hintColor = 0x80ff80;
			conflictColor = 0xff0000;
			errorColor = 0xff4040;
			highlightColor = 0xffff00;
			possibleColor = 0x996633;
			fixedCellColor = 0xf0d080;
			fixedTextColor = 0x000000;
			digitColor = 0xf0d040;
			blankColor = 0x000000;
			mistakeColor = 0xff0000;
			dimColor = 0x808080;
			ghostColor = 0x000000;
			fixedBgColor = 0xf0d080;
			darkAccentColor = 0x000000;
			accentColor = 0xf0d040;
		}
		else {
			// Default scheme: blue tones
			backgroundColor = 0xffffff;
			highlightBgColor = 0xffff80;
			emptyCellColor = 0xffffff;
			levelCellColor = 0xc0c0ff;
			borderColor = 0x000000;
			gridLineColor = 0x808080;
			shadowColor = 0x000000;
			selectedColor = 0x8080ff;
			hintColor = 0x80ff80;
			conflictColor = 0xff0000;
			errorColor = 0xff4040;
			highlightColor = 0xffff00;
			possibleColor = 0x000080;
			fixedCellColor = 0xe0e0ff;
			fixedTextColor = 0x000000;
			digitColor = 0x0000ff;
			blankColor = 0x000000;
			mistakeColor = 0xff0000;
			dimColor = 0x808080;
			ghostColor = 0x000000;
			fixedBgColor = 0xe0e0ff;
			darkAccentColor = 0x000080;
			accentColor = 0x0000ff;
		}
	}

	// ---- Grid rendering helpers ----

	public static void nextColorScheme()
	{
		// Only advances the counter; loadColors(colorScheme) must be called afterwards for the new
		// palette to take effect.
		colorScheme++;
		// Wraps after 3, so the cycle is 0 blue, 1 red, 2 green, 3 brown, then back to 0.
		if (colorScheme > 3) colorScheme = 0;
	}

	public static void toggleEnterMode()
	{
		// Flips 0 and 1; it relies on the field already being 0 or 1, because a value such as 2
		// would become -1.
		enterMode = 1 - enterMode;
	}

	public static void toggleSuggestTip()
	{
		suggestTip = 1 - suggestTip;
	}

	public static void toggleEnterGridMode()
	{
		enterGridMode = 1 - enterGridMode;
	}

	// ---- Layout ----

	public static void nextDigitSize()
	{
		// Traced cycle: 9 becomes 10; 10 becomes 11, which jumps to 15; 15 becomes 16, which jumps
		// to 18; 18 becomes 19, which wraps to 9. The only sizes reached are 9, 10, 15 and 18, the
		// same set initLayout snaps to.
		digitPixels++;
		if (digitPixels == 11) digitPixels = 15;
		else if (digitPixels == 16) digitPixels = 18;
		if (digitPixels > 18) digitPixels = 9;
		// The size class must be updated first so the narrow images match the new size;
		// loadDigitImage then loads the digit image named after the new pixel size.
		updateSizeClass();
		loadDigitImage(digitPixels);
	}

	public static void toggleLanguage()
	{
		// Wraps 1 back to 0; loadTexts(language) must be called again for the new language to
		// show.
		language++;
		if (language > 1) language = 0;
	}

	public static void toggleAutoCheck()
	{
		autoCheck = 1 - autoCheck;
	}

	// ---- Memory ----

	public static int getFreeMemoryPercent()
	{
		// Garbage collection runs first so the reading includes memory that can be reclaimed. The
		// multiplication is done in long, e.g. 200000 free of 800000 total gives 25.
		System.gc();
		long free = Runtime.getRuntime().freeMemory() * 100L / Runtime.getRuntime().totalMemory();
		return (int)free;
	}

	public static int getFreeMemoryBytes()
	{
		System.gc();
		long free = Runtime.getRuntime().freeMemory();
		// The long is converted through its decimal string; parseInt throws NumberFormatException
		// if free memory exceeds Integer.MAX_VALUE.
		return Integer.parseInt(Long.toString(free));
	}

	// ---- Image loading ----

	public static void loadNarrowImages()
	{
		try {
			// Size class 0 uses narrow.png and class 1 narrow2.png, while the status image is the
			// same for both; if loading fails, the exception is swallowed and the fields keep
			// their previous images.
			String file = (sizeClass == 0) ? "/narrow.png" : "/narrow2.png";
			narrowImage = Image.createImage(file);
			statusImage = Image.createImage("/status2.png");
		} catch (Exception e) {
			// Images not loaded
		}
	}

	public static void loadDigitImage(int pixels)
	{
		try {
			// The name is built from the size, e.g. 15 gives "/digits_15px.png"; on failure
			// digitsImage keeps its previous value.
			String file = "/digits_" + Integer.toString(pixels) + "px.png";
			digitsImage = Image.createImage(file);
		} catch (Exception e) {
			// Digit image not loaded
		}
	}

	/**
	 * Returns the integer in the space-separated field at this position; parseField0 through
	 * parseField3 differ only in the index. For "3 12 7 0", parseField1 gives 12. A non-numeric
	 * field throws NumberFormatException.
	 */
	public static int parseField0(String s) {
		String field = splitField(s, " ", 0);
		return Integer.parseInt(field);
	}

	public static int parseField1(String s) {
		String field = splitField(s, " ", 1);
		return Integer.parseInt(field);
	}

	public static int parseField2(String s) {
		String field = splitField(s, " ", 2);
		return Integer.parseInt(field);
	}

	public static int parseField3(String s) {
		String field = splitField(s, " ", 3);
		return Integer.parseInt(field);
	}

	public static void initLayout()
	{
		// Render size: max that fits horizontally and vertically
		int maxWidth = (screenWidth - 9) / 9 - 1;
		// Vertical space is divided by 10 rather than 9 because a strip one cell high sits above
		// the grid, as paintGrid lays it out.
		int maxHeight = (screenHeight - 9) / 10 - 1;
		// The smaller size is taken so the grid fits both ways, then snapped to 9, 10, 15 or 18.
		// Example on a 176x208 screen: width gives 167/9-1 = 17, height gives 199/10-1 = 18, the
		// minimum 17 snaps to 15.
		digitPixels = (maxWidth < maxHeight) ? maxWidth : maxHeight;
		// Snap to nearest usable size
		if (digitPixels <= 9) digitPixels = 9;
		else if (digitPixels == 10) digitPixels = 10;
		else if (digitPixels >= 11 && digitPixels <= 14) digitPixels = 10;
		else if (digitPixels >= 15 && digitPixels <= 17) digitPixels = 15;
		else digitPixels = 18;

		// Only the digit image is loaded here; sizeClass, boxPixels and the narrow images are
		// updated later, when paintGrid calls updateSizeClass.
		loadDigitImage(digitPixels);
		firstTime = 0;
	}

	/**
	 * 0 means small digits (9 or 10 pixels) and 1 means large digits (15 or 18); it keeps its
	 * default of 0 until updateSizeClass first runs.
	 */
	public static int sizeClass = 0;
	public static int digitHeight;
	public static int digitWidth;

	private static void updateSizeClass()
	{
		// The threshold of 11 separates the two small sizes from the two large ones.
		sizeClass = (digitPixels <= 11) ? 0 : 1;
		if (sizeClass == 0) {
			digitHeight = 9;
			digitWidth = 7;
			boxPixels = 9;
		} else {
			digitHeight = 14;
			digitWidth = 9;
			boxPixels = 16;
		}
		// Because paintGrid calls updateSizeClass, every paint also reloads these images.
		loadNarrowImages();
	}

	public static void paintGrid(Graphics g, int w, int h)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		// Cell pitch: digit size plus one line
		int cellSize = digitPixels + 1;
		// Wider gaps between blocks for larger digits
		gapWidth = (digitPixels < 12) ? 1 : 2;
		// Worked sizes: digitPixels 15 gives cellSize 16, gap 2, boxSize 49, stride 51 and
		// gridPixels 151; digitPixels 9 gives 10, 1, 31, 32 and 95.
		int boxSize = 3 * cellSize + 1;  // one 3x3 block
		int cellStride = boxSize + gapWidth; // block + gap
		gridPixels = cellStride + cellStride + boxSize; // 3 blocks + 2 gaps

		// Update size class and cursor images
		updateSizeClass();

		// Center the grid below a strip of digitPixels height at the top
		gridX = (w - gridPixels) / 2;
		// The grid is centered in the space left below the strip. Example with w=176, h=208 and
		// digitPixels 15: gridX = (176-151)/2 = 12, nav = 208-15-151-1 = 41, gridY = 20+15 = 35.
		int hintHeight = digitPixels;
		int nav = h - hintHeight - gridPixels - 1;
		gridY = nav / 2 + hintHeight;

		int x = gridX;
		int y = gridY;

		// The layout fields above are already updated, so callers can rely on gridX, gridY and
		// gridPixels even when nothing is drawn.
		if (grids.size() <= 0) return;

		// Clear the top strip with background color
		g.setColor(backgroundColor);
		g.fillRect(0, 0, w, hintHeight);

		// Column X offsets for each block column, and row Y offsets for each block row
		int[] colOffset = new int[3];
		// Blocks start one stride apart, so each gap of gapWidth pixels separates neighboring
		// blocks.
		colOffset[0] = x;
		colOffset[1] = x + cellStride;
		colOffset[2] = x + 2 * cellStride;

		int[] rowOffset = new int[3];
		int row;
		for (row = 0; row < 3; row++) {
			// Rows use the same stride as columns, so the grid is square.
			rowOffset[row] = y + row * cellStride;
		}

		// Grid shadow (rectangle offset by one pixel)
		g.setColor(shadowColor);
		// Drawn one pixel down and right before the white fill covers it, which leaves a one-pixel
		// shadow along the right and bottom edges.
		g.fillRect(x + 1, y + 1, gridPixels, gridPixels);

		g.setColor(0xffffff);
		g.fillRect(x, y, gridPixels, gridPixels);

		// Draw thin block borders (outer rectangle + 2 inner lines each way)
		row = 0;
		while (row < 3) {
			int blockY = rowOffset[row];
			int col = 0;
			while (col < 3) {
				int blockX = colOffset[col];

				// Outer border: 1px stroke at block boundary
				g.setColor(borderColor);
				// drawRect with width boxSize-1 covers exactly boxSize pixels, so the border sits
				// on the block's outer pixels.
				g.drawRect(blockX, blockY, boxSize - 1, boxSize - 1);

				// Inner divider lines (2 vertical and 2 horizontal within block)
				int i = 0;
				while (i < 2) {
					// Divider lines fall at cellSize and 2*cellSize from the block edge, e.g. 16
					// and 32 inside a 49-pixel block; they stop one pixel short of the border on
					// each side.
					int pos = (i + 1) * cellSize;
					// Vertical inner line
					g.setColor(gridLineColor);
					g.drawLine(blockX + pos, blockY + 1, blockX + pos, blockY + boxSize - 2);
					// Horizontal inner line
					g.drawLine(blockX + 1, blockY + pos, blockX + boxSize - 2, blockY + pos);
					i++;
				}
				col++;
			}
			row++;
		}
	}

	public static String splitField(String s, String delim, int index)
	{
		// Walks past index delimiters, one loop pass per field. Example "3 12 7" with index 1: the
		// first pass gives start 0 and pos 1, the second gives start 2 and pos 4, so the result is
		// "12". For the last field pos becomes -1 and the rest of the string is returned. An index
		// past the end restarts the search from position 0, so index 3 returns "3".
		int pos = -1;
		int start = 0;
		int i = index + 1;
		while (i > 0) {
			start = pos + 1;
			pos = s.indexOf(delim, start);
			i--;
		}
		if (pos < 0) return s.substring(start);
		return s.substring(start, pos);
	}

	/**
	 * Returns the number of occurrences plus one, i.e. the number of fields c separates: "3 12 7"
	 * with ' ' gives 3, and an empty string gives 1.
	 */
	public static int countChar(String s, char c)
	{
		int count = 0;
		int i = 0;
		while (i < s.length()) {
			if (s.charAt(i) == c) count++;
			i++;
		}
		return count + 1;
	}
}
