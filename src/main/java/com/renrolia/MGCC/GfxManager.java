package com.renrolia.MGCC;

import java.io.IOException;

import ixtatec.microedition.lcdui.Graphics;
import ixtatec.microedition.lcdui.Image;

/**
 * Graficos del juego. Cada grafico tiene un id, que indexa GFX_FILENAME, ms_iGfxData y ms_Grafico.
 * Un estado pide sus graficos con ResetGraphics, AddGraphic(id)... y LoadGraphics(true), que los
 * carga antes de volver mientras Main.Draw pinta la barra de carga. Los sprites (SPRITE_DATA) son
 * rectangulos de un grafico con un punto de referencia (pivote), y DrawSprite los pinta en
 * Main.ms_XGraphics.
 * Las tablas son estaticas: Main y ModeMenu las leen al inicializar sus clases, antes de cargar
 * ninguna imagen.
 */
public class GfxManager
{
	public static final int NUM_GFX = 103;

	/**
	 * Un PNG por id de grafico. ModeMenu carga 61..68 directamente con Image.createImage.
	 */
	public static final String[] GFX_FILENAME = {
		"/gfx/00.png",	// 0 logo
		"/gfx/01.png",	// 1 world/game: clouds and flyers
		"/gfx/02.png",	// 2 interface: softkeys, option button, flags, ball
		"/gfx/03.png",	// 3 course tiles, world 0
		"/gfx/04.png",	// 4 course tiles, world 0
		"/gfx/05.png",	// 5 course tiles, world 0
		"/gfx/06.png",	// 6 course tiles, world 0
		"/gfx/07.png",	// 7 course tiles, world 0
		"/gfx/08.png",	// 8 course tiles, world 0
		"/gfx/09.png",	// 9 course tiles, world 0
		"/gfx/10.png",	// 10 course tiles, world 0
		"/gfx/11.png",	// 11 course tiles, world 1
		"/gfx/12.png",	// 12 course tiles, world 1
		"/gfx/13.png",	// 13 course tiles, world 1
		"/gfx/14.png",	// 14 course tiles, world 1
		"/gfx/15.png",	// 15 course tiles, world 1
		"/gfx/16.png",	// 16 course tiles, world 1
		"/gfx/17.png",	// 17 course tiles, world 1
		"/gfx/18.png",	// 18 course tiles, world 1
		"/gfx/19.png",	// 19 course tiles, world 2
		"/gfx/20.png",	// 20 course tiles, world 2
		"/gfx/21.png",	// 21 course tiles, world 2
		"/gfx/22.png",	// 22 course tiles, world 2
		"/gfx/23.png",	// 23 course tiles, world 2
		"/gfx/24.png",	// 24 course tiles, world 2
		"/gfx/25.png",	// 25 course tiles, world 2
		"/gfx/26.png",	// 26 course tiles, world 2
		"/gfx/27.png",	// 27 course tiles, world 3
		"/gfx/28.png",	// 28 course tiles, world 3
		"/gfx/29.png",	// 29 course tiles, world 3
		"/gfx/30.png",	// 30 course tiles, world 3
		"/gfx/31.png",	// 31 course tiles, world 3
		"/gfx/32.png",	// 32 course tiles, world 3
		"/gfx/33.png",	// 33 course tiles, world 3
		"/gfx/34.png",	// 34 course tiles, world 3
		"/gfx/35.png",	// 35 course tiles, world 4
		"/gfx/36.png",	// 36 course tiles, world 4
		"/gfx/37.png",	// 37 course tiles, world 4
		"/gfx/38.png",	// 38 course tiles, world 4
		"/gfx/39.png",	// 39 course tiles, world 4
		"/gfx/40.png",	// 40 course tiles, world 4
		"/gfx/41.png",	// 41 course tiles, world 4
		"/gfx/42.png",	// 42 course tiles, world 4
		"/gfx/43.png",	// 43 character pedestal
		"/gfx/44.png",	// 44 world scene
		"/gfx/45.png",	// 45 world scene
		"/gfx/46.png",	// 46 world scene
		"/gfx/47.png",	// 47 world selector ball
		"/gfx/48.png",	// 48 achievement cups (5 side by side)
		"/gfx/49.png",	// 49 world/game
		"/gfx/50.png",	// 50 splash cup
		"/gfx/51.png",	// 51 splash piece
		"/gfx/52.png",	// 52 splash piece
		"/gfx/53.png",	// 53 splash piece
		"/gfx/54.png",	// 54 clouds
		"/gfx/55.png",	// 55 splash piece
		"/gfx/56.png",	// 56 splash ball
		"/gfx/57.png",	// 57 splash title
		"/gfx/58.png",	// 58 splash cow
		"/gfx/59.png",	// 59 option button (2 frames): sizes the menu options
		"/gfx/60.png",	// 60 character selection background
		"/gfx/61.png",	// 61 character 0
		"/gfx/62.png",	// 62 character 1
		"/gfx/63.png",	// 63 character 2
		"/gfx/64.png",	// 64 character 3
		"/gfx/65.png",	// 65 character 0 detail
		"/gfx/66.png",	// 66 character 1 detail
		"/gfx/67.png",	// 67 character 2 detail
		"/gfx/68.png",	// 68 character 3 detail
		"/gfx/69.png",	// 69 menu decoration
		"/gfx/70.png",	// 70 menu decoration
		"/gfx/71.png",	// 71 pig and cow
		"/gfx/72.png",	// 72 world header
		"/gfx/73.png",	// 73 character 0 animation, zoom 0
		"/gfx/74.png",	// 74 character 1 animation, zoom 0
		"/gfx/75.png",	// 75 character 2 animation, zoom 0
		"/gfx/76.png",	// 76 character 3 animation, zoom 0
		"/gfx/77.png",	// 77 character 0 animation, zoom 1
		"/gfx/78.png",	// 78 character 1 animation, zoom 1
		"/gfx/79.png",	// 79 character 2 animation, zoom 1
		"/gfx/80.png",	// 80 character 3 animation, zoom 1
		"/gfx/81.png",	// 81 game
		"/gfx/82.png",	// 82 game
		"/gfx/83.png",	// 83 particle stars
		"/gfx/84.png",	// 84 game HUD
		"/gfx/85.png",	// 85 game frames
		"/gfx/86.png",	// 86 course graphics
		"/gfx/87.png",	// 87 course graphics
		"/gfx/88.png",	// 88 course graphics
		"/gfx/89.png",	// 89 course graphics
		"/gfx/90.png",	// 90 course graphics
		"/gfx/91.png",	// 91 course graphics
		"/gfx/92.png",	// 92 course graphics
		"/gfx/93.png",	// 93 course graphics
		"/gfx/94.png",	// 94 course graphics
		"/gfx/95.png",	// 95 course graphics
		"/gfx/96.png",	// 96 (unused)
		"/gfx/97.png",	// 97 (unused)
		"/gfx/98.png",	// 98 (unused)
		"/gfx/99.png",	// 99 (unused)
		"/gfx/100.png",	// 100 (unused)
		"/gfx/101.png",	// 101 (unused)
		"/gfx/102.png",	// 102 touch controls
	};

