package com.renrolia.MGCC;

import unnamed.ImageSource;

public final class GameScreen extends CourseData
{
	private static int itemCount;

	private static final short[] frameOffsets = {-1, -1, 24, 20, -1};
	private static final short[] frameMarkers = {-1, -1, -1, -1};

	private static short[][] animSetA = {{80}, {79}, {78}, {77}};
	private static short[][] animSetB = {{73}, {166}, {6, 7}, {6, 7}, {49}};
	private static short[][] altFrames = {{7}, {6}};

	private static short[][] altGroups = {{73}, {49}};
	private static short[][] animSetE;
	
	static int idx;
	static int score;
	

	private static void loadLayout(short[][] animSet)
	{
        	switch(GameCanvas.currentState)
		{
			case 113:
			{
				itemCount = 4;

				short[][] localSets = new short[itemCount][];
				short[] localMarkers = new short[itemCount];

				int index = 0;

				// Java evaluates the left index before the right side, so both sides use the same
				// slot before index increments, and index-1 then names that slot.
				localSets[index] = animSetA[index++];
				localMarkers[index-1] = frameMarkers[index-1];

				localSets[index] = animSetA[index++];
				localMarkers[index-1] = frameMarkers[index-1];

				localSets[index] = animSetA[index++];
				localMarkers[index-1] = frameMarkers[index-1];

				localSets[index] = animSetA[index++];
				localMarkers[index-1] = frameMarkers[index-1];

				// This divides by all five animSetB rows, not by itemCount: 156 / 5 = 31.
				int spacing = 156 / animSetB.length;

				OptionList.setup(GameCanvas.strings, localSets, localMarkers, (short)-1, (short)88, (short)103, 0, itemCount, 3, 0, 0, 154, spacing);
			}
			break;
			case 114:
			{
				itemCount = 3;

				++itemCount;

				if(GameCanvas.vibrateSupported)
				{
					++itemCount;
				}

				short[][] localSets = new short[itemCount][];
				short[] localMarkers = new short[itemCount];

				int index = 0;

				localSets[index] = animSetB[index++];
				localMarkers[index-1] = frameOffsets[index-1];

				localSets[index] = animSetB[index++];
				localMarkers[index-1] = frameOffsets[index-1];

				localSets[index] = animSetB[index++];
				localMarkers[index-1] = frameOffsets[index-1];

				if(GameCanvas.vibrateSupported)
				{
					// The vibrate row reuses the second-to-last animSetB entry. The last entry
					// always fills the final row.
					localSets[index] = animSetB[animSetB.length-2];
					localMarkers[index] = frameOffsets[frameOffsets.length-2];
					++index;
				}

				localSets[index] = animSetB[animSetB.length-1];
				localMarkers[index] = frameOffsets[frameOffsets.length-1];

				// Four rows give 156 / 5 = 31, and five rows give 156 / 6 = 26.
				int spacing = 156 / (itemCount + 1);

				OptionList.setup(GameCanvas.strings, localSets, localMarkers, (short)-1, (short)88, (short)104, 0, itemCount, 3, 0, 0, 154, spacing);

				OptionList.setOptionIndex(2, Settings.soundEnabled ? 0 : 1);

				if(GameCanvas.vibrateSupported)
				{
					// With vibrate, itemCount is 5, so its row is 3, just above the last row.
					OptionList.setOptionIndex(itemCount - 2, GameCanvas.vibrateEnabled ? 0 : 1);
				}
			}
			break;
			case 116:
			{
				int length = animSet.length;

				animSetE = animSet;

				int spacing = 156 / (altGroups.length + 1);

				OptionList.setup(GameCanvas.strings, animSetE, null, (short)-1, (short)88, (short)103, 0, length, 3, 0, 0, 154, spacing);

				OptionList.wrapOptions = true;
			}
			break;
			case 117:
			{
				int length = animSet.length;

				animSetE = animSet;

				byte stringIndex = TextUtil.findSlot(GameCanvas.strings, new short[] {165}, 132, 0);

				// Each slot step moves the list 15 down, e.g. slot 3 gives 88 + 30 = 118.
				short yPos = (short)(88 + 15 * (stringIndex-1));

				int spacing = 156 / (altFrames.length + stringIndex);

				OptionList.setup(GameCanvas.strings, animSetE, null, (short)165, (short)88, yPos, 0, length, 3, 0, 0, 154, spacing);

				OptionList.wrapOptions = true;
			}
			break;
		}
	}
	
	private static void greyscaleInactiveParts()
	{
		// The image is rebuilt only when at least one of the four parts has a flag other than 1.
		if(Clock.colorFlags[0] != 1 || Clock.colorFlags[1] != 1 || Clock.colorFlags[2] != 1 || Clock.colorFlags[3] != 1)
		{
			System.gc();
			
			int imgW = Assets.images[84].getWidth();
			int imgH = Assets.images[84].getHeight();
			int[] pixels = new int[imgW * imgH];
			
			Assets.images[84].getRGB(pixels, 0, imgW, 0, 0, imgW, imgH);
			
			for(int part = 0; part < 4; part++)
			{
				if(Clock.colorFlags[part] != 1)
				{
					int startX = Assets.spriteRects[part + 70][1];
					int width = Assets.spriteRects[part + 70][3];
					
					for(int x = startX; x < startX + width; x++)
					{
						for(int y = 0; y < imgH; y++)
						{
							int idx = x + y * imgW;
							// Pixels equal to 0 stay as they are. Others keep their alpha and get
							// the channel mean, e.g. 90, 60, 30 becomes 60.
							if(pixels[idx] != 0)
							{
								// The unsigned shift keeps alpha in 0..255.
								int a = pixels[idx] >>> 24;
								int r = pixels[idx] >> 16 & 0xff;
								int g = pixels[idx] >> 8 & 0xff;
								int b = pixels[idx] & 0xff;
								int avg = (r + g + b) / 3;
								pixels[idx] = a << 24 | avg << 16 | avg << 8 | avg;
							}
						}
					}
				}
			}
			
			ImageSource[] images = Assets.images;
			
			// Validate the pixel buffer before building the image from it
			if(imgW <= 0 || imgH <= 0)
			{
				throw new IllegalArgumentException();
			}
			if(imgW * imgH > pixels.length)
			{
				throw new ArrayIndexOutOfBoundsException();
			}
			
			images[84] = new ImageSource(pixels, imgW, imgH, true);
			System.gc();
		}
	}
}
