package com.renrolia.MGCC;

/**
 * Constantes del juego: datos del dispositivo, creditos y las tablas de los campos que ModeGame
 * (que extiende esta clase) lee sin calificar.
 * Los mundos van de 0 (entrenamiento) a 4, y cada mundo tiene NUM_HOLES hoyos.
 */
public class Define
{
	// DEVICE //////////////////////////////////////////////////////////////
	/**
	 * Los escribe MGCC.startApp antes de crear Main.
	 */
	public static int DEVICE_NUMCOLORS;
	public static int DEVICE_NUMALPHAS;
	public static String DEVICE_MODEL;

	public static final int SCREEN_WIDTH = 176;
	public static final int SCREEN_HEIGHT = 206;

	// ABOUT ///////////////////////////////////////////////////////////////
	/**
	 * Paginas de creditos, una linea por String; ModeMenu (estado 9) las centra con la fuente 0.
	 * La segunda pagina solo se ve en modo truco.
	 */
	public static final String[][] ABOUT_TEXT = {
		{
			MGCC.APP_NAME,
			"",
			"v" + MGCC.APP_VERSION,
		},
		{
			MGCC.APP_NAME,
			"v" + MGCC.APP_VERSION,
			"",
			"MIDP 2.0",
			SCREEN_WIDTH + "x" + SCREEN_HEIGHT,
		},
	};

	// GAME ////////////////////////////////////////////////////////////////
	public static final int NUM_WORLDS = 5;
	public static final int NUM_HOLES = 8;

	/**
	 * Par de cada hoyo: [mundo][hoyo].
	 */
	public static final byte[][] HOLE_PAR = {
		{2, 2, 2, 3, 2, 2, 2, 3},	// entrenamiento
		{2, 2, 2, 3, 2, 2, 3, 3},
		{2, 3, 2, 3, 3, 3, 2, 3},
		{2, 2, 3, 2, 2, 3, 3, 3},
		{3, 2, 2, 3, 3, 3, 2, 3},
	};

	/**
	 * Prefijo de los .anu de cada juego de sprites del jugador (0 lejos, 1 cerca): ModeGame carga
	 * "/" + ANU_PREFIX[i] + "_woman.anu" etc.
	 */
	public static final String[] ANU_PREFIX = {"f", "n"};