	/**
	 * Tamanyo de cada grafico: {ancho, alto}. GetImageWidth/GetImageHeight lo leen antes de cargar
	 * la imagen; el grafico 48 son 5 copas de ancho [0] / 5.
	 */
	public static short[][] ms_iGfxData = {
		{150, 80},	// 0
		{176, 48},	// 1
		{192, 110},	// 2
		{144, 72},	// 3
		{144, 72},	// 4
		{144, 72},	// 5
		{144, 72},	// 6
		{192, 96},	// 7
		{192, 96},	// 8
		{192, 96},	// 9
		{192, 96},	// 10
		{144, 72},	// 11
		{144, 72},	// 12
		{144, 72},	// 13
		{144, 72},	// 14
		{192, 96},	// 15
		{192, 96},	// 16
		{192, 96},	// 17
		{192, 96},	// 18
		{144, 72},	// 19
		{144, 72},	// 20
		{144, 72},	// 21
		{144, 72},	// 22
		{192, 96},	// 23
		{192, 96},	// 24
		{192, 96},	// 25
		{192, 96},	// 26
		{144, 72},	// 27
		{144, 72},	// 28
		{144, 72},	// 29
		{144, 72},	// 30
		{192, 96},	// 31
		{192, 96},	// 32
		{192, 96},	// 33
		{192, 96},	// 34
		{144, 72},	// 35
		{144, 72},	// 36
		{144, 72},	// 37
		{144, 72},	// 38
		{192, 96},	// 39
		{192, 96},	// 40
		{192, 96},	// 41
		{192, 96},	// 42
		{80, 20},	// 43
		{176, 120},	// 44
		{176, 120},	// 45
		{96, 48},	// 46
		{16, 16},	// 47
		{100, 20},	// 48
		{96, 32},	// 49
		{60, 50},	// 50
		{100, 30},	// 51
		{100, 30},	// 52
		{40, 40},	// 53
		{64, 44},	// 54
		{40, 40},	// 55
		{12, 12},	// 56
		{160, 60},	// 57
		{40, 40},	// 58
		{140, 44},	// 59
		{176, 120},	// 60
		{60, 90},	// 61
		{60, 90},	// 62
		{60, 90},	// 63
		{60, 90},	// 64
		{80, 51},	// 65
		{80, 51},	// 66
		{80, 51},	// 67
		{80, 51},	// 68
		{140, 22},	// 69
		{42, 24},	// 70
		{128, 64},	// 71
		{176, 91},	// 72
		{128, 128},	// 73
		{128, 128},	// 74
		{128, 128},	// 75
		{128, 128},	// 76
		{128, 128},	// 77
		{128, 128},	// 78
		{128, 128},	// 79
		{128, 128},	// 80
		{128, 64},	// 81
		{128, 64},	// 82
		{45, 56},	// 83
		{128, 32},	// 84
		{96, 16},	// 85
		{144, 24},	// 86
		{192, 32},	// 87
		{96, 24},	// 88
		{128, 32},	// 89
		{144, 24},	// 90
		{192, 32},	// 91
		{144, 24},	// 92
		{192, 32},	// 93
		{64, 64},	// 94
		{64, 64},	// 95
		{32, 32},	// 96
		{32, 32},	// 97
		{32, 32},	// 98
		{32, 32},	// 99
		{32, 32},	// 100
		{32, 32},	// 101
		{176, 80},	// 102
	};

	/**
	 * Columnas de SPRITE_DATA.
	 */
	public static final int SD_GFX		= 0;	// id del grafico que contiene el sprite
	public static final int SD_X		= 1;	// x en el grafico
	public static final int SD_Y		= 2;	// y en el grafico
	public static final int SD_W		= 3;	// ancho
	public static final int SD_H		= 4;	// alto
	public static final int SD_PIVOTX	= 5;	// del punto de dibujo al borde izquierdo
	public static final int SD_PIVOTY	= 6;	// del punto de dibujo al borde superior

	/**
	 * Un sprite por fila: {grafico, x, y, ancho, alto, pivote x, pivote y}. Los pivotes estan en
	 * el centro: Main y ModeMenu colocan los sprites por su centro.
	 */
	public static final short[][] SPRITE_DATA = {
		{2, 0, 0, 24, 20, 12, 10},	// 0 softkey pause
		{2, 24, 0, 24, 20, 12, 10},	// 1 softkey play
		{2, 48, 0, 24, 20, 12, 10},	// 2 softkey loupe
		{2, 72, 0, 24, 20, 12, 10},	// 3 softkey +
		{2, 96, 0, 24, 20, 12, 10},	// 4 softkey -
		{2, 120, 0, 24, 20, 12, 10},	// 5 softkey phone
		{2, 144, 0, 24, 20, 12, 10},	// 6 softkey ok
		{2, 168, 0, 24, 20, 12, 10},	// 7 softkey back
		{44, 0, 0, 32, 32, 16, 16},	// 8 world scene
		{44, 32, 0, 32, 32, 16, 16},	// 9 world scene
		{44, 64, 0, 32, 32, 82, 75},	// 10 world scene: statistics spot (22, 44)
		{44, 96, 0, 32, 32, 38, 16},	// 11 world scene: tournament spot (66, 103)
		{44, 128, 0, 32, 32, 38, 16},	// 12 world scene: tournament spot (66, 103)
		{44, 0, 32, 32, 32, -11, 41},	// 13 world scene: practice spot (115, 78)
		{44, 32, 32, 32, 32, -11, 67},	// 14 world scene: shop spot (115, 52)
		{44, 64, 32, 32, 32, 16, 16},	// 15 world scene
		{44, 96, 32, 32, 32, 16, 16},	// 16 world scene
		{44, 128, 32, 32, 32, 16, 16},	// 17 world scene
		{44, 0, 64, 32, 32, 16, 16},	// 18 world scene
		{46, 0, 0, 24, 48, 12, 24},	// 19 world scene (only if 46 is loaded)
		{46, 24, 0, 24, 48, 12, 24},	// 20 world scene (only if 46 is loaded)
		{46, 48, 0, 24, 48, 12, 24},	// 21 world scene (only if 46 is loaded)
		{46, 72, 0, 24, 48, 12, 24},	// 22 world scene (only if 46 is loaded)
		{45, 0, 0, 32, 32, 16, 16},	// 23 world scene
		{45, 32, 0, 32, 32, 16, 16},	// 24 world scene
		{45, 64, 0, 32, 32, 16, 16},	// 25 world scene
		{45, 96, 0, 32, 32, 16, 16},	// 26 world scene
		{45, 128, 0, 32, 32, 16, 16},	// 27 world scene
		{45, 0, 32, 32, 32, 16, 16},	// 28 world scene
		{45, 32, 32, 32, 32, 16, 16},	// 29 world scene
		{45, 64, 32, 32, 32, 16, 16},	// 30 world scene
		{45, 96, 32, 32, 32, 16, 16},	// 31 world scene
		{45, 128, 32, 32, 32, 16, 16},	// 32 world scene
		{45, 0, 64, 32, 32, 16, 16},	// 33 world scene
		{45, 32, 64, 32, 32, 16, 16},	// 34 world scene
		{45, 64, 64, 32, 32, 16, 16},	// 35 world scene, UFO
		{1, 0, 0, 64, 28, 32, 14},	// 36 flyer: cloud (foreground)
		{1, 64, 0, 40, 16, 20, 8},	// 37 flyer: cloud
		{1, 104, 0, 48, 24, 24, 12},	// 38 flyer: DeLorean
		{71, 0, 40, 32, 24, 16, 12},	// 39 flyer: pig 1
		{71, 32, 40, 32, 24, 16, 12},	// 40 flyer: pig 2
		{71, 64, 40, 32, 24, 16, 12},	// 41 flyer: pig 3
		{54, 0, 28, 40, 16, 20, 8},	// 42 semi cloud
		{54, 0, 0, 64, 28, 32, 14},	// 43 full cloud
		{2, 0, 20, 140, 22, 70, 11},	// 44 option button
		{2, 0, 42, 140, 22, 70, 11},	// 45 option button, pressed
		{2, 0, 64, 140, 22, 70, 11},	// 46 option button, lit
		{2, 140, 20, 16, 24, 8, 12},	// 47 flag 1
		{2, 156, 20, 16, 24, 8, 12},	// 48 flag 2
		{2, 172, 20, 10, 10, 5, 5},	// 49 ball
		{71, 0, 0, 32, 24, 16, 12},	// 50 pig 1
		{71, 32, 0, 32, 24, 16, 12},	// 51 pig 2
		{71, 64, 0, 32, 24, 16, 12},	// 52 pig 3
		{71, 96, 0, 32, 40, 16, 20},	// 53 cow
		{49, 0, 0, 32, 32, 16, 16},	// 54 world/game
		{49, 32, 0, 32, 32, 16, 16},	// 55 world/game
		{49, 64, 0, 32, 32, 16, 16},	// 56 world/game
		{72, 0, 0, 88, 13, 44, 6},	// 57 world header
		{72, 88, 0, 88, 13, 44, 6},	// 58 world header
		{72, 0, 13, 88, 13, 44, 6},	// 59 world header
		{72, 88, 13, 88, 13, 44, 6},	// 60 world header
		{72, 0, 26, 88, 13, 44, 6},	// 61 world header
		{72, 88, 26, 88, 13, 44, 6},	// 62 world header
		{72, 0, 39, 88, 13, 44, 6},	// 63 world header
		{72, 88, 39, 88, 13, 44, 6},	// 64 world header
		{72, 0, 52, 88, 13, 44, 6},	// 65 world header
		{72, 88, 52, 88, 13, 44, 6},	// 66 world header
		{72, 0, 65, 88, 13, 44, 6},	// 67 world header
		{72, 88, 65, 88, 13, 44, 6},	// 68 world header
		{72, 0, 78, 88, 13, 44, 6},	// 69 world header
		{84, 0, 0, 32, 32, 16, 16},	// 70 game HUD: item 0 circle (ITEM_ICONS)
		{84, 32, 0, 32, 32, 16, 16},	// 71 game HUD: item 1 circle (ITEM_ICONS)
		{84, 64, 0, 32, 32, 16, 16},	// 72 game HUD: item 2 circle (ITEM_ICONS)
		{84, 96, 0, 32, 32, 16, 16},	// 73 game HUD: item 3 circle (ITEM_ICONS)
		{82, 0, 0, 32, 32, 16, 16},	// 74 tournament place 1
		{82, 32, 0, 32, 32, 16, 16},	// 75 tournament place 2
		{82, 64, 0, 32, 32, 16, 16},	// 76 tournament place 3
		{82, 96, 0, 16, 16, 8, 8},	// 77 game: item mark
		{82, 0, 32, 64, 32, 32, 16},	// 78 tournament lost
		{81, 96, 40, 16, 16, 8, 8},	// 79 game
		{81, 0, 0, 32, 16, 16, 8},	// 80 hole, far (HOLE_SPRITES[0])
		{81, 32, 0, 32, 16, 16, 8},	// 81 extra hole, far
		{81, 0, 16, 48, 24, 24, 12},	// 82 hole, near (HOLE_SPRITES[1])
		{81, 48, 16, 48, 24, 24, 12},	// 83 extra hole, near
		{82, 64, 16, 16, 16, 8, 8},	// 84 game
		{82, 80, 16, 16, 16, 8, 8},	// 85 game
		{82, 96, 16, 16, 16, 8, 8},	// 86 game
		{82, 112, 16, 16, 16, 8, 8},	// 87 game
		{82, 64, 32, 16, 16, 8, 8},	// 88 game
		{82, 80, 32, 16, 16, 8, 8},	// 89 game
		{82, 96, 32, 16, 16, 8, 8},	// 90 game
		{82, 112, 32, 16, 16, 8, 8},	// 91 game
		{82, 64, 48, 16, 16, 8, 8},	// 92 game
		{82, 80, 48, 16, 16, 8, 8},	// 93 game
		{82, 96, 48, 16, 16, 8, 8},	// 94 game
		{82, 112, 48, 16, 16, 8, 8},	// 95 game
		{86, 0, 0, 24, 24, 12, 12},	// 96 world 1 cannon, far, frame 0
		{86, 24, 0, 24, 24, 12, 12},	// 97 world 1 cannon, far, frame 1
		{86, 48, 0, 24, 24, 12, 12},	// 98 world 1 cannon, far, frame 2
		{86, 72, 0, 24, 24, 12, 12},	// 99 world 1 cannon, far, frame 3
		{86, 96, 0, 24, 24, 12, 12},	// 100 world 1 cannon, far, frame 4
		{86, 120, 0, 24, 24, 12, 12},	// 101 world 1 cannon, far, frame 5
		{87, 0, 0, 32, 32, 16, 16},	// 102 world 1 cannon, near, frame 0
		{87, 32, 0, 32, 32, 16, 16},	// 103 world 1 cannon, near, frame 1
		{87, 64, 0, 32, 32, 16, 16},	// 104 world 1 cannon, near, frame 2
		{87, 96, 0, 32, 32, 16, 16},	// 105 world 1 cannon, near, frame 3
		{87, 128, 0, 32, 32, 16, 16},	// 106 world 1 cannon, near, frame 4
		{87, 160, 0, 32, 32, 16, 16},	// 107 world 1 cannon, near, frame 5
		{88, 0, 0, 24, 24, 12, 12},	// 108 world 2 mobile obstacle, far, frame 0
		{88, 24, 0, 24, 24, 12, 12},	// 109 world 2 mobile obstacle, far, frame 1
		{88, 48, 0, 24, 24, 12, 12},	// 110 world 2 mobile obstacle, far, frame 2
		{88, 72, 0, 24, 24, 12, 12},	// 111 world 2 mobile obstacle, far, frame 3
		{89, 0, 0, 32, 32, 16, 16},	// 112 world 2 mobile obstacle, near, frame 0
		{89, 32, 0, 32, 32, 16, 16},	// 113 world 2 mobile obstacle, near, frame 1
		{89, 64, 0, 32, 32, 16, 16},	// 114 world 2 mobile obstacle, near, frame 2
		{89, 96, 0, 32, 32, 16, 16},	// 115 world 2 mobile obstacle, near, frame 3
		{90, 0, 0, 24, 24, 12, 12},	// 116 world 3 mobile obstacle, far, frame 0
		{90, 24, 0, 24, 24, 12, 12},	// 117 world 3 mobile obstacle, far, frame 1
		{90, 48, 0, 24, 24, 12, 12},	// 118 world 3 mobile obstacle, far, frame 2
		{90, 72, 0, 24, 24, 12, 12},	// 119 world 3 mobile obstacle, far, frame 3
		{90, 96, 0, 24, 24, 12, 12},	// 120 world 3 mobile obstacle, far, frame 4
		{90, 120, 0, 24, 24, 12, 12},	// 121 world 3 mobile obstacle, far, frame 5
		{91, 0, 0, 32, 32, 16, 16},	// 122 world 3 mobile obstacle, near, frame 0
		{91, 32, 0, 32, 32, 16, 16},	// 123 world 3 mobile obstacle, near, frame 1
		{91, 64, 0, 32, 32, 16, 16},	// 124 world 3 mobile obstacle, near, frame 2
		{91, 96, 0, 32, 32, 16, 16},	// 125 world 3 mobile obstacle, near, frame 3
		{91, 128, 0, 32, 32, 16, 16},	// 126 world 3 mobile obstacle, near, frame 4
		{91, 160, 0, 32, 32, 16, 16},	// 127 world 3 mobile obstacle, near, frame 5
		{94, 0, 0, 32, 32, 16, 16},	// 128 world 1 course
		{95, 0, 0, 32, 32, 16, 16},	// 129 world 1 course
		{102, 0, 0, 44, 40, 22, 20},	// 130 touch button 0 (TOUCH_BUTTONS[0])
		{102, 44, 0, 44, 40, 22, 20},	// 131 touch button 1 (TOUCH_BUTTONS[0])
		{102, 88, 0, 44, 40, 22, 20},	// 132 touch button 2 (TOUCH_BUTTONS[0])
		{102, 132, 0, 44, 40, 22, 20},	// 133 touch button 3 (TOUCH_BUTTONS[0])
		{102, 0, 40, 44, 40, 22, 20},	// 134 touch button 0, pressed (TOUCH_BUTTONS[1])
		{102, 44, 40, 44, 40, 22, 20},	// 135 touch button 1, pressed (TOUCH_BUTTONS[1])
		{102, 88, 40, 44, 40, 22, 20},	// 136 touch button 2, pressed (TOUCH_BUTTONS[1])
		{102, 132, 40, 44, 40, 22, 20},	// 137 touch button 3, pressed (TOUCH_BUTTONS[1])
		{92, 0, 0, 24, 24, 12, 12},	// 138 world 4 mobile obstacle, far, frame 0
		{92, 24, 0, 24, 24, 12, 12},	// 139 world 4 mobile obstacle, far, frame 1
		{92, 48, 0, 24, 24, 12, 12},	// 140 world 4 mobile obstacle, far, frame 2
		{92, 72, 0, 24, 24, 12, 12},	// 141 world 4 mobile obstacle, far, frame 3
		{92, 96, 0, 24, 24, 12, 12},	// 142 world 4 mobile obstacle, far, frame 4
		{92, 120, 0, 24, 24, 12, 12},	// 143 world 4 mobile obstacle, far, frame 5
		{93, 0, 0, 32, 32, 16, 16},	// 144 world 4 mobile obstacle, near, frame 0
		{93, 32, 0, 32, 32, 16, 16},	// 145 world 4 mobile obstacle, near, frame 1
		{93, 64, 0, 32, 32, 16, 16},	// 146 world 4 mobile obstacle, near, frame 2
		{93, 96, 0, 32, 32, 16, 16},	// 147 world 4 mobile obstacle, near, frame 3
		{93, 128, 0, 32, 32, 16, 16},	// 148 world 4 mobile obstacle, near, frame 4
		{93, 160, 0, 32, 32, 16, 16},	// 149 world 4 mobile obstacle, near, frame 5
	};