	/**
	 * Datos de cada hoyo: [mundo][hoyo][4]; [3] = rumbo inicial del tiro en grados (0..359). Las
	 * columnas 0..2 no se usan.
	 */
	public static final int[][][] HOLE_DATA = {
		{{0, 0, 0, 90}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 90}, {0, 0, 0, 90}, {0, 0, 0, 0}, {0, 0, 0, 90}, {0, 0, 0, 90}},
		{{0, 0, 0, 90}, {0, 0, 0, 90}, {0, 0, 0, 180}, {0, 0, 0, 90}, {0, 0, 0, 0}, {0, 0, 0, 90}, {0, 0, 0, 90}, {0, 0, 0, 90}},
		{{0, 0, 0, 0}, {0, 0, 0, 90}, {0, 0, 0, 90}, {0, 0, 0, 90}, {0, 0, 0, 270}, {0, 0, 0, 270}, {0, 0, 0, 90}, {0, 0, 0, 90}},
		{{0, 0, 0, 0}, {0, 0, 0, 90}, {0, 0, 0, 0}, {0, 0, 0, 90}, {0, 0, 0, 90}, {0, 0, 0, 0}, {0, 0, 0, 180}, {0, 0, 0, 90}},
		{{0, 0, 0, 90}, {0, 0, 0, 180}, {0, 0, 0, 270}, {0, 0, 0, 0}, {0, 0, 0, 270}, {0, 0, 0, 90}, {0, 0, 0, 0}, {0, 0, 0, 90}},
	};

	/**
	 * Las posiciones son x, y, z en coordenadas del mapa: 512 por casilla (coma fija de 9 bits),
	 * y z >> 9 es el nivel.
	 * Salida de la bola: [mundo][hoyo][3].
	 */
	public static final int[][][] BALL_START_POS = {
		{{1792, 1280, 0}, {1280, 1792, 0}, {1280, 1280, 0}, {1280, 1280, 0}, {1792, 1280, 512}, {1280, 3328, 0}, {1792, 1280, 512}, {1792, 1280, 0}},
		{{1792, 1280, 0}, {1280, 1280, 0}, {3840, 1280, 0}, {1792, 1280, 0}, {1280, 1792, 512}, {1792, 1280, 512}, {3328, 1280, 0}, {1792, 1280, 0}},
		{{1280, 1280, 0}, {1792, 1280, 0}, {1280, 1280, 0}, {1280, 1280, 0}, {1792, 6912, 0}, {1792, 7936, 0}, {1792, 1280, 512}, {1792, 1280, 512}},
		{{1280, 3840, 0}, {1280, 1280, 0}, {1280, 1792, 0}, {1792, 1280, 512}, {2304, 1280, 0}, {1280, 1792, 0}, {6400, 1792, 0}, {1792, 1280, 512}},
		{{1792, 1280, 0}, {4864, 4352, 0}, {1280, 7936, 0}, {1280, 1280, 0}, {1792, 7424, 0}, {1792, 1280, 0}, {1280, 1792, 512}, {1792, 1280, 512}},
	};

	/**
	 * Hoyo: [mundo][hoyo][3].
	 */
	public static final int[][][] HOLE_POS = {
		{{1792, 4352, 0}, {4864, 1792, 0}, {3840, 3840, 0}, {3328, 3328, 0}, {1792, 5888, 0}, {4352, 1280, 0}, {1792, 6400, 0}, {1792, 7424, 0}},
		{{1792, 5376, 0}, {1280, 7424, 0}, {1280, 4352, 0}, {1792, 5888, 0}, {6912, 1792, 0}, {1792, 6400, 0}, {1280, 3840, 0}, {1792, 7936, 0}},
		{{7424, 1280, 0}, {1792, 6400, 0}, {3840, 4352, 0}, {3840, 4352, 0}, {1792, 1280, 512}, {1792, 1280, 0}, {1792, 6400, 0}, {1792, 8960, 0}},
		{{4864, 1280, 0}, {1280, 7936, 0}, {5888, 1792, 0}, {1792, 6912, 0}, {2304, 6400, 0}, {8448, 1792, 0}, {1280, 1792, 512}, {1792, 8960, 0}},
		{{1792, 6912, 0}, {1280, 1280, 0}, {1280, 1280, 0}, {4352, 4352, 0}, {1792, 1280, 512}, {1792, 8960, 0}, {6912, 1792, 0}, {1792, 8960, 0}},
	};

	/**
	 * Hoyos extra (llevan la bola a otro sitio): [mundo][hoyo][i][3]; null = no hay.
	 */
	public static final int[][][][] EXTRA_HOLE_POS = {
		{null, null, null, null, null, null, null, {{1792, 3328, 0}}},
		{null, null, null, null, null, null, null, {{1792, 3840, 0}}},
		{null, null, null, null, null, {{1792, 5888, 0}}, null, null},
		{null, null, null, null, null, {{3840, 1792, 0}}, null, null},
		{null, null, null, null, null, {{1792, 4352, 0}}, null, null},
	};

	/**
	 * Donde reaparece la bola tras caer en el hoyo extra i: [mundo][hoyo][i][3]; las filas siguen
	 * a EXTRA_HOLE_POS.
	 */
	public static final int[][][][] TELEPORT_POS = {
		{null, null, null, null, null, null, null, {{1792, 5888, 0}}},
		{null, null, null, null, null, null, null, {{1792, 6400, 0}}},
		{null, null, null, null, null, {{1792, 3328, 0}}, null, null},
		{null, null, null, null, null, {{6400, 1792, 0}}, null, null},
		{null, null, null, null, null, {{1792, 6912, 0}}, null, null},
	};

	/**
	 * Golpes base de los rivales del torneo: [mundo][hoyo] (a cada rival se le suma un azar).
	 */
	public static final byte[][] TNMT_RIVAL_BASE = {
		{1, 1, 1, 2, 1, 1, 1, 2},
		{1, 1, 1, 2, 1, 1, 2, 2},
		{1, 2, 1, 2, 2, 2, 1, 2},
		{1, 1, 2, 1, 1, 2, 2, 2},
		{2, 1, 1, 2, 2, 2, 1, 2},
	};

	// TILES ///////////////////////////////////////////////////////////////
	/**
	 * Graficos de casillas por mundo: 3 + (mundo << 3) + i, i < TILE_SPRITE_COUNT. Los 4 primeros
	 * son las casillas con zoom 0 y los 4 siguientes con zoom 1, TILES_PER_SHEET en cada uno.
	 */
	public static final int TILE_SPRITE_COUNT = 8;
	public static final int TILES_PER_SHEET = 18;
	public static final int TILES_PER_WORLD = TILES_PER_SHEET * 4;
	/**
	 * Ancho (y alto) de una casilla en pixels con zoom 0 y 1.
	 */
	public static final int[] TILE_SIZE = {24, 32};

	/**
	 * Casillas: [mundo][zoom][casilla][7], como SPRITE_DATA (grafico, x, y, ancho, alto, pivote x,
	 * pivote y). El pivote es el vertice de arriba de la casilla. ModeGame toma el tamanyo de casilla
	 * de la casilla 0.
	 */
	public static final short[][][][] TILE_DATA = new short[NUM_WORLDS][2][TILES_PER_WORLD][];
	static
	{
		for (int w = 0; w < NUM_WORLDS; w++)
			for (int z = 0; z < 2; z++)
				for (int t = 0; t < TILES_PER_WORLD; t++)
				{
					int iSize = TILE_SIZE[z];
					int iCell = t % TILES_PER_SHEET;
					TILE_DATA[w][z][t] = new short[] {
						(short) (3 + (w << 3) + (z << 2) + t / TILES_PER_SHEET),
						(short) ((iCell % 6) * iSize), (short) ((iCell / 6) * iSize),
						(short) iSize, (short) iSize,
						(short) (iSize >> 1), 0};
				}
	}

	/**
	 * Valores de casilla del mapa (id + 1) que marcan la capa de encima; null = ninguno. Ningun campo
	 * los usa por ahora.
	 */
	public static final byte[][] OVERLAY_TILES = {
		null,
		null,
		null,
		null,
		null,
	};
	/**
	 * Las casillas con valor mayor son suelo macizo (la bola rueda sobre ellas; las demas son vacio y
	 * la bola cae). En los .dat el cesped es 5 (7 en el nivel de arriba), y paredes, rampas,
	 * impulsores, arena y caminos de obstaculos son todos mayores que 4...
	 */
	public static final byte[] TALL_TILE_MIN = {4, 4, 4, 4, 4};
	/**
	 * ...salvo estas (ninguna).
	 */
	public static final byte[][] TALL_TILE_EXCEPT = {
		null,
		null,
		null,
		null,
		null,
	};
	/**
	 * Una casilla cuyo vecino de abajo a la derecha vale 1..LOW_TILE_LIMIT - 1 (los bordes 1..4) tambien
	 * es suelo...
	 */
	public static final byte[] LOW_TILE_LIMIT = {5, 5, 5, 5, 5};
	/**
	 * ...salvo con estos valores.
	 */
	public static final byte[][] LOW_TILE_EXCEPT = {
		null,
		null,
		null,
		{4},
		null,
	};
}