	/**
	 * Sprites del boton de opcion de Menu: reposo, pulsado y encendido (Menu.ms_iFrameBotton 0..2).
	 */
	public static final int[] BOTTON_MENU		= {44, 45, 46};
	/**
	 * [0] y [1]: los dos frames de la bandera de la opcion marcada; [2]: la bola sobre el boton.
	 */
	public static final int[] BOTTON_ELEMENT	= {47, 48, 49};
	/**
	 * [0]: nube pequenya; [1]: nube grande.
	 */
	public static final int[] CLOUDS_BG		= {42, 43};
	/**
	 * [0..2]: frames del cerdo; [3]: la vaca.
	 */
	public static final int[] COW_PIG		= {50, 51, 52, 53};

	/**
	 * Iconos (sprites) de los objetos 0..3 de la tienda que se usan en el juego: las 4 partes del
	 * grafico 84, que ModeGame pasa a gris si no se tienen.
	 */
	public static final int[] ITEM_ICONS		= {70, 71, 72, 73};
	/**
	 * Sprites del hoyo {lejos, cerca}; los del hoyo extra son los siguientes (+1).
	 */
	public static final int[] HOLE_SPRITES		= {80, 82};
	/**
	 * Botones tactiles del juego: [0][k] normal, [1][k] pulsado.
	 */
	public static final int[][] TOUCH_BUTTONS	= {{130, 131, 132, 133}, {134, 135, 136, 137}};
	/**
	 * Obstaculos moviles: [mundo][0 lejos, 1 cerca][frame]. Mundo 2: frames 0..1 en un sentido y
	 * 2..3 en el otro; mundos 3 y 4: 0..2 y 3..5. Los mundos 0 y 1 no tienen y repiten los del 2.
	 */
	public static final int[][][] OBSTACLE_MOBILE_SPR = {
		{{108, 109, 110, 111}, {112, 113, 114, 115}},
		{{108, 109, 110, 111}, {112, 113, 114, 115}},
		{{108, 109, 110, 111}, {112, 113, 114, 115}},
		{{116, 117, 118, 119, 120, 121}, {122, 123, 124, 125, 126, 127}},
		{{138, 139, 140, 141, 142, 143}, {144, 145, 146, 147, 148, 149}},
	};
	/**
	 * Obstaculos fijos (los canyones del mundo 1): [mundo][0 lejos, 1 cerca][frame]; frame 0 en
	 * reposo, 1.. el disparo. Los demas mundos no tienen y repiten los del 1.
	 */
	public static final int[][][] OBSTACLE_STATIC_SPR = {
		{{96, 97, 98, 99, 100, 101}, {102, 103, 104, 105, 106, 107}},
		{{96, 97, 98, 99, 100, 101}, {102, 103, 104, 105, 106, 107}},
		{{96, 97, 98, 99, 100, 101}, {102, 103, 104, 105, 106, 107}},
		{{96, 97, 98, 99, 100, 101}, {102, 103, 104, 105, 106, 107}},
		{{96, 97, 98, 99, 100, 101}, {102, 103, 104, 105, 106, 107}},
	};

	/**
	 * Seno en 16.16 de 512 pasos por vuelta: SIN_TABLE[i] = 65536 * sin(2 * PI * i / 512). El coseno
	 * de i es SIN_TABLE[(i + 128) % 512].
	 */
	public static final int[] SIN_TABLE = new int[512];
	static
	{
		for (int i = 0; i < SIN_TABLE.length; i++)
			SIN_TABLE[i] = (int) Math.floor(65536.0 * Math.sin((2.0 * Math.PI * i) / SIN_TABLE.length) + 0.5);
	}

	/**
	 * Imagenes cargadas, por id de grafico; null = no cargada.
	 */
	public static Image[] ms_Grafico = new Image[NUM_GFX];
	/**
	 * Graficos pedidos con AddGraphic para el proximo LoadGraphics.
	 */
	private static boolean[] ms_bGfxRequested = new boolean[NUM_GFX];

	/**
	 * Zoom actual del juego: 0 lejos, 1 cerca. Elige SPRID_F o SPRID_N en Object y los datos de
	 * WeeldSprite.
	 */
	public static int ms_iZoom;

	/**
	 * Barra de carga. Mientras ms_bLoadingBarActive, Main.Draw solo pinta la barra:
	 * ms_iLoadingBarCurrent de ms_iLoadingBarTotal (nunca 0), y la caja en el frame 1
	 * (ms_bLoadingBarFrame cuenta los frames pintados, aunque se llame "b").
	 */
	public static boolean ms_bLoadingBarActive;
	public static int ms_bLoadingBarFrame;
	public static int ms_iLoadingBarCurrent;
	public static int ms_iLoadingBarTotal = 1;

	/**
	 * Graficos que, una vez cargados, no libera LoadGraphics aunque no se pidan (si UnloadGraphics):
	 * el boton de opcion 59, cuyo ancho usa Menu.Draw en las opciones con sub-opciones tambien en
	 * los menus del mundo y del juego, que no lo cargan.
	 */
	static final int[] GFX_RESIDENT = {59};

	/**
	 * Estrellas del cielo de noche del menu: {x, y, fase} cada una; null = no hay.
	 */
	private static int[][] ms_iStars;
	static final int NUM_STARS = 24;
	static final int STARS_AREA_H = 150;
	static final int COLOR_STAR = 0xFFFFF8C0;

	public static void InitSpriteManager()
	{
		ms_Grafico = new Image[NUM_GFX];
		ms_bGfxRequested = new boolean[NUM_GFX];
		ms_iZoom = 0;
		ms_bLoadingBarActive = false;
		ms_bLoadingBarFrame = 0;
		ms_iLoadingBarCurrent = 0;
		ms_iLoadingBarTotal = 1;
		deleteStars();
	}

	/**
	 * Libera todas las imagenes y peticiones.
	 */
	public static void UnloadGraphics()
	{
		for (int i = 0; i < NUM_GFX; i++)
		{
			ms_Grafico[i] = null;
			ms_bGfxRequested[i] = false;
		}
		deleteStars();
		System.gc();
	}

	/**
	 * Empieza un juego de graficos nuevo: borra las peticiones. El LoadGraphics siguiente libera
	 * las imagenes que no se vuelvan a pedir, asi que solo quedan las de la lista.
	 */
	public static void ResetGraphics()
	{
		for (int i = 0; i < NUM_GFX; i++)
			ms_bGfxRequested[i] = false;
	}

	/**
	 * Pide el grafico _iGfx para el proximo LoadGraphics. Pedirlo dos veces no cambia nada.
	 */
	public static void AddGraphic(int _iGfx)
	{
		ms_bGfxRequested[_iGfx] = true;
	}

	/**
	 * Libera los graficos no pedidos y carga los pedidos que faltan, antes de volver. Con
	 * _bLoadingBar la barra de carga avanza un paso por imagen y se repinta cada vez.
	 */
	public static void LoadGraphics(boolean _bLoadingBar)
	{
		int iToLoad = 0;
		for (int i = 0; i < NUM_GFX; i++)
		{
			if (!ms_bGfxRequested[i] && !IsResident(i))
				ms_Grafico[i] = null;
			else if (ms_bGfxRequested[i] && ms_Grafico[i] == null)
				iToLoad++;
		}
		System.gc();

		ms_iLoadingBarTotal = Math.max(1, iToLoad);
		ms_iLoadingBarCurrent = 0;
		ms_bLoadingBarFrame = 0;
		ms_bLoadingBarActive = _bLoadingBar && iToLoad > 0;
		RepaintLoadingBar();

		for (int i = 0; i < NUM_GFX; i++)
		{
			if (ms_bGfxRequested[i] && ms_Grafico[i] == null)
			{
				ms_Grafico[i] = LoadImage(i);
				ms_iLoadingBarCurrent++;
				RepaintLoadingBar();
			}
		}
		ms_bLoadingBarActive = false;
	}

	private static boolean IsResident(int _iGfx)
	{
		for (int i = 0; i < GFX_RESIDENT.length; i++)
			if (GFX_RESIDENT[i] == _iGfx)
				return true;
		return false;
	}

	private static void RepaintLoadingBar()
	{
		if (ms_bLoadingBarActive && Main.ms_vMain != null)
			Main.Repaints();
	}

	/**
	 * Carga GFX_FILENAME[_iGfx] y guarda su tamanyo real en ms_iGfxData.
	 */
	static Image LoadImage(int _iGfx)
	{
		Image vImage = null;
		try
		{
			vImage = Image.createImage(GFX_FILENAME[_iGfx]);
		}
		catch (IOException _XE)
		{
			MiscUtils.DebugMsg("LoadImage: " + GFX_FILENAME[_iGfx] + " - " + _XE.toString());
		}
		catch (Exception _XE)
		{
			MiscUtils.DebugMsg("LoadImage: " + GFX_FILENAME[_iGfx] + " - " + _XE.toString());
		}
		if (vImage != null)
		{
			ms_iGfxData[_iGfx][0] = (short) vImage.getWidth();
			ms_iGfxData[_iGfx][1] = (short) vImage.getHeight();
		}
		return vImage;
	}

	public static int GetImageWidth(int _iGfx)
	{
		return ms_iGfxData[_iGfx][0];
	}

	public static int GetImageHeight(int _iGfx)
	{
		return ms_iGfxData[_iGfx][1];
	}

	/**
	 * Pinta el sprite _iSprite en Main.ms_XGraphics con su pivote en (_iX, _iY), con una
	 * transformacion MIDP (0 nada, 2 espejo...). El pivote se transforma con el sprite. No pinta
	 * nada si su grafico no esta cargado.
	 */
	public static void DrawSprite(int _iSprite, int _iX, int _iY, int _iTransform)
	{
		short[] iSprite = SPRITE_DATA[_iSprite];
		Image vImage = ms_Grafico[iSprite[SD_GFX]];
		if (vImage == null)
			return;

		int iW = iSprite[SD_W];
		int iH = iSprite[SD_H];
		int iPivotX, iPivotY;
		_iTransform &= 7;
		switch (_iTransform)
		{
			case 1:		// TRANS_MIRROR_ROT180: volteo vertical
				iPivotX = iSprite[SD_PIVOTX];
				iPivotY = iH - iSprite[SD_PIVOTY];
				break;
			case 2:		// TRANS_MIRROR
				iPivotX = iW - iSprite[SD_PIVOTX];
				iPivotY = iSprite[SD_PIVOTY];
				break;
			case 3:		// TRANS_ROT180
				iPivotX = iW - iSprite[SD_PIVOTX];
				iPivotY = iH - iSprite[SD_PIVOTY];
				break;
			case 4:		// TRANS_MIRROR_ROT270
				iPivotX = iSprite[SD_PIVOTY];
				iPivotY = iSprite[SD_PIVOTX];
				break;
			case 5:		// TRANS_ROT90
				iPivotX = iH - iSprite[SD_PIVOTY];
				iPivotY = iSprite[SD_PIVOTX];
				break;
			case 6:		// TRANS_ROT270
				iPivotX = iSprite[SD_PIVOTY];
				iPivotY = iW - iSprite[SD_PIVOTX];
				break;
			case 7:		// TRANS_MIRROR_ROT90
				iPivotX = iH - iSprite[SD_PIVOTY];
				iPivotY = iW - iSprite[SD_PIVOTX];
				break;
			default:
				iPivotX = iSprite[SD_PIVOTX];
				iPivotY = iSprite[SD_PIVOTY];
				break;
		}
		Main.ms_XGraphics.drawRegion(vImage, iSprite[SD_X], iSprite[SD_Y], iW, iH, _iTransform,
				_iX - iPivotX, _iY - iPivotY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Pinta la casilla _iTile (0..) del mundo actual (ModeGame.ms_iStageField) con el zoom actual,
	 * con su pivote (el vertice de arriba) en (_iX, _iY). Define.TILE_DATA da su grafico y su
	 * rectangulo. No pinta nada si la casilla no existe o su grafico no esta cargado.
	 */
	public static void DrawTile(Graphics _g, int _iTile, int _iX, int _iY)
	{
		short[][] iTiles = Define.TILE_DATA[ModeGame.ms_iStageField][ms_iZoom];
		if (_iTile < 0 || _iTile >= iTiles.length)
			return;
		short[] iTile = iTiles[_iTile];
		Image vImage = ms_Grafico[iTile[SD_GFX]];
		if (vImage == null)
			return;
		_g.drawRegion(vImage, iTile[SD_X], iTile[SD_Y], iTile[SD_W], iTile[SD_H], 0,
				_iX - iTile[SD_PIVOTX], _iY - iTile[SD_PIVOTY], Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Sol de la ficha de personaje: _iRays rayos alternos de color _iColor desde (_iX, _iY), que
	 * giran despacio, recortados al rectangulo dado. El que llama restaura el clip.
	 */
	public static void DrawSun(Graphics _g, int _iColor, int _iX, int _iY, int _iRays, int _iClipX, int _iClipY, int _iClipW, int _iClipH)
	{
		if (_iRays < 2)
			return;
		// Radio que cubre el rectangulo desde cualquier centro dentro de el
		int iRadius = _iClipW + _iClipH;
		int iRotation = (Main.ms_iFrame << 1) & 511;
		_g.setClip(_iClipX, _iClipY, _iClipW, _iClipH);
		_g.setColor(_iColor);
		for (int i = 0; i < _iRays; i += 2)
		{
			int iA0 = ((i * 512) / _iRays + iRotation) & 511;
			int iA1 = (((i + 1) * 512) / _iRays + iRotation) & 511;
			_g.fillTriangle(_iX, _iY,
					_iX + ((iRadius * SIN_TABLE[(iA0 + 128) & 511]) >> 16), _iY + ((iRadius * SIN_TABLE[iA0]) >> 16),
					_iX + ((iRadius * SIN_TABLE[(iA1 + 128) & 511]) >> 16), _iY + ((iRadius * SIN_TABLE[iA1]) >> 16));
		}
	}

	/**
	 * Estrellas del cielo de noche. _iType 0: todas, centelleando; 1: medio apagadas (el cielo sale
	 * de la noche), solo la mitad y como puntos. _bRegular: todas del mismo tamanyo; si no, la fase
	 * da estrellas grandes y pequenyas. Se crean en posiciones al azar la primera vez.
	 */
	public static void drawStars(Graphics _g, int _iType, boolean _bRegular)
	{
		if (ms_iStars == null)
		{
			ms_iStars = new int[NUM_STARS][3];
			for (int i = 0; i < NUM_STARS; i++)
			{
				ms_iStars[i][0] = Main.Random(2, 173);
				ms_iStars[i][1] = Main.Random(2, STARS_AREA_H);
				ms_iStars[i][2] = Main.Random(0, 15);
			}
		}
		_g.setColor(COLOR_STAR);
		for (int i = 0; i < NUM_STARS; i++)
		{
			int iX = ms_iStars[i][0];
			int iY = ms_iStars[i][1];
			if (_iType == 1)
			{
				if ((i & 1) == 0)
					_g.fillRect(iX, iY, 1, 1);
				continue;
			}
			int iSize = _bRegular ? 1 : 1 + (ms_iStars[i][2] & 1);
			_g.fillRect(iX, iY, 1, 1);
			// Centellea: los brazos se ven 12 de cada 16 frames
			if (((Main.ms_iFrame + ms_iStars[i][2]) & 15) < 12)
			{
				_g.fillRect(iX - iSize, iY, (iSize << 1) + 1, 1);
				_g.fillRect(iX, iY - iSize, 1, (iSize << 1) + 1);
			}
		}
	}

	/**
	 * Borra las estrellas; la proxima noche tendra otras.
	 */
	public static void deleteStars()
	{
		ms_iStars = null;
	}
}
